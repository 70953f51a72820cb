/*
 * Declares no methods, so it only marks implementing session classes by type.
 */
package bike.donkey.lockkit;

public interface LockSession {

}
