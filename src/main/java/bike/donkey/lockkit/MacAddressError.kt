package bike.donkey.lockkit

data class MacAddressError(val message: String?) : LockState2.LockStateBase()
