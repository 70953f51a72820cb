/*
 * LockSession implementation holding the LockPreferences passed at construction.
 */
package bike.donkey.lockkit;

import org.jetbrains.annotations.NotNull;

public final class LockSessionImpl implements LockSession{
    @NotNull
    private final LockPreferences preferences;

    public LockSessionImpl(@NotNull LocationConstants locator, @NotNull LockPreferences preferences) {
        this.preferences = preferences;
    }

}
