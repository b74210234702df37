package com.callero.youdao.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the access token, the phone it belongs to and the token's expiry (epoch ms).
 */
public class SharedHelper {

    private final SharedPreferences sp;

    public SharedHelper(Context context) {
        sp = context.getSharedPreferences("youdao", Context.MODE_PRIVATE);
    }

    public void saveToken(String token, String phone, long tokenTime) {
        sp.edit().putString("token", token).putString("phone", phone).putLong("tokenTime", tokenTime).apply();
    }

    /**
     * token and phone read "" and tokenTime 0 before anything is saved, so a guest never gets null.
     */
    public Map<String, Object> readId() {
        Map<String, Object> data = new HashMap<>();
        data.put("token", sp.getString("token", ""));
        data.put("phone", sp.getString("phone", ""));
        data.put("tokenTime", sp.getLong("tokenTime", 0L));
        return data;
    }

    public void clear() {
        sp.edit().clear().apply();
    }
}
