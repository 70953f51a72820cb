package bike.donkey.lockkit.results

@OptIn(ExperimentalJsExport::class)
@JsExport
@JsName("InitLockSuccess")
expect class InitLockSuccess
