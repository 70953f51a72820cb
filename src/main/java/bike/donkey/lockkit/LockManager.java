/*
 * Contract for a lock device: lock and unlock commands taking key material plus progress,
 * completion and result callbacks, a state query with one callback, name and current LockState,
 * disposal, and withOptions, which returns a manager set up with failure and disconnect handlers.
 */
package bike.donkey.lockkit;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface LockManager {

    public void performUnlock(
            @Nullable String key,
            @NotNull String passKeySegment,
            @Nullable Function2 onUpdate,
            @NotNull Function0 onCommandExecuted,
            @NotNull Function1 onUnlocked);

    public void performLock(
            @Nullable String key,
            @NotNull String passKeySegment,
            boolean autoUnlock,
            @Nullable Function2<? super Integer, ? super String, Unit> onUpdate,
            @NotNull Function0<Unit> onCommandExecuted,
            @Nullable Function0<Unit> onFallback,
            @NotNull Function2<? super Boolean, ? super Integer, Unit> onStateChange);

    /**
     * In LockBleDevice, onState gets true only when the status read maps to UNLOCKED, and false on
     * error.
     */
    public void checkLockState(@NotNull Function1 onState);

    public void dispose();

    @NotNull
    public String getDeviceName();

    @NotNull
    public LockState getLockState();

    @NotNull
    public LockManager withOptions(
            @NotNull LockFailureHandler lockFailureHandler,
            @NotNull DisconnectHandler disconnectHandler);

}
