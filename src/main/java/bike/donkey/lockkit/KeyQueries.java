/*
 * Runs SQL on an Ekey table through the driver given to the constructor. advancePosition,
 * deleteKey and insertKey each run one statement bound to a lock name, then emit "Ekey" through
 * notifyQueries so that KeyQuery listeners registered on that table re-run. query returns a lazy
 * KeyQuery that selects four columns for a name. Each row it returns passes through mapKeyRow,
 * which rejects null columns and decodes position with the PositionAdapter before calling the
 * caller's mapper.
 */
package bike.donkey.lockkit;

import app.cash.sqldelight.ColumnAdapter;
import app.cash.sqldelight.Query;
import app.cash.sqldelight.TransacterImpl;
import app.cash.sqldelight.db.QueryResult;
import app.cash.sqldelight.db.SqlCursor;
import app.cash.sqldelight.db.SqlDriver;
import app.cash.sqldelight.driver.android.AndroidSqliteDriver;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function4;

import org.jetbrains.annotations.NotNull;

public final class KeyQueries extends TransacterImpl {
    /**
     * Lazy select bound to one lock name; it runs only when executed, and its listeners fire
     * whenever a write emits the "Ekey" table name.
     */
    private final class KeyQuery<T> extends Query<T> {
        @NotNull
        private final String lockName;

        public KeyQuery(@NotNull String lockName, @NotNull Function1<? super SqlCursor, ? extends T> mapper) {
            super(mapper);
            this.lockName = lockName;
        }

        @Override  // app.cash.sqldelight.Query
        public void addListener(@NotNull Query.Listener listener) {
            KeyQueries.driverOf(KeyQueries.this).addListener(new String[]{"Ekey"}, listener);
        }

        @Override  // app.cash.sqldelight.Query
        @NotNull
        public <R> QueryResult<R> execute(@NotNull Function1<? super SqlCursor, ? extends QueryResult<R>> mapper) {
            // mapKeyRow reads these columns by index 0 to 3, so this order and that method must
            // change together; the single parameter is bound at index 0.
            return KeyQueries.driverOf(KeyQueries.this).executeQuery(-1638325030, "SELECT Ekey.lockName, Ekey.key, Ekey.passKey, Ekey.position FROM Ekey WHERE ? = lockName", mapper, 1, statement -> {
                statement.bindString(0, KeyQuery.this.lockName);
                return Unit.INSTANCE;
            });
        }

        @Override  // app.cash.sqldelight.Query
        public void removeListener(@NotNull Query.Listener listener) {
            KeyQueries.driverOf(KeyQueries.this).removeListener(new String[]{"Ekey"}, listener);
        }

        @Override
        @NotNull
        public String toString() {
            return "Ekey.sq:get";
        }
    }

    @NotNull
    private final PositionAdapter positionAdapter;

    public KeyQueries(@NotNull AndroidSqliteDriver driver, @NotNull PositionAdapter positionAdapter) {
        super(driver);
        this.positionAdapter = positionAdapter;
    }

    /**
     * Adds one to position for every row with this name, for example 2 becomes 3; with no matching
     * row nothing changes, but listeners are still notified.
     */
    public final void advancePosition(@NotNull String lockName) {
        this.getDriver().execute(-1835864818, "UPDATE Ekey SET position = position + 1 WHERE lockName = ?", 1, statement -> {
            statement.bindString(0, lockName);
            return Unit.INSTANCE;
        });
        // Listeners are notified after the statement runs, so their queries re-read the updated
        // row.
        this.notifyQueries(-1835864818, emit -> {
            emit.invoke("Ekey");
            return Unit.INSTANCE;
        });
    }

    /**
     * Static accessor through which KeyQuery reaches the driver of its enclosing instance.
     */
    public static final SqlDriver driverOf(KeyQueries queries) {
        return queries.getDriver();
    }

    public final void deleteKey(@NotNull String lockName) {
        this.getDriver().execute(581357991, "DELETE FROM Ekey WHERE lockName = ?", 1, statement -> {
            statement.bindString(0, lockName);
            return Unit.INSTANCE;
        });
        this.notifyQueries(581357991, emit -> {
            emit.invoke("Ekey");
            return Unit.INSTANCE;
        });
    }

    /**
     * Reads the row by column index and throws NullPointerException if any column is null.
     * Example: row ("a", "k", "p", 2L) calls mapper("a", "k", "p", 2) after the adapter turns the
     * Long position into an Integer.
     */
    private static final <T> T mapKeyRow(Function4<? super String, ? super String, ? super String, ? super Integer, ? extends T> mapper, KeyQueries queries, SqlCursor cursor) {
        String lockName = cursor.getString(0);
        if(lockName == null) {
            throw new NullPointerException();
        }

        String key = cursor.getString(1);
        if(key == null) {
            throw new NullPointerException();
        }

        String passKey = cursor.getString(2);
        if(passKey == null) {
            throw new NullPointerException();
        }

        ColumnAdapter<Integer, Long> adapter = queries.positionAdapter.getAdapter();
        Long position = cursor.getLong(3);
        if(position == null) {
            throw new NullPointerException();
        }

        return mapper.invoke(lockName, key, passKey, adapter.decode(position));
    }

    public final void insertKey(@NotNull String lockName, @NotNull String key, @NotNull String passKey) {
        // position is not in the column list. If a constraint conflict makes SQLite replace a row,
        // it deletes the old row first, so the old position is not kept.
        this.getDriver().execute(-1638315885, "INSERT OR REPLACE INTO Ekey (lockName, key, passKey)\nVALUES (?, ?, ?)", 3, statement -> {
            statement.bindString(0, lockName);
            statement.bindString(1, key);
            statement.bindString(2, passKey);
            return Unit.INSTANCE;
        });
        this.notifyQueries(-1638315885, emit -> {
            emit.invoke("Ekey");
            return Unit.INSTANCE;
        });
    }

    @NotNull
    public final <T> Query<T> query(@NotNull String lockName, @NotNull Function4<? super String, ? super String, ? super String, ? super Integer, ? extends T> mapper) {
        // The mapper runs once per row when the Query is executed, not here.
        return new KeyQuery<>(lockName, cursor -> KeyQueries.mapKeyRow(mapper, this, cursor));
    }
}
