/*
 * Koin factory lambda that resolves the AccessTokenStore from the scope and wraps it in a
 * KeyValueStoreWrapper; the parameters go unused.
 */
package bike.donkey.lockkit

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal class KoinServiceFactory : (Scope, ParametersHolder) -> KeyValueStoreWrapper {
    override fun invoke(scope: Scope, holder: ParametersHolder): KeyValueStoreWrapper {
        val store = scope.get<AccessTokenStore>()
        return KeyValueStoreWrapper(store)
    }
}
