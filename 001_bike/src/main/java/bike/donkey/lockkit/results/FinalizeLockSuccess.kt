package bike.donkey.lockkit.results

@OptIn(ExperimentalJsExport::class)
@JsExport
@JsName("FinalizeLockSuccess")
expect class FinalizeLockSuccess
