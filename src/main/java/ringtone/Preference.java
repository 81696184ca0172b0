/*
 * Wraps the app's private SharedPreferences file, which is named after the package, with typed
 * getters and setters. Each setter writes through one shared editor and commits synchronously.
 * Getters fall back to false, 0 or null when a key is missing.
 */
package ringtone;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Calendar;
import java.util.Date;

public class Preference {
    /**
     * One editor is created per instance and reused by every setter.
     */
    SharedPreferences.Editor editor;
    SharedPreferences pref;

    public Preference(Context context) {
        this.pref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        editor = pref.edit();
    }

    public void setBoolean(String key, Boolean value) {
        editor.putBoolean(key, value);
        editor.commit();
    }

    public boolean getBoolean(String key) {
        return pref.getBoolean(key, false);
    }

    public void setInteger(String key, Integer value) {
        editor.putInt(key, value);
        editor.commit();
    }

    public Integer getInteger(String key) {
        return pref.getInt(key, 0);
    }

    public void setString(String key, String value) {
        editor.putString(key, value);
        editor.commit();
    }

    public String getString(String key) {
        return pref.getString(key, null);
    }

    /**
     * A missing key yields the current time rather than null. A stored value is read back as epoch
     * milliseconds.
     */
    public Date getDate(String key) {
        if (pref.contains(key)) {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(pref.getLong(key, 0));
            return cal.getTime();
        } else {
            return new Date(System.currentTimeMillis());
        }
    }

    public void putDate(String key, long value) {
        // apply already queues the write. The commit after it blocks until the same change is
        // written to disk.
        editor.putLong(key, value).apply();
        editor.commit();
    }
}
