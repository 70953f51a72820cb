/*
 * Callback-based contract for lock operations addressed by lock name. Initializing the lock takes
 * a key and a pass key. Unlock, lock and prepareEndRental also take a listener for connection
 * updates while they run. Every operation except attach reports through a Kotlin Result holding
 * its success type or a failure. attach supplies the Android Context.
 */
package bike.donkey.lockkit;

import android.content.Context;

import bike.donkey.lockkit.results.FinalizeLockSuccess;
import bike.donkey.lockkit.results.InitLockSuccess;
import bike.donkey.lockkit.results.LockingSuccess;
import bike.donkey.lockkit.results.PrepareEndRentalSuccess;
import bike.donkey.lockkit.results.UnlockingSuccess;

import kotlin.Result;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;

public interface LockOperations {
     /**
      * The callback is a Kotlin Function1, so a Java caller must return Unit.INSTANCE from it.
      */
     void initLock(
             @NotNull String name,
             @NotNull String key,
             @NotNull String passKey,
             @NotNull
             Function1<? super Result<InitLockSuccess>,Unit> callback
     );
    void unlock(@NotNull String name,@NotNull Function1<? super ConnectionListener,Unit> onConnectionUpdate, @NotNull Function1<? super Result<UnlockingSuccess>,Unit> callback);
    void lock(@NotNull String name,@NotNull Function1<? super ConnectionListener, Unit> onConnectionUpdate, @NotNull Function1<? super Result<LockingSuccess>,Unit> callback);

    void prepareEndRental(@NotNull String name, @NotNull Function1<? super ConnectionListener, Unit> onConnectionUpdate, @NotNull Function1<? super Result<PrepareEndRentalSuccess>,Unit> callback);
    void finalizeLock(@NotNull String name,@NotNull Function1<? super Result<FinalizeLockSuccess>,Unit> callback);

   void attach(@NotNull Context context);
}
