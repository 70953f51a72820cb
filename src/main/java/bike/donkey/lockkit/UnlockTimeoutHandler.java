/*
 * Error-resume function for unlocking: a TimeoutException is reported as LockError.UnlockTimeout
 * and ends the stream empty, without an error, while any other throwable is passed on unchanged to
 * the next handler.
 */
package bike.donkey.lockkit;

import bike.donkey.lockkit.errors.LockError;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.util.concurrent.TimeoutException;

import kotlin.jvm.functions.Function1;

public final class UnlockTimeoutHandler implements Function1<Throwable, ObservableSource<?>> {

    final LockBleDevice lock;

    public UnlockTimeoutHandler(LockBleDevice device) {
        lock = device;
    }

    @Override
    public ObservableSource<?> invoke(Throwable t) {
        if (t instanceof TimeoutException) {
            lock.reportError(LockError.UnlockTimeout.INSTANCE);
            return Observable.empty();
        } else {
            return Observable.error(t);
        }
    }

}
