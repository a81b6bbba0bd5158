/*
 * Stand-in for Firebase Auth's sign-in result (served by no registry); ProFirebase reads nothing of it.
 */
package com.google.firebase.auth;

public interface AuthResult {
}
