/*
 * Wires an SQLDelight database over an Android SQLite driver. The class hands out one shared
 * AccessTokenQueries and one KeyQueries, both built on the same driver, so TransacterImpl
 * transactions cover both. The nested Schema creates the AccessToken and Ekey tables for a fresh
 * database at version 2. On upgrade from version 1 or below it adds the AccessToken table, running
 * AfterVersion callbacks in ascending order.
 */
package bike.donkey.lockkit

import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.AfterVersion
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlSchema
import app.cash.sqldelight.driver.android.AndroidSqliteDriver

internal class LockDatabaseImpl(
    driver: AndroidSqliteDriver,
    positionAdapter: PositionAdapter
) : TransacterImpl(driver), LockDatabase {
    private val accessTokenQueries: AccessTokenQueries = AccessTokenQueries(driver)

    override fun getAccessTokenQueries(): AccessTokenQueries = accessTokenQueries

    /**
     * Only the key queries receive positionAdapter; the access-token queries are built from the
     * driver alone.
     */
    private val ekeyQueries: KeyQueries = KeyQueries(driver, positionAdapter)

    override fun getLockQueries(): KeyQueries = ekeyQueries

    public object Schema : SqlSchema<QueryResult.Value<Unit>> {
        override val version: Long
            get() = 2

        override fun create(driver: SqlDriver): QueryResult.Value<Unit> {
            driver.execute(
                null, """
                CREATE TABLE AccessToken (
                identifier TEXT PRIMARY KEY,
                accessToken TEXT NOT NULL
                )
            """.trimIndent(), 0
            )
            driver.execute(
                null, """
                CREATE TABLE Ekey (
                lockName TEXT PRIMARY KEY,
                key TEXT NOT NULL,
                passKey TEXT NOT NULL,
                position INTEGER NOT NULL DEFAULT 0
                )
            """.trimIndent(), 0
            )
            return QueryResult.Unit
        }

        override fun migrate(
            driver: SqlDriver,
            oldVersion: Long,
            newVersion: Long,
            vararg callbacks: AfterVersion
        ): QueryResult.Value<Unit> {
            var lastVersion = oldVersion
            // Keeps callbacks whose afterVersion lies from oldVersion through newVersion - 1, in
            // ascending order. For example, with old 1, new 2 and a callback at 1, AccessToken is
            // created first, then the callback runs, then lastVersion becomes 2.
            callbacks.filter { it.afterVersion in oldVersion..(newVersion - 1) }
                .sortedBy { it.afterVersion }
                .forEach { callback ->
                    // Version 2 added the AccessToken table
                    if (lastVersion <= 1 && callback.afterVersion + 1 > 1) {
                        driver.execute(
                            null, """
                            CREATE TABLE AccessToken (
                            identifier TEXT PRIMARY KEY,
                            accessToken TEXT NOT NULL
                            )
                        """.trimIndent(), 0
                        )
                    }
                    callback.block(driver)
                    // Advancing lastVersion stops a later callback, or the check below, from
                    // creating the table again.
                    lastVersion = callback.afterVersion + 1
                }
            // Covers versions no callback reached: with old 1, new 2 and no callbacks, lastVersion
            // stays 1, so the table is created here.
            if (lastVersion < newVersion) {
                // Version 2 added the AccessToken table
                if (lastVersion <= 1 && newVersion > 1) {
                    driver.execute(
                        null, """
                        CREATE TABLE AccessToken (
                        identifier TEXT PRIMARY KEY,
                        accessToken TEXT NOT NULL
                        )
                    """.trimIndent(), 0
                    )
                }
            }
            return QueryResult.Unit
        }
    }
}
