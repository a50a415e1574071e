/*
 * Stand-in for Firebase Authentication, a sign-in service that is not rebuilt here. Accounts and
 * the signed-in user are kept in the app's preferences: a mail signs up once, a second sign-up
 * with it fails; a Google credential signs in. Results come as real play-services Tasks.
 */
package com.google.firebase.auth;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashSet;
import java.util.Set;

public class FirebaseAuth {

    private final SharedPreferences store;

    private FirebaseAuth(SharedPreferences store) {
        this.store = store;
    }

    public static FirebaseAuth getInstance() {
        try {
            Context application = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            return new FirebaseAuth(application.getSharedPreferences("firebase_auth_stand_in", Context.MODE_PRIVATE));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public FirebaseUser getCurrentUser() {
        String uid = store.getString("uid", null);
        return uid == null ? null : new FirebaseUser(uid);
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        return signIn("google:" + credential.idToken);
    }

    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        Set<String> accounts = new HashSet<>(store.getStringSet("accounts", new HashSet<>()));
        if (!accounts.add(email)) return Tasks.forException(new Exception("The email address is already in use by another account."));
        store.edit().putStringSet("accounts", accounts).apply();
        return signIn("mail:" + email);
    }

    private Task<AuthResult> signIn(String uid) {
        store.edit().putString("uid", uid).apply();
        return Tasks.forResult(new AuthResult() { });
    }
}
