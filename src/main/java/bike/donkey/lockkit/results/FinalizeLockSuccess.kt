/*
 * Declares an empty class with no fields, so only its type carries meaning.
 */
package bike.donkey.lockkit.results

class FinalizeLockSuccess
