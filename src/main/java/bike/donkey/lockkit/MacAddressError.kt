/*
 * A LinkaState lock state that carries an optional error message.
 */
package bike.donkey.lockkit

data class MacAddressError(val message: String?) : LinkaState.LockStateBase()
