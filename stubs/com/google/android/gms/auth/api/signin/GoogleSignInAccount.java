/* Stand-in for Google Sign-In (a sign-in service, not rebuilt): see GoogleSignIn. */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String idToken, displayName, email;

    GoogleSignInAccount(String idToken, String displayName, String email) {
        this.idToken = idToken;
        this.displayName = displayName;
        this.email = email;
    }

    public String getIdToken() {
        return idToken;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }
}
