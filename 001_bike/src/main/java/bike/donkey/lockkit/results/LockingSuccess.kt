package bike.donkey.lockkit.results

@OptIn(ExperimentalJsExport::class)
@JsExport
@JsName("LockingSuccess")
expect class LockingSuccess
