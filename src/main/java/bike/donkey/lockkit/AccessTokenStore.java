/*
 * Contract for saving, looking up and deleting access tokens keyed by an identifier; findToken may
 * return null when nothing is stored.
 */
package bike.donkey.lockkit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface AccessTokenStore extends Persistable{
  void saveToken(@NotNull String identifier,@NotNull String token);

  @Nullable String findToken(@NotNull String identifier);

  void deleteToken(@NotNull String identifier);
}
