package bike.donkey.lockkit.results

@OptIn(ExperimentalJsExport::class)
@JsExport
@JsName("InitSdkSuccess")
expect class InitSdkSuccess
