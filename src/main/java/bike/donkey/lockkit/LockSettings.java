/*
 * Persistable lock settings made of a timestamp and a nullable token, each with a getter and a
 * setter.
 */
package bike.donkey.lockkit;

import org.jetbrains.annotations.Nullable;

public interface LockSettings extends Persistable {
    long getTimestamp();

    @Nullable
    String getToken();

    void setTimestamp(long timestamp);

    void setToken(@Nullable String token);
}
