/* Stand-in for Firebase Authentication (a sign-in service, not rebuilt): see FirebaseAuth. */
package com.google.firebase.auth;

public class FirebaseUser {
    final String uid;

    FirebaseUser(String uid) {
        this.uid = uid;
    }
}
