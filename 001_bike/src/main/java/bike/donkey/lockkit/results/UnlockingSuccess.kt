package bike.donkey.lockkit.results

@OptIn(ExperimentalJsExport::class)
@JsExport
@JsName("UnlockingSuccess")
expect class UnlockingSuccess
