/*
 * Error-resume function: a LockError is reported on the lock and ends the stream empty, while any
 * other throwable is re-emitted unchanged for later handlers.
 */
package bike.donkey.lockkit;

import bike.donkey.lockkit.errors.LockError;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import kotlin.jvm.functions.Function1;

public final class LockErrorHandler implements Function1<Throwable, ObservableSource<?>> {

    final LockBleDevice lock;

    public LockErrorHandler(LockBleDevice lock) {
        this.lock = lock;
    }

    @Override
    public ObservableSource<?> invoke(Throwable t) {
        if (t instanceof LockError) {
            lock.reportError((LockError) t);
            return Observable.empty();
        } else {
            return Observable.error(t);
        }
    }

}
