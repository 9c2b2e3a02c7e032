package com.sl.slfaq.cach;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sl.slfaq.model.LoginModelData;
import com.sl.slfaq.model.UserInfoModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Everything the app keeps between runs, in one SharedPreferences file.
 */
public class SLCache {
    private static final String PREFS_NAME = "SLCache";

    private static final String USER_INFO_ACCOUNT = "USER_INFO_ACCOUNT";
    private static final String USER_INFO_PASSWORD = "USER_INFO_PASSWORD";
    private static final String IS_AGREEMENT = "IS_AGREEMENT";
    private static final String USER_TOKEN = "USER_TOKEN";
    private static final String USER_IS_TEACHER = "USER_IS_TEACHER";
    private static final String USER_INFO = "USER_INFO";
    private static final String UNSEE_MSG = "UNSEE_MSG";
    private static final String VIDEO_PATH = "VIDEO_PATH";
    private static final String VOICE_PATH = "VOICE_PATH";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void saveUserAccount(Context context, String account, String password) {
        prefs(context).edit()
                .putString(USER_INFO_ACCOUNT, account)
                .putString(USER_INFO_PASSWORD, password)
                .apply();
    }

    /**
     * Keys "USER_INFO_ACCOUNT" and "USER_INFO_PASSWORD", "" when nothing is saved.
     */
    public static HashMap<String, String> getUserAccount(Context context) {
        HashMap<String, String> account = new HashMap<>();
        account.put(USER_INFO_ACCOUNT, prefs(context).getString(USER_INFO_ACCOUNT, ""));
        account.put(USER_INFO_PASSWORD, prefs(context).getString(USER_INFO_PASSWORD, ""));
        return account;
    }

    public static void saveIsAgreement(Context context, boolean isAgreement) {
        prefs(context).edit().putBoolean(IS_AGREEMENT, isAgreement).apply();
    }

    public static boolean getIsAgreement(Context context) {
        return prefs(context).getBoolean(IS_AGREEMENT, false);
    }

    /**
     * Keeps the token, the role and the profile of the user who just logged in.
     */
    public static void saveUserInfo(Context context, LoginModelData data) {
        prefs(context).edit()
                .putString(USER_TOKEN, data.token)
                .putString(USER_IS_TEACHER, data.is_teacher)
                .putString(USER_INFO, new Gson().toJson(data, UserInfoModel.class))
                .apply();
    }

    /**
     * Replaces only the profile; the token and the role stay as they were.
     */
    public static void saveUserInfoChanged(Context context, LoginModelData data) {
        if (data == null) {
            return;
        }
        prefs(context).edit().putString(USER_INFO, new Gson().toJson(data, UserInfoModel.class)).apply();
    }

    /**
     * Never null: an empty profile when nobody is logged in.
     */
    public static UserInfoModel getUserInfo(Context context) {
        String json = prefs(context).getString(USER_INFO, null);
        if (json == null) {
            return new UserInfoModel();
        }
        return new Gson().fromJson(json, UserInfoModel.class);
    }

    /**
     * null when nobody is logged in.
     */
    public static String getUserToken(Context context) {
        return prefs(context).getString(USER_TOKEN, null);
    }

    public static boolean getIsTeacher(Context context) {
        return "1".equals(prefs(context).getString(USER_IS_TEACHER, "0"));
    }

    /**
     * Logout: forgets the logged-in user and its messages. The saved account, the agreement and
     * the media paths stay.
     */
    public static void clearUserInfo(Context context) {
        prefs(context).edit()
                .remove(USER_TOKEN)
                .remove(USER_IS_TEACHER)
                .remove(USER_INFO)
                .remove(UNSEE_MSG)
                .apply();
    }

    public static void saveUnSeeMsg(Context context, List<String> msgs) {
        prefs(context).edit().putString(UNSEE_MSG, new Gson().toJson(msgs)).apply();
    }

    /**
     * Never null: an empty list when nothing is saved.
     */
    public static List<String> getUnSeeMsg(Context context) {
        String json = prefs(context).getString(UNSEE_MSG, null);
        if (json == null) {
            return new ArrayList<>();
        }
        return new Gson().fromJson(json, new TypeToken<List<String>>() {}.getType());
    }

    public static void saveUserVideoPath(Context context, String path) {
        prefs(context).edit().putString(VIDEO_PATH, path).apply();
    }

    /**
     * "0" when no path is saved.
     */
    public static String getVideoPath(Context context) {
        return prefs(context).getString(VIDEO_PATH, "0");
    }

    public static void saveUserVoicePath(Context context, String path) {
        prefs(context).edit().putString(VOICE_PATH, path).apply();
    }

    /**
     * "0" when no path is saved.
     */
    public static String getVoicePath(Context context) {
        return prefs(context).getString(VOICE_PATH, "0");
    }
}
