/*
 * Wraps the app_info preference file with typed setters and getters that catch their own
 * exceptions: each write is committed at once and each read falls back to a zero, empty or null
 * value on failure. Arbitrary objects are stored as strings through SerializeUtils and read back
 * with getObject.
 */
package com.vellanex.shixin.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferenceUtils {

    private static final String PREFERENCE_NAME = "app_info";

    private SharedPreferences.Editor editor;
    private SharedPreferences preferences;

    public SharedPreferenceUtils(Context context) {
        // Uses the application context, so an instance does not keep the passed activity alive;
        // one editor is reused for every write.
        preferences = context.getApplicationContext().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    /**
     * Overload choice matters: a primitive long picks set(String, long), but a boxed Long matches
     * this Object overload and is serialized, so it must be read back with getObject rather than
     * getLong.
     */
    public void set(String key, Object value) {
        try {
            String serialize = SerializeUtils.serialize(value);
            editor.putString(key, serialize).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void set(String key, String value) {
        try {
            // commit writes synchronously on the calling thread; its boolean result is ignored.
            editor.putString(key, value).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void set(String key, int value) {
        try {
            editor.putInt(key, value).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void set(String key, boolean value) {
        try {
            editor.putBoolean(key, value).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void set(String key, float value) {
        try {
            editor.putFloat(key, value).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void set(String key, long value) {
        try {
            editor.putLong(key, value).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Object getObject(String key) {
        Object object = null;
        try {
            // A missing or blank entry returns null without attempting deserialization.
            String string = preferences.getString(key, null);
            if (StringUtils.isNotBlank(string)) {
                object = SerializeUtils.deSerialization(string);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }

    public String getString(String key) {
        String result = null;
        try {
            // Returns empty for a missing key but null when the stored value is not a string,
            // because the resulting ClassCastException is caught.
            result = preferences.getString(key, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public int getInt(String key) {
        int result = 0;
        try {
            result = preferences.getInt(key, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public boolean getBoolean(String key) {
        boolean result = false;
        try {
            result = preferences.getBoolean(key, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public float getFloat(String key) {
        float result = 0;
        try {
            result = preferences.getFloat(key, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public long getLong(String key) {
        long result = 0;
        try {
            result = preferences.getLong(key, 0L);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

}
