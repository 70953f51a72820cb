/*
 * AccessTokenStore backed by the SQLDelight database, with each method delegating to
 * AccessTokenQueries. Saves replace rows under OR REPLACE, and writes notify listeners on the
 * AccessToken table.
 */
package bike.donkey.lockkit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DatabaseAccessTokenStore implements AccessTokenStore{
  private final AccessTokenQueries queries;


  public DatabaseAccessTokenStore(@NotNull final LockDatabase database){
    this.queries = database.getAccessTokenQueries();
  }

  @Override
  public void saveToken(@NotNull final String identifier,@NotNull final String token){
      queries.insertToken(identifier,token);
  }

  @Override
  @Nullable
  public String findToken(@NotNull final String identifier){
    // The mapper keeps only the token column. executeAsOneOrNull returns null when no row matches
    // and throws when more than one does.
    return queries.selectAccessToken(identifier,(rowIdentifier, accessToken) -> accessToken).executeAsOneOrNull();
  }

  @Override
  public void deleteToken(@NotNull final String identifier){
    queries.deleteToken(identifier);
  }
}
