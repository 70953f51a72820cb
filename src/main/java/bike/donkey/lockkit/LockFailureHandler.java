/*
 * Receives a LockError from a lock operation and forwards it through the controller as a failed
 * Kotlin Result, tagged with the lock identifier, to the optional callback. It then clears the
 * start of the controller's extra lock check timer.
 */
package bike.donkey.lockkit;

import bike.donkey.lockkit.errors.LockError;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;

public final class LockFailureHandler implements Function1<LockError, Unit> {
  private final Function1 callback;
  final LockController owner;
  private final String lockIdentifier;

  LockFailureHandler(LockController owner, String lockIdentifier, Function1 callback) {
    this.callback = callback;
    this.owner = owner;
    this.lockIdentifier = lockIdentifier;
  }

  @Override
  public Unit invoke(LockError p1) {
    this.handleError(p1);
    return Unit.INSTANCE;
  }

  public final void handleError(@NotNull LockError error) {
    // Throws NullPointerException on a null error before any callback or timer is touched.
    error.getClass();
    if (this.callback != null) {
      this.owner.deliverResult(
              this.callback,
              ResultKt.createFailure(error),
              this.lockIdentifier
      );
    }

    // Runs even with no callback, so the timer's elapsedMillis reads 0 afterwards.
    this.owner.getExtraLockCheckTimer().clearStart();
  }
}
