/*
 * Software revision string; a trailing d is stripped before comparing it with 1.2.
 */
package bike.donkey.lockkit

data class SwRevision (
    val entry: String
){
    val isBelowThreshold by lazy {
        entry.removeSuffix("d").toDoubleOrNull()?.let { it < 1.2 }.orFalseLegacy
    }
}
