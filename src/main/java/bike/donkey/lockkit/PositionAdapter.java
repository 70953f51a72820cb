/*
 * Holds the Integer-to-Long ColumnAdapter that KeyQueries uses to turn the Ekey position column,
 * read as a Long, into an Integer for the row mapper.
 */
package bike.donkey.lockkit;

import app.cash.sqldelight.ColumnAdapter;
import app.cash.sqldelight.adapter.primitive.IntColumnAdapter;

import org.jetbrains.annotations.NotNull;

public final class PositionAdapter {
    @NotNull
    private final ColumnAdapter<Integer, Long> adapter;

    public PositionAdapter(@NotNull IntColumnAdapter adapter) {
        super();
        this.adapter = adapter;
    }

    @NotNull
    public final ColumnAdapter<Integer, Long> getAdapter() {
        return this.adapter;
    }
}
