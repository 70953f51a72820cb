/*
 * Declares no members, so it carries no constants and no state.
 */
package bike.donkey.lockkit;

public final class BleConstants {
}
