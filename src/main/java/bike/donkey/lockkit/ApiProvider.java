/*
 * Supplies an API object on request; implementations may return null.
 */
package bike.donkey.lockkit;

import org.jetbrains.annotations.Nullable;

public interface ApiProvider {
    @Nullable
    Object getApi();
}
