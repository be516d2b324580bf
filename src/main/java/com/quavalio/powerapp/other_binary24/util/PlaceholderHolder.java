/*
 * Empty package-private class with no fields or methods.
 */
package com.quavalio.powerapp.other_binary24.util;

class PlaceholderHolder {
}
