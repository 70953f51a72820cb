/*
 * Holds a latitude and longitude as one value with data-class equality.
 */
package bike.donkey.lockkit

data class Coordinates(val latitude: Double, val longitude: Double)
