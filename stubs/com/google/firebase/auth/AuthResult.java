/* Stand-in for Firebase Authentication (a sign-in service, not rebuilt): see FirebaseAuth. */
package com.google.firebase.auth;

public interface AuthResult {
}
