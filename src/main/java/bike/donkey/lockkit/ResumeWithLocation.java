/*
 * Callback that resumes a suspended coroutine with the LocationResult it receives, using
 * NoOpCallbacks.getNoOpConsumer() as the cancellation handler. It must run at most once, since
 * resuming an already resumed continuation throws IllegalStateException.
 */
package bike.donkey.lockkit;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import kotlinx.coroutines.CancellableContinuation;

import org.jetbrains.annotations.NotNull;

final class ResumeWithLocation implements Function1<LocationResult, Unit> {
    final CancellableContinuation<? super LocationResult> continuation;

    ResumeWithLocation(CancellableContinuation<? super LocationResult> continuation) {
        super();
        this.continuation = continuation;
    }

    @Override  // kotlin.jvm.functions.Function1
    public Unit invoke(@NotNull LocationResult result) {
        this.continuation.resume(result, NoOpCallbacks.getNoOpConsumer());
        return Unit.INSTANCE;
    }
}
