/*
 * Transacter-capable database handle that exposes the query objects for lock keys and for access
 * tokens.
 */
package bike.donkey.lockkit;

import app.cash.sqldelight.Transacter;

import org.jetbrains.annotations.NotNull;

public interface LockDatabase extends Transacter {
  @NotNull
  KeyQueries getLockQueries();

  @NotNull AccessTokenQueries getAccessTokenQueries();
}
