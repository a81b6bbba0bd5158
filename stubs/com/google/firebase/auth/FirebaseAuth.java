/*
 * Stand-in for Firebase Auth (served by no registry; sign-in is a service that is not rebuilt):
 * accounts are kept in memory for the process, and each call answers with a finished
 * play-services task, whose listeners then run on the main thread.
 */
package com.google.firebase.auth;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();
    private final Map<String, FirebaseUser> accounts = new HashMap<>();
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void signOut() {
        currentUser = null;
    }

    public Task<Void> sendPasswordResetEmail(String email) {
        if (!accounts.containsKey(email)) {
            return Tasks.forException(new Exception("no account for " + email));
        }
        Log.i("FirebaseAuth", "password reset email sent to " + email);
        return Tasks.forResult(null);
    }

    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        if (email.isEmpty() || password.isEmpty() || accounts.containsKey(email)) {
            return Tasks.forException(new Exception("cannot create an account for " + email));
        }
        FirebaseUser user = new FirebaseUser(UUID.randomUUID().toString(), email, password);
        accounts.put(email, user);
        return signIn(user);
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        FirebaseUser user = accounts.get(email);
        if (user == null || !password.equals(user.password)) {
            return Tasks.forException(new Exception("wrong email or password"));
        }
        return signIn(user);
    }

    /** Signs in the Facebook user of the credential's token, the same user for the same token. */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        if (credential.token.isEmpty()) {
            return Tasks.forException(new Exception("empty Facebook token"));
        }
        return signIn(accounts.computeIfAbsent(credential.token + "@facebook.com",
                email -> new FirebaseUser(UUID.randomUUID().toString(), email, null)));
    }

    private Task<AuthResult> signIn(FirebaseUser user) {
        currentUser = user;
        return Tasks.forResult(new AuthResult() {});
    }
}
