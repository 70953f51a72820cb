/*
 * Gives subclasses a Koin component that resolves from the SDK's own DonkeyKoin container, and a
 * hook that sets that container up from a context and config.
 */
package bike.donkey.lockkit

import android.content.Context
import org.koin.core.Koin
import org.koin.core.component.KoinComponent

abstract class LockKitBase {
    /**
     * Koin component backed by the SDK's own Koin instance.
     */
    private class KoinHolder : KoinComponent {
        /**
         * Looked up on each call, so it reflects whatever DonkeyKoin holds at that moment.
         */
        override fun getKoin(): Koin = DonkeyKoin.getKoin().koin
    }
    protected val koinComponent: KoinComponent = KoinHolder()
    protected fun initialize(context: Context, config: DonkeyConfig) {
        DonkeyKoin.init(context, config)
    }
}
