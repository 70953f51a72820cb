/*
 * Classifies a discovered LockDevice by the ordinal of its detected device type and builds a
 * matching LockIdentifier. Ordinal 4 gives a COMODULE provider id from the Comodule data, 5 gives
 * a LINKA id with the device address, and any other ordinal gives a plain name.
 */
package bike.donkey.lockkit;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class StateChangeHandler implements Function1<LockDevice, Unit> {

  StateChangeHandler(LockController controller) {
  }

  @Override
  public Unit invoke(LockDevice device) {
    device.getClass();
    LockIdentifier identifier;
    int ordinal = BleScanKt.detectDeviceType(device).ordinal();
    // These branches depend on enum declaration order, so reordering the type constants changes
    // which branch a device takes.
    if (ordinal != 4) {
      if (ordinal != 5) {
        identifier = new LockIdentifier.LockName(device.getName());
      } else {
        identifier = new LockIdentifier.OnlineProviderApiId(device.getName(), LockDevice.ProtocolKind.LINKA.getValue(), device.getAddress());
      }
    } else {
      String name = device.getName();
      String provider = LockDevice.ProtocolKind.COMODULE.getValue();
      LockDevice.ComoduleData data = device.getComoduleData();
      // Missing Comodule data gives a null provider id rather than an exception.
      String providerId = data != null ? data.getDeviceId() : null;
      identifier = new LockIdentifier.OnlineProviderApiId(name, provider, providerId);
    }

    return Unit.INSTANCE;
  }
}
