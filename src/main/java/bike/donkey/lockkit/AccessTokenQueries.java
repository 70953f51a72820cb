/*
 * Runs the SQL for the AccessToken table through a SQLDelight driver: selectAccessToken builds a
 * lazy query bound to one identifier, insertToken upserts an identifier and token, and deleteToken
 * removes rows by identifier. Both writes call notifyQueries after executing, and that emits the
 * table name "AccessToken". AccessTokenQuery registers its listeners under that same name, so
 * every live select is told to re-run after any write. Parameters bind at zero-based indexes in
 * placeholder order.
 */
package bike.donkey.lockkit;

import app.cash.sqldelight.Query;
import app.cash.sqldelight.TransacterImpl;
import app.cash.sqldelight.db.QueryResult;
import app.cash.sqldelight.db.SqlCursor;
import app.cash.sqldelight.db.SqlDriver;
import app.cash.sqldelight.db.SqlPreparedStatement;
import app.cash.sqldelight.driver.android.AndroidSqliteDriver;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import org.jetbrains.annotations.NotNull;

public final class AccessTokenQueries extends TransacterImpl {
  public AccessTokenQueries(@NotNull AndroidSqliteDriver driver) {
    super(driver);
  }

  @NotNull
  public final <T extends Object> Query<T> selectAccessToken(@NotNull String identifier,@NotNull Function2<? super String,? super String,? extends T> mapper) {
    // Columns are read by position in SELECT order: 0 is the identifier and 1 is the token. The
    // getClass calls throw NullPointerException on a null column before the mapper runs.
    return new AccessTokenQuery<>(identifier,(cursor) -> {
      String identifierValue = cursor.getString(0);
      identifierValue.getClass();
      String accessTokenValue = cursor.getString(1);
      accessTokenValue.getClass();
      return mapper.invoke(identifierValue, accessTokenValue);
    });
  }

  public final void insertToken(final @NotNull String identifier, final @NotNull String accessToken){
    // Under SQLite's OR REPLACE rule, a row that collides with a uniqueness constraint replaces
    // the existing row instead of failing.
    this.getDriver().execute(2122828672, "INSERT OR REPLACE INTO AccessToken (identifier, accessToken)\nVALUES (?, ?)", 2, (statement) -> {
      bindIdentifierAndToken(identifier, accessToken, statement);
      return Unit.INSTANCE;
    });
    // Without this notification, observers of selectAccessToken would keep showing rows from
    // before the write.
    this.notifyQueries(2122828672, AccessTokenQueries::notifyInsert);
  }

  public final void deleteToken(final @NotNull String identifier){
    // Deleting an identifier that has no row changes nothing, but listeners are still notified.
    this.getDriver().execute(1732037530, "DELETE FROM AccessToken WHERE identifier = ?", 1, (statement) -> {
      bindIdentifier(identifier, statement);
      return Unit.INSTANCE;
    });
    this.notifyQueries(1732037530, AccessTokenQueries::notifyDelete);
  }

  private static final Unit bindIdentifierAndToken(final String identifier, final String accessToken,final SqlPreparedStatement statement) {
    statement.bindString(0,identifier);
    statement.bindString(1,accessToken);
    return Unit.INSTANCE;
  }

  private static final Unit notifyInsert(final Function1 emit) {
    emit.invoke("AccessToken");
    return Unit.INSTANCE;
  }


  private static final Unit bindIdentifier(final String identifier,final SqlPreparedStatement statement) {
    statement.bindString(0, identifier);
    return Unit.INSTANCE;
  }

  private static final Unit notifyDelete(final  Function1 emit) {
    emit.invoke("AccessToken");
    return Unit.INSTANCE;
  }

  /**
   * Static accessor the inner query class uses to reach the outer instance's driver.
   */
  public static final SqlDriver driverOf(final AccessTokenQueries queries) {
    return queries.getDriver();
  }

  private final class AccessTokenQuery<T extends Object> extends Query<T> {
    private final String identifier;

    public AccessTokenQuery(@NotNull String identifier,@NotNull Function1<? super SqlCursor, ? extends T> mapper) {
      super(mapper);
      this.identifier = identifier;
    }

    /**
     * Listeners are keyed by table, not by identifier, so a write for any identifier notifies this
     * query.
     */
    public void addListener(@NotNull Listener listener) {
      driverOf(AccessTokenQueries.this).addListener(new String[]{"AccessToken"}, listener);
    }

    public void removeListener(@NotNull Listener listener) {
      driverOf(AccessTokenQueries.this).removeListener(new String[]{"AccessToken"}, listener);
    }

    @NotNull
    public <R extends Object> QueryResult<R> execute(@NotNull Function1< ? super SqlCursor, ? extends QueryResult<R>> mapper) {
      SqlDriver driver = driverOf(AccessTokenQueries.this);
      String sql = "SELECT AccessToken.identifier, AccessToken.accessToken FROM AccessToken WHERE ? = identifier";
      // Each execute runs the SELECT again, with the stored identifier bound at index 0 and the
      // caller's mapper applied to the cursor.
      return driver.executeQuery(2122819527, sql, mapper, 1, (statement) -> {
        bindQueryIdentifier(this, statement);
        return Unit.INSTANCE;
      });
    }

    @NotNull
    public String toString() {
      return "AccessToken.sq:get";
    }

    private static final Unit bindQueryIdentifier(final AccessTokenQueries.AccessTokenQuery query,final SqlPreparedStatement statement) {
      statement.bindString( 0,query.identifier);
      return Unit.INSTANCE;
    }
  }
}
