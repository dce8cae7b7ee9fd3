/*
 * Reads and writes typed values in the private "Main" shared preferences, the same file that
 * LetterMatcher.isPremium reads. The runtime type of the given value picks the Boolean, Integer or
 * String accessor. The named helpers wrap the "Premium" and "KeepScreenOn" keys.
 */
package app.dictionary;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingsStore {
    public Context context;
    public SettingsStore(Context context) {
        this.context = context;
    }
    /**
     * value is both the default and the type selector. Other types give null, and a null value
     * throws on getClass.
     */
    public Object getSetting(String key, Object value) {
        SharedPreferences prefs = this.context.getSharedPreferences("Main", 0);
        if (value.getClass() == Boolean.class)
            value = prefs.getBoolean(key, (Boolean)value);
        else if (value.getClass() == Integer.class)
            value = prefs.getInt(key, (Integer)value);
        else if (value.getClass() == String.class)
            value = prefs.getString(key, (String)value);
        else
            value = null;
        return value;
    }
    public boolean isKeepScreenOn(boolean defaultValue) {
        // The boolean default is boxed, so the Boolean branch runs and the cast cannot fail.
        return (Boolean)this.getSetting("KeepScreenOn", defaultValue);
    }
    /**
     * A null value removes the key. A value of any other type writes nothing, though apply still
     * runs. apply saves asynchronously.
     */
    public void putSetting(String key, Object value) {
        SharedPreferences.Editor editor = this.context.getSharedPreferences("Main", 0).edit();
        if (value != null) {
            Class<?> type = value.getClass();
            if (type == Boolean.class)
                editor.putBoolean(key, (Boolean)value);
            else if (type == Integer.class)
                editor.putInt(key, (Integer)value);
            else if (type == String.class)
                editor.putString(key, (String)value);
        } else
            editor.remove(key);
        editor.apply();
    }
    public void setPremium(boolean value) {
        this.putSetting("Premium", value);
    }
    public void enablePremium() {
        this.putSetting("Premium", true);
    }
    public void setKeepScreenOn(boolean value) {
        this.putSetting("KeepScreenOn", value);
    }
}
