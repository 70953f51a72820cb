/*
 * Contract for per-lock key records. It saves, deletes and advances a record by lock name, and
 * reads the entry or its key parts; each read is nullable for a name with no record.
 */
package bike.donkey.lockkit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface KeyStorage extends Persistable {
    void advancePosition(@NotNull String lockName);

    void deleteKey(@NotNull String lockName);

    @Nullable
    DashSegmentParser findEntry(@NotNull String lockName);

    @Nullable
    String getKey(@NotNull String lockName);

    @Nullable
    String getPassKeySegment(@NotNull String lockName);

    @Nullable
    String getStoredKey(@NotNull String lockName);

    void saveKey(@NotNull String lockName, @NotNull String key, @NotNull String passKey);
}
