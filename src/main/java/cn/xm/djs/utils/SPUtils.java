/*
 * Stores and reads values in one private SharedPreferences file, choosing the typed accessor from
 * the runtime class of the value or default. put removes the key on null and stringifies unknown
 * types. get returns null when the default is null or of another type.
 */
package cn.xm.djs.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 封装, 按值(或默认值)的类型存取
 */
public class SPUtils {

    public static final String FILE_NAME = "share_data";

    public static void put(Context context, String key, Object object) {
        SharedPreferences.Editor editor = getSp(context).edit();
        if (object == null) {
            editor.remove(key);
        } else if (object instanceof String) {
            editor.putString(key, (String) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else {
            // Other types are saved as their toString text, e.g. Double 1.5 → "1.5", so they must
            // be read back with a String default.
            editor.putString(key, object.toString());
        }
        // apply updates memory at once and writes to disk in the background, so a get right after
        // put already sees the value.
        editor.apply();
    }

    public static Object get(Context context, String key, Object defaultObject) {
        SharedPreferences sp = getSp(context);
        if (defaultObject instanceof String) {
            // The default's type must match what was stored. For example, reading an int with a
            // String default makes SharedPreferences throw ClassCastException.
            return sp.getString(key, (String) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        }
        return null;
    }

    public static boolean contains(Context context, String key) {
        return getSp(context).contains(key);
    }

    public static void remove(Context context, String key) {
        getSp(context).edit().remove(key).apply();
    }

    // getActivity() 在回调中可能为 null, 用全局 context
    private static SharedPreferences getSp(Context context) {
        if (context == null) {
            context = cn.xm.djs.AppData.getInstance();
        }
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }
}
