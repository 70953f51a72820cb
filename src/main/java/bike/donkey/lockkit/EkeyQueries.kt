/*
 * Declares the ekey queries, keyed by lock name: reads map rows through a caller's mapper or into
 * Ekey, while put omits position and migrate sets it.
 */
package bike.donkey.lockkit

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.Transacter

public interface EkeyQueries : Transacter {
  public fun <T : Any> get(name: String, mapper: (
    lockName: String,
    ekey: String,
    pass: String,
    position: Int
  ) -> T): Query<T>

  public fun get(name: String): Query<Ekey>

  public fun put(
    name: String,
    key: String,
    passKey: String
  )

  public fun migrate(
    name: String,
    key: String,
    passKey: String,
    position: Int
  )

  public fun updatePosition(name: String)

  public fun delete(name: String)
}
