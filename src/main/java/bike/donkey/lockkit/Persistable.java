/*
 * Marker interface with no members; LockSettings extends it.
 */
package bike.donkey.lockkit;

public interface Persistable {
}
