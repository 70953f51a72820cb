/*
 * Holds the process-wide Koin container for the lock kit. The container starts with only the
 * config module and no Android context. init closes it and builds a new one with the context, the
 * full module list and a single binding for the given DonkeyConfig. Callers should fetch the
 * container through getKoin after init, because an instance obtained earlier has been closed.
 */
package bike.donkey.lockkit

import android.content.Context
import org.koin.android.ext.koin.androidContext
import org.koin.android.ext.koin.androidLogger
import org.koin.core.KoinApplication
import org.koin.core.logger.Level
import org.koin.dsl.koinApplication
import org.koin.dsl.module

object DonkeyKoin {
    var version = 0

    private var koinApplication: KoinApplication = koinApplication { initKoin(this) }

    private fun initKoin(application: KoinApplication) {
        val modules = listOf(LockkitModules.configModule)
        application.androidLogger(Level.NONE)
        application.modules(modules)
    }

    private fun initKoinWithContext(
        context: Context,
        config: DonkeyConfig,
        application: KoinApplication
    ) {
        application.androidContext(context)
        val modules = LockkitModules.modules
            .apply {
                // Overriding is enabled so the config definition added below does not fail when
                // another module already defines the same type.
                application.allowOverride(true)
                add(
                    module {
                        single { config }
                    }
                )
            }
        application.androidLogger(Level.NONE)
        application.modules(modules)
    }

    fun getKoin(): KoinApplication {
        return koinApplication
    }

    fun init(context: Context, config: DonkeyConfig) {
        // The previous container is closed before its replacement is built, so its instances are
        // released rather than left alongside the new ones.
        koinApplication.close()
        koinApplication = koinApplication {
            initKoinWithContext(
                context,
                config,
                this
            )
        }
    }
}
