/*
 * Turns a signal level callback into a connection update: each level is wrapped in
 * ConnectionUpdate.WeakSignal and passed to the stored listener. The boxed overload unboxes first,
 * so a null Integer throws.
 */
package bike.donkey.lockkit;

import bike.donkey.lockkit.updates.ConnectionUpdate;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class ConnectionUpdateAdapter implements Function1<Integer, Unit> {
    final Function1 listener;

    ConnectionUpdateAdapter(Function1<? super ConnectionListener, Unit> listener) {
        this.listener = listener;
    }

    @Override
    public Unit invoke(Integer p1) {
        invoke(p1.intValue());
        return Unit.INSTANCE;
    }

    public void invoke(int level) {
        listener.invoke(new ConnectionUpdate.WeakSignal(level));
    }
}
