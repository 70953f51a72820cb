package bike.donkey.lockkit;

import bike.donkey.lockkit.errors.LockError;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

  public final class DisconnectHandler implements Function1 {
    final Function1 callback;
    final String address;
    final LockController owner;

    DisconnectHandler(LockController lockController, String address, Function1 callback) {
      this.address = address;
      this.owner = lockController;
      this.callback = callback;
    }

    @Override
    public Object invoke(Object p1) {
      String error = (String)p1;
      if (address != null && LockController.getBluetoothMonitor(owner).isEnabled()) {
        LockConnection connection = LockController.getActiveConnection(owner);
        if (connection != null) {
          connection.disconnect();
        }
        LockStatus status = LockStatus.UNLOCKED;
      }

      LockController.clearActiveLock(owner);
      Function1 cb = callback;
      if (cb != null) {
        Result.Companion companion = Result.Companion;
        LockError errorResult = LockController.getBluetoothMonitor(owner).isEnabled()
                ? new LockError.ConnectionError(error)
                : LockError.BluetoothOff.INSTANCE;
        cb.invoke(Result.box_impl(Result.constructor_impl(ResultKt.createFailure(errorResult))));
      }

      return Unit.INSTANCE;
    }
  }
