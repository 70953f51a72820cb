/*
 * Implements KeyStorage on the KeyQueries taken from LockDatabase.getLockQueries. Writes pass the
 * lock name straight to the matching statement. Each read goes through findEntry, which runs its
 * own select and turns the row into a DashSegmentParser whose getters supply the answer. A name
 * with no row makes each read return null.
 */
package bike.donkey.lockkit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SqlKeyStorage implements KeyStorage {
    @NotNull
    private final KeyQueries queries;

    public SqlKeyStorage(@NotNull LockDatabase database) {
        super();
        this.queries = database.getLockQueries();
    }

    // The entry takes the looked-up name; the row's own lockName column is not used.
    private static final DashSegmentParser createEntry(String lookupName, String rowLockName, String key, String passKey, int position) {
        return new DashSegmentParser(lookupName, key, passKey, position);
    }

    @Override  // bike.donkey.lockkit.KeyStorage
    public void advancePosition(@NotNull String lockName) {
        this.queries.advancePosition(lockName);
    }

    @Override  // bike.donkey.lockkit.KeyStorage
    public void deleteKey(@NotNull String lockName) {
        this.queries.deleteKey(lockName);
    }

    @Override  // bike.donkey.lockkit.KeyStorage
    @Nullable
    public DashSegmentParser findEntry(@NotNull String lockName) {
        // executeAsOneOrNull returns null when no row matches and throws IllegalStateException
        // when more than one row matches the name.
        return this.queries.query(lockName, (rowLockName, key, passKey, position) ->
                SqlKeyStorage.createEntry(lockName, rowLockName, key, passKey, position)).executeAsOneOrNull();
    }

    @Override  // bike.donkey.lockkit.KeyStorage
    @Nullable
    public String getKey(@NotNull String lockName) {
        DashSegmentParser entry = this.findEntry(lockName);
        // Each read builds a new entry from the current row, so a change made by advancePosition
        // or saveKey is seen on the next call.
        return entry == null ? null : entry.getUnusedKey();
    }

    @Override  // bike.donkey.lockkit.KeyStorage
    @Nullable
    public String getPassKeySegment(@NotNull String lockName) {
        DashSegmentParser entry = this.findEntry(lockName);
        return entry == null ? null : entry.getSegment();
    }

    @Override  // bike.donkey.lockkit.KeyStorage
    @Nullable
    public String getStoredKey(@NotNull String lockName) {
        DashSegmentParser entry = this.findEntry(lockName);
        return entry == null ? null : entry.getKey();
    }

    @Override  // bike.donkey.lockkit.KeyStorage
    public void saveKey(@NotNull String lockName, @NotNull String key, @NotNull String passKey) {
        // Passes the name, key and passKey unchanged to insertKey, which replaces a row on a
        // constraint conflict.
        this.queries.insertKey(lockName, key, passKey);
    }
}
