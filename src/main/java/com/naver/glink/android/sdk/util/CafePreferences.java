/*
 * Persists SDK settings in a private shared-preferences file. It holds a most-recent-first search
 * history, capped at MAX_QUERY_HISTORY_SIZE entries and stored as one comma-joined string. It also
 * holds the game user's id and field label, and a transparency switch that defaults to true. Each
 * write commits synchronously.
 */
package com.naver.glink.android.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CafePreferences {

    public static final String KEY_QUERY_HISTORIES = "pref_query_histories";
    public static final String KEY_GAME_USER_ID = "pref_game_user_id";
    public static final String KEY_GAME_USER_FIELD_NAME = "pref_game_user_filed_name";
    public static final String KEY_TRANSPARENTABLE = "pref_transparentable";

    public static final int MAX_QUERY_HISTORY_SIZE = 20;

    private static SharedPreferences prefs(Context ctx) {
        return ctx.getSharedPreferences("cafeSdk", Context.MODE_PRIVATE);
    }

    public static List<String> getQueryHistories(Context ctx) {
        String histories = prefs(ctx).getString(KEY_QUERY_HISTORIES, "");
        // An unset key gives an empty string and so an empty list; the list is fixed-size, which
        // is why the writers copy it before changing it.
        return Arrays.asList(TextUtils.split(histories, ","));
    }

    public static void addQueryHistory(Context ctx, String query) {
        if (!TextUtils.isEmpty(query)) {
            List<String> histories = new ArrayList<>(getQueryHistories(ctx));
            // Removing the query first moves a repeat to the front instead of duplicating it: [a,
            // b, c] plus b becomes [b, a, c].
            histories.remove(query);

            histories.add(0, query);
            // With 21 entries after the insert, the oldest one, at the end, is dropped.
            if (histories.size() > MAX_QUERY_HISTORY_SIZE) {
                histories = histories.subList(0, MAX_QUERY_HISTORY_SIZE);
            }
            prefs(ctx).edit().putString(KEY_QUERY_HISTORIES, TextUtils.join(",", histories)).commit();
        }
    }

    public static void removeQueryHistory(Context ctx, String query) {
        if (!TextUtils.isEmpty(query)) {
            List<String> histories = new ArrayList<>(getQueryHistories(ctx));
            histories.remove(query);

            prefs(ctx).edit().putString(KEY_QUERY_HISTORIES, TextUtils.join(",", histories)).commit();
        }
    }

    public static void saveGameUser(Context ctx, GameUser gameUser) {

        prefs(ctx).edit()
                .putString(KEY_GAME_USER_ID, gameUser.id)
                .putString(KEY_GAME_USER_FIELD_NAME, gameUser.fieldName)
                .commit();
    }

    public static void setTransparentable(Context ctx, boolean transparentable) {
        prefs(ctx).edit().putBoolean(KEY_TRANSPARENTABLE, transparentable).commit();
    }

    public static GameUser getGameUser(Context ctx) {
        String id = prefs(ctx).getString(KEY_GAME_USER_ID, "");
        String fieldName = prefs(ctx).getString(KEY_GAME_USER_FIELD_NAME, "");
        // An empty or unset field name falls back to a fixed default label; an unset id stays
        // empty.
        fieldName = TextUtils.isEmpty(fieldName) ? "게임 ID" : fieldName;

        return new GameUser(id, fieldName);
    }

    public static boolean isTransparentable(Context ctx) {
        // Transparency is on until setTransparentable stores false.
        return prefs(ctx).getBoolean(KEY_TRANSPARENTABLE, true);
    }

    public static class GameUser {
        public final String id;


        public final String fieldName;

        public GameUser(String id, String fieldName) {
            this.id = id;
            this.fieldName = fieldName;
        }
    }
}
