/*
 * LockPreferences implementation built from Android SharedPreferences; the constructor throws
 * NullPointerException on a null argument via getClass.
 */
package bike.donkey.lockkit;

import android.content.SharedPreferences;

import org.jetbrains.annotations.NotNull;

public final class SharedPreferencesLockPreferences implements LockPreferences{

    public SharedPreferencesLockPreferences(final @NotNull SharedPreferences preferences){
      preferences.getClass();
    }

}
