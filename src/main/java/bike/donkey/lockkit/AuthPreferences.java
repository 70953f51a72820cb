/*
 * Keeps an authentication token and its timestamp in the SharedPreferences passed to the
 * constructor, under two fixed keys, as the LockSettings implementation. Each getter reads the
 * preferences directly, so no cached copy can go stale.
 */
package bike.donkey.lockkit;

import android.content.SharedPreferences;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class AuthPreferences implements LockSettings {
    @NotNull
    private final SharedPreferences prefs;

    public AuthPreferences(@NotNull SharedPreferences prefs) {
        super();
        this.prefs = prefs;
    }

    @Override  // bike.donkey.lockkit.LockSettings
    public long getTimestamp() {
        // Returns 0 until a timestamp has been set.
        return this.prefs.getLong("key_authentication_timestamp", 0L);
    }

    @Override  // bike.donkey.lockkit.LockSettings
    public void setTimestamp(long value) {
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putLong("key_authentication_timestamp", value);
        // apply updates the in-memory preferences at once and writes to disk in the background.
        editor.apply();
    }

    @Override  // bike.donkey.lockkit.LockSettings
    @Nullable
    public String getToken() {
        return this.prefs.getString("key_authentication_token", null);
    }

    @Override  // bike.donkey.lockkit.LockSettings
    public void setToken(@Nullable String token) {
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putString("key_authentication_token", token);
        editor.apply();
    }
}
