/*
 * Shared Error singleton with a fixed message; the private constructor leaves instance as the only
 * object.
 */
package bike.donkey.lockkit;

import org.jetbrains.annotations.NotNull;

public final class InvalidLocationError extends Error {
    @NotNull
    public static final InvalidLocationError instance = new InvalidLocationError();

    private InvalidLocationError() {
        super("Location is not valid!");
    }
}
