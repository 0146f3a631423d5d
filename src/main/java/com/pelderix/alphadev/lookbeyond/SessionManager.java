package com.pelderix.alphadev.lookbeyond;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

//Keeps the registered member's session in SharedPreferences, so it lasts across screens and restarts
public class SessionManager {
    private static final String PREF_NAME = "LookBeyondSession";
    private static final String IS_LOGGED_IN = "is_logged_in";
    public static final String KEY_TYPE = "user_type";
    public static final String KEY_NAME = "user_name";
    public static final String KEY_ID = "user_id";
    public static final String KEY_PAYMENT_STATUS = "payment_status";

    private SharedPreferences pref;

    public SessionManager(Context context) {
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public void createLoginSession(String type, String name, String id, String paymentStatus) {
        pref.edit()
                .putBoolean(IS_LOGGED_IN, true)
                .putString(KEY_TYPE, type)
                .putString(KEY_NAME, name)
                .putString(KEY_ID, id)
                .putString(KEY_PAYMENT_STATUS, paymentStatus)
                .apply();
    }

    public boolean isLoggedIn() {
        return pref.getBoolean(IS_LOGGED_IN, false);
    }

    public HashMap<String, String> getUserDetails() {
        HashMap<String, String> user = new HashMap<>();
        user.put(KEY_TYPE, pref.getString(KEY_TYPE, ""));
        user.put(KEY_NAME, pref.getString(KEY_NAME, ""));
        user.put(KEY_ID, pref.getString(KEY_ID, ""));
        user.put(KEY_PAYMENT_STATUS, pref.getString(KEY_PAYMENT_STATUS, ""));
        return user;
    }
}
