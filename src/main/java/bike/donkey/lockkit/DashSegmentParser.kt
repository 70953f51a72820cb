/*
 * Takes the position-th dash-separated part of passKey, flags positions past the end, and exposes
 * key as unusedKey only at position 0.
 */
package bike.donkey.lockkit

class DashSegmentParser(lockName: String, key: String, passKey: String, position: Int) {
    val key: String = key
    val unusedKey: String? = if (position != 0) null else key
    val segment: String = passKey.split("-").getOrNull(position) ?: ""
    val isOutOfRange: Boolean = position > passKey.split("-").lastIndex
}
