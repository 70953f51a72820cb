package bike.donkey.lockkit.results

@OptIn(ExperimentalJsExport::class)
@JsExport
@JsName("PrepareEndRentalSuccess")
expect class PrepareEndRentalSuccess
