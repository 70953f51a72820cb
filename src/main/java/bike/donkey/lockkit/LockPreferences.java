/*
 * Adds no methods beyond those inherited from Persistable; it tags preference stores by type.
 */
package bike.donkey.lockkit;

public interface LockPreferences extends Persistable {

}
