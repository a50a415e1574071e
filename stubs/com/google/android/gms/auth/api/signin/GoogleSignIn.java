/*
 * Stand-in for Google Sign-In, a sign-in service that is not rebuilt here. The sign-in intent
 * opens no account picker: whoever answers it returns an intent with the extras "email",
 * "displayName" and "idToken" for the chosen account, or none when sign-in failed. That account
 * becomes the last signed-in one, kept in the app's preferences.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignIn {

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || data.getStringExtra("email") == null)
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.CANCELED, "Sign-in was cancelled")));
        GoogleSignInAccount account = new GoogleSignInAccount(data.getStringExtra("idToken"), data.getStringExtra("displayName"), data.getStringExtra("email"));
        Context application = GoogleSignInClient.application();
        store(application).edit().putString("idToken", account.getIdToken()).putString("displayName", account.getDisplayName())
                .putString("email", account.getEmail()).apply();
        return Tasks.forResult(account);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        SharedPreferences store = store(context);
        if (store.getString("email", null) == null) return null;
        return new GoogleSignInAccount(store.getString("idToken", null), store.getString("displayName", null), store.getString("email", null));
    }

    private static SharedPreferences store(Context context) {
        return context.getApplicationContext().getSharedPreferences("google_sign_in_stand_in", Context.MODE_PRIVATE);
    }
}
