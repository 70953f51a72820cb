/*
 * Exposes the ekey queries as a transacter; the companion supplies the schema and builds an
 * instance from a given SQL driver.
 */
package bike.donkey.lockkit

import com.squareup.sqldelight.Transacter
import com.squareup.sqldelight.db.SqlDriver

public interface Database : Transacter {
  public val ekeyQueries: EkeyQueries

  public companion object {
    public val Schema: SqlDriver.Schema
      get() = Database::class.schema

    public operator fun invoke(driver: SqlDriver): Database = Database::class.newInstance(driver)
  }
}
