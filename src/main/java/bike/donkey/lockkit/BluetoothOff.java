/*
 * Singleton lock state that inherits from LockStateBase, so it reports itself as both terminal and
 * recoverable. Its equality and hash code depend only on its type.
 */
package bike.donkey.lockkit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class BluetoothOff extends LinkaState.LockStateBase {

    @NotNull
    public static final BluetoothOff INSTANCE = new BluetoothOff();

    private BluetoothOff() {
    }

    @Override
    @NotNull
    public String toString() {
        return "BluetoothOff";
    }

    @Override
    public int hashCode() {
        // A fixed hash keeps hashCode consistent with equals, which compares by type only.
        return -768624496;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        return this == obj || (obj instanceof BluetoothOff);
    }
}
