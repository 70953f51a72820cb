/*
 * Marks a Realm library module that covers all its Realm model classes.
 */
package bike.donkey.lockkit.model.db

import io.realm.annotations.RealmModule

@RealmModule(
    library = true,
    allClasses = true
)
class DbLockKitModule
