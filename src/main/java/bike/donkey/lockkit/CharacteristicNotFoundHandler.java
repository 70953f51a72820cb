/*
 * Error-recovery function for an RxJava stream. A missing BLE characteristic disconnects the lock,
 * passing the exception message, and ends the stream empty. Any other throwable is emitted again
 * as an error, so downstream handlers still see it.
 */
package bike.donkey.lockkit;

import com.polidea.rxandroidble2.exceptions.BleCharacteristicNotFoundException;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import kotlin.jvm.functions.Function1;

public final class CharacteristicNotFoundHandler implements Function1<Throwable, ObservableSource<?>> {

    final LockBleDevice lock;

    public CharacteristicNotFoundHandler(LockBleDevice lock) {
        this.lock = lock;
    }

    @Override
    public ObservableSource<?> invoke(Throwable t) {
        if (t instanceof BleCharacteristicNotFoundException) {
            lock.disconnect(t.getMessage());
            return Observable.empty();
        } else {
            return Observable.error(t);
        }
    }

}
