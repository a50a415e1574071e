package com.elviren.learnenglish;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 *
 * Helper class holding the locale preference procedures, short and long
 * toast messages and the network state check.
 *
 */

class ZipBaseClass {



    // global variables ...
    // ********************

    private final Context context;

    /**
     * The context is kept for preferences, toasts and system services.
     */
    ZipBaseClass(Context applicationContext) {
        context = applicationContext;
    }

    /**
     * Base application locale ...
     */

    // shared preference base name ...

    public static final String DATABASE_LOCALE_MODE = "Locale_Mode";
    

    /**
     *  Locale number stored in preferences selects one of the
     *  locales available for the application ...
     */



    // ********************* Base Locale Methods Functions ********************* //



    Locale getLocale() {
        // This is the same preferences file that holds the notification sound flag.
        final SharedPreferences base_pref = context.getSharedPreferences("LearnEnglishDatabase", Context.MODE_PRIVATE);
        // Index 0 is ENGLISH, 1 is US and 2 is UK. 0 is the default when nothing is stored, and
        // any other number throws IndexOutOfBoundsException.
        int locale_number = base_pref.getInt(DATABASE_LOCALE_MODE, 0);
        List<Locale> locales_list = new ArrayList<>();
        locales_list.add(Locale.ENGLISH);
        locales_list.add(Locale.US);
        locales_list.add(Locale.UK);
        return locales_list.get(locale_number);
    }

    void setLocale(int locale_number) {
        SharedPreferences.Editor preferencesEdit = context.getSharedPreferences("LearnEnglishDatabase", Context.MODE_PRIVATE).edit();
        // The number is not range-checked here, so getLocale accepts only 0 to 2.
        preferencesEdit.putInt(DATABASE_LOCALE_MODE, locale_number);
        preferencesEdit.apply();
    }


    // *************************** Base Messages Events *************************** //


    void shortMessage(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    void longMessage(String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }


    // ***************************** Network State ***************************** //



    @SuppressWarnings("deprecation")
    boolean isConnected() {
        // Returns false when there is no connectivity service or no active network.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo active_network = connectivityManager.getActiveNetworkInfo();
            return active_network != null && active_network.isConnected();
        } else return false;
    }



}
