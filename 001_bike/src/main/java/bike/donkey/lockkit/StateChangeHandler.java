package bike.donkey.lockkit;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class StateChangeHandler implements Function1 {

  StateChangeHandler(LockController controller) {
  }

  @Override
  public Object invoke(Object p1) {
    LockDevice device = (LockDevice)p1;
    device.getClass();
    LockIdentifier identifier;
    int ordinal = BleScanKt.detectDeviceType(device).ordinal();
    if (ordinal != 4) {
      if (ordinal != 5) {
        identifier = new LockIdentifier.LockName(device.getName());
      } else {
        identifier = new LockIdentifier.OnlineProviderId(device.getName(), LockDevice.LockLinkProtocolValues.LINKA.getValue(), device.getProviderId());
      }
    } else {
      String name = device.getName();
      String provider = LockDevice.LockLinkProtocolValues.COMODULE.getValue();
      LockDevice.ComoduleData data = device.getComoduleData();
      String providerId = data != null ? data.getDeviceId() : null;
      identifier = new LockIdentifier.OnlineProviderId(name, provider, providerId);
    }

    return Unit.INSTANCE;
  }
}
