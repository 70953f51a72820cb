/*
 * Defines a data-less class whose instances are interchangeable, as none holds fields.
 */
package bike.donkey.lockkit.results

class PrepareEndRentalSuccess
