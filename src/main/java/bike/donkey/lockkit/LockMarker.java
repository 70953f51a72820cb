package bike.donkey.lockkit;

/**
 * Marker interface with no members; it tags a type but adds no behavior.
 */
public interface LockMarker {
}
