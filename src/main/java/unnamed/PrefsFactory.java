/*
 * Wraps SharedPreferences so that a null Context or null preferences object yields getters that
 * return their defaults and editor calls that do nothing. Writes go through PrefsEditor, which
 * queues puts and removes until apply or commit. All of its put, set and remove methods return the
 * same editor for chaining.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

/**
 * Small helpers for building {@link SharedPreferences} from a {@link Context}.
 */
public abstract class PrefsFactory {

    public static SharedPrefs forContext(Context context) {
        // Opens the file named after the package plus "_preferences" in private mode (0). This is
        // the name PreferenceManager.getDefaultSharedPreferences uses, so the two share values.
        return context != null ? new SharedPrefs(context.getSharedPreferences(context.getPackageName() + "_preferences", 0)) : new SharedPrefs(null);
    }

    public static class SharedPrefs {

        public SharedPreferences prefs;

        public SharedPrefs(SharedPreferences prefs) {
            this.prefs = prefs;
        }

        public boolean contains(String key) {
            // Without preferences nothing is stored, so every key reports absent.
            return this.prefs != null ? this.prefs.contains(key) : false;
        }

        public PrefsEditor edit() {
            // Each call returns a new editor with its own pending changes.
            return this.prefs != null ? new PrefsEditor(this.prefs.edit()) : new PrefsEditor(null);
        }

        public boolean getBoolean(String key, boolean defVal) {
            return this.prefs != null ? this.prefs.getBoolean(key, defVal) : defVal;
        }

        public float getFloat(String key, float defVal) {
            return this.prefs != null ? this.prefs.getFloat(key, defVal) : defVal;
        }

        public int getInt(String key, int defVal) {
            return this.prefs != null ? this.prefs.getInt(key, defVal) : defVal;
        }

        public long getLong(String key, long defVal) {
            return this.prefs != null ? this.prefs.getLong(key, defVal) : defVal;
        }

        public String getString(String key, String defVal) {
            return this.prefs != null ? this.prefs.getString(key, defVal) : defVal;
        }

        public Set getStringSet(String key, Set defVal) {
            // The given default set comes back when the key is missing or there are no
            // preferences.
            return this.prefs != null ? this.prefs.getStringSet(key, defVal) : defVal;
        }

        /**
         * An inner class, so each editor holds its enclosing SharedPrefs; obtain one through
         * edit().
         */
        public class PrefsEditor {

            public SharedPreferences.Editor editor;

            public PrefsEditor(SharedPreferences.Editor editor) {
                this.editor = editor;
            }

            public void apply() {
                if (this.editor != null) {
                    // Writes in the background and returns at once. Without an editor nothing was
                    // queued, so nothing happens.
                    this.editor.apply();
                }
            }

            public PrefsEditor putBoolean(String key, boolean value) {
                if (this.editor != null) {
                    // Only queued in the editor; nothing is stored until apply or commit.
                    this.editor.putBoolean(key, value);
                }

                return this;
            }

            public PrefsEditor putFloat(String key, float value) {
                if (this.editor != null) {
                    this.editor.putFloat(key, value);
                }

                return this;
            }

            public PrefsEditor putInt(String key, int value) {
                if (this.editor != null) {
                    this.editor.putInt(key, value);
                }

                return this;
            }

            public PrefsEditor putLong(String key, long value) {
                if (this.editor != null) {
                    this.editor.putLong(key, value);
                }

                return this;
            }

            public PrefsEditor putString(String key, String value) {
                if (this.editor != null) {
                    this.editor.putString(key, value);
                }

                return this;
            }

            public PrefsEditor putStringSet(String key, Set values) {
                if (this.editor != null) {
                    this.editor.putStringSet(key, values);
                }

                return this;
            }

            /**
             * Writes at once, like apply but synchronously.
             */
            public void commit() {
                if (this.editor != null) {
                    // commit's boolean result is not passed on, so callers get no success value.
                    this.editor.commit();
                }
            }

            public PrefsEditor setBoolean(String key, boolean value) {
                // Alias of putBoolean; the other set methods match their put counterparts the same
                // way.
                return putBoolean(key, value);
            }

            public PrefsEditor setFloat(String key, float value) {
                return putFloat(key, value);
            }

            public PrefsEditor setInt(String key, int value) {
                return putInt(key, value);
            }

            public PrefsEditor setString(String key, String value) {
                return putString(key, value);
            }

            public PrefsEditor removeKey(String key) {
                if (this.editor != null) {
                    // The removal is queued like a put and takes effect on apply or commit.
                    this.editor.remove(key);
                }

                return this;
            }
        }
    }
}
