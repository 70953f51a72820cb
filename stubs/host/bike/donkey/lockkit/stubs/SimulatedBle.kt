// Host side of "the SDK's Bluetooth is a simulated one": a Koin module that hands the SDK a
// SimulatedBleClient in place of RxBleClient.create(context). Add it to LockkitModules.modules
// before DonkeyLockKit.initializeSdk (DonkeyKoin allows overrides).
package bike.donkey.lockkit.stubs

import com.polidea.rxandroidble2.RxBleClient
import org.koin.core.module.Module
import org.koin.dsl.module

object SimulatedBle {
    @JvmStatic
    fun koinModule(client: RxBleClient): Module = module { single<RxBleClient> { client } }
}
