/*
 * Stand-in for Firebase Auth's credential (served by no registry): the token it was made from.
 */
package com.google.firebase.auth;

public class AuthCredential {
    final String token;

    AuthCredential(String token) {
        this.token = token;
    }
}
