/*
 * Holds one lock's stored key, pass key and position, and prints them as a multi-line block.
 */
package bike.donkey.lockkit

data class Ekey(
  val lockName: String,
  val key: String,
  val passKey: String,
  val position: Int
) {
  override fun toString(): String = """
  |Ekey [
  |  lockName: $lockName
  |  key: $key
  |  passKey: $passKey
  |  position: $position
  |]
  """.trimMargin()
}
