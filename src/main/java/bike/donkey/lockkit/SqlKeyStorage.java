package bike.donkey.lockkit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SqlKeyStorage implements KeyStorage {
    @NotNull
    private final KeyQueries database;

    public SqlKeyStorage(@NotNull LockDatabase db) {
        super();
        this.database = db.getLockQueries();
    }

    // The entry takes the looked-up name; the row's own lockName column is not used.
    private static final DashSegmentParser createEntry(String lookupName, String rowLockName, String key, String passKey, int position) {
        return new DashSegmentParser(lookupName, key, passKey, position);
    }

    @Override  // bike.donkey.lockkit.KeyStorage
    public void advancePosition(@NotNull String nameDirect) {
        this.database.advancePosition(nameDirect);
    }

    @Override  // bike.donkey.lockkit.KeyStorage
    public void deleteKey(@NotNull String nameDirect) {
        this.database.deleteKey(nameDirect);
    }

    @Override  // bike.donkey.lockkit.KeyStorage
    @Nullable
    public DashSegmentParser findEntry(@NotNull String nameDirect) {
        return this.database.query(nameDirect, (rowLockName, key, passKey, position) ->
                SqlKeyStorage.createEntry(nameDirect, rowLockName, key, passKey, position)).executeAsOneOrNull();
    }

    @Override  // bike.donkey.lockkit.KeyStorage
    @Nullable
    public String getKey(@NotNull String nameDirect) {
        DashSegmentParser entity0 = this.findEntry(nameDirect);
        return entity0 == null ? null : entity0.getRootAlias();
    }

    @Override  // bike.donkey.lockkit.KeyStorage
    @Nullable
    public String getLockName(@NotNull String nameDirect) {
        DashSegmentParser entity0 = this.findEntry(nameDirect);
        return entity0 == null ? null : entity0.getSegment();
    }

    @Override  // bike.donkey.lockkit.KeyStorage
    @Nullable
    public String getPassKey(@NotNull String nameDirect) {
        DashSegmentParser entity0 = this.findEntry(nameDirect);
        return entity0 == null ? null : entity0.getRootValue();
    }

    @Override  // bike.donkey.lockkit.KeyStorage
    public void saveKey(@NotNull String name, @NotNull String key, @NotNull String pwd) {
        this.database.insertKey(name, key, pwd);
    }
}
