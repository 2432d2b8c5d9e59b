/*
 * Keeps the user's sign-up fields as strings, and two notification counters as ints, in one
 * private preferences file. createSignUpSession and getUserSignUpData both walk USER_KEYS, so the
 * key order decides which value lands where. Every write commits synchronously before it returns.
 */
package com.lanneza.common;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.lanneza.introScreen.IntroActivity;

import java.util.HashMap;

/**
 * The signed-in user's data and the notification counters, kept in SharedPreferences.
 */
public class SessionManagement {
    private static final String PREF_NAME = "LannezaSession";
    /**
     * Index i pairs with values[i] in createSignUpSession; both hold 11 entries, and the area is
     * stored under key_city.
     */
    private static final String[] USER_KEYS = {"key_token", "key_id", "key_Fname", "key_Lname", "key_email",
            "key_pass", "key_phone", "key_city", "isLogin", "key_image", "key_gender"};

    private final Context mContext;
    private final SharedPreferences mPreferences;

    public SessionManagement(Context context) {
        mContext = context;
        mPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public void createSignUpSession(String token, String id, String firstName, String lastName, String email,
                                    String password, String phone, String area, boolean isLogin, String image,
                                    String gender) {
        // isLogin is stored as the text "true" or "false", not as a boolean.
        String[] values = {token, id, firstName, lastName, email, password, phone, area,
                String.valueOf(isLogin), image, gender};
        SharedPreferences.Editor editor = mPreferences.edit();
        for (int i = 0; i < USER_KEYS.length; i++) {
            editor.putString(USER_KEYS[i], values[i]);
        }
        editor.commit();
    }

    public HashMap<String, String> getUserSignUpData() {
        HashMap<String, String> user = new HashMap<>();
        for (String key : USER_KEYS) {
            // Keys never written read as null, so the map always has all 11 keys.
            user.put(key, mPreferences.getString(key, null));
        }
        return user;
    }

    public void saveNotificationCount(int count) {
        mPreferences.edit().putInt("key_count", count).commit();
    }

    public void saveLastNotificationCount(int count) {
        mPreferences.edit().putInt("key_last_count", count).commit();
    }

    public HashMap<String, Integer> getNotificationCount() {
        HashMap<String, Integer> counts = new HashMap<>();
        // Both counters read 0 when never saved or after removeNotificationCount.
        counts.put("key_count", mPreferences.getInt("key_count", 0));
        counts.put("key_last_count", mPreferences.getInt("key_last_count", 0));
        return counts;
    }

    public void removeNotificationCount() {
        mPreferences.edit().remove("key_count").remove("key_last_count").commit();
    }

    /**
     * Ends the signed-in state and opens the intro as a new task.
     */
    public void logOut() {
        // The token and profile stay stored; only isLogin changes.
        mPreferences.edit().putString("isLogin", String.valueOf(false)).commit();
        Intent intent = new Intent(mContext, IntroActivity.class);
        // NEW_TASK lets a non-activity Context start it, and CLEAR_TASK drops the old screens so
        // back cannot return to them.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        mContext.startActivity(intent);
    }

    public void clear_session() {
        // Removes the user data and both counters alike.
        mPreferences.edit().clear().commit();
    }
}
