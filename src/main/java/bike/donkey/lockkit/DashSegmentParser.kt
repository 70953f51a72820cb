package bike.donkey.lockkit

class DashSegmentParser(configuration: String, act: String, adSegment: String, staticSegment: Int) {
    val rootValue: String = act
    val rootAlias: String? = if (staticSegment != 0) null else act
    val segment: String = adSegment.split("-").getOrNull(staticSegment) ?: ""
    val isOutOfRange: Boolean = staticSegment > adSegment.split("-").lastIndex
}
