/*
 * Stand-in for com.google.firebase.iid.FirebaseInstanceId (firebase-iid). The real class gets its
 * token from Google Play services on the device, which these machines lack. Only the members
 * MyFirebaseMessagingService calls: getInstance and getToken(entity, scope), which makes a token
 * once and then keeps returning it.
 */
package com.google.firebase.iid;

import java.io.IOException;
import java.util.UUID;

public class FirebaseInstanceId {

    private static FirebaseInstanceId instance;

    private String token;

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    public synchronized String getToken(String authorizedEntity, String scope) throws IOException {
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
        }
        return token;
    }
}
