/*
 * Empty class: it declares no fields, methods or constructors.
 */
package com.quavalio.powerapp.other_binary24;

class PlaceholderHolder {
}
