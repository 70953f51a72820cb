package bike.donkey.lockkit;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import kotlinx.coroutines.CancellableContinuationImpl;

import org.jetbrains.annotations.NotNull;

final class ResumeWithLocation implements Function1 {
    final CancellableContinuationImpl continuation;

    ResumeWithLocation(CancellableContinuationImpl continuation0) {
        super();
        this.continuation = continuation0;
    }

    @Override  // kotlin.jvm.functions.Function1
    public Object invoke(Object p1) {
        this.invoke(((LocationResult)p1));
        return Unit.INSTANCE;
    }

    public final void invoke(@NotNull LocationResult result) {
        this.continuation.resume(result, NoOpCallbacks.getNoOpConsumer());
    }
}
