/*
 * Contract for scanning for a lock by its name and passing a LockManager to a callback. Handlers
 * are supplied for failures, state changes, connection updates and disconnects, along with an
 * action and an optional timeout. stop ends the scanning that start began.
 */
package bike.donkey.lockkit;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.koin.core.component.KoinComponent;

public interface LockScanner extends KoinComponent {
    void start(
            @NotNull LockIdentifier.LockName lockName,
            @NotNull Function0<Unit> action,
            @NotNull Function1<? super LockManager, Unit> callback,
            @NotNull LockFailureHandler lockFailureHandler,
            @NotNull StateChangeHandler stateChangeHandler,
            @NotNull ConnectionUpdateAdapter connectionUpdateAdapter,
            @NotNull DisconnectHandler disconnectHandler,
            @Nullable Long timeout
    );
    void stop();
}
