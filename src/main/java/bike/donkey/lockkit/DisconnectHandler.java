/*
 * Runs when a lock connection drops with an error message. It disposes the active lock when an
 * address is known and Bluetooth is on, clears the active lock, then reports a failure to the
 * optional callback.
 */
package bike.donkey.lockkit;

import bike.donkey.lockkit.errors.LockError;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

  public final class DisconnectHandler implements Function1<String, Unit> {
    final Function1 callback;
    final String address;
    final LockController owner;

    DisconnectHandler(LockController lockController, String address, Function1 callback) {
      this.address = address;
      this.owner = lockController;
      this.callback = callback;
    }

    @Override
    public Unit invoke(String error) {
      if (address != null && owner.getDeviceStatus().isBluetoothEnabled()) {
        LockManager connection = owner.getActiveLock();
        if (connection != null) {
          connection.dispose();
        }
      }

      // The active lock is cleared even when disposal was skipped, so the controller holds no lock
      // after any disconnect.
      owner.setActiveLock(null);
      if (callback != null) {
        // Bluetooth state is read again here. A drop with Bluetooth off reports BluetoothOff, not
        // a ConnectionError carrying the message.
        LockError errorResult = owner.getDeviceStatus().isBluetoothEnabled()
                ? new LockError.ConnectionError(error)
                : LockError.BluetoothOff.INSTANCE;
        owner.deliverResult(callback, ResultKt.createFailure(errorResult), address);
      }

      return Unit.INSTANCE;
    }
  }
