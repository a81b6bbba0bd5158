/*
 * Stand-in for Firebase Auth's Facebook provider (served by no registry).
 */
package com.google.firebase.auth;

public class FacebookAuthProvider {
    public static AuthCredential getCredential(String token) {
        return new AuthCredential(token);
    }
}
