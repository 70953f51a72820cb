/*
 * Serves as the Realm mediator for a module whose only model class is EKey. It routes each generic
 * schema, instantiation, copy, insert, JSON and detach request either to the EKey proxy's static
 * helpers or to inline code, and rejects every other class with the missing-proxy exception.
 * Throughout, the column-info field a is the primary-key column, filled from c() on the object
 * cast to o4, while columns b, c and d take the values of b(), a() and d(). Wherever a proxy is
 * built for a known row, the shared object context is set first and cleared afterwards. The bulk
 * insert methods use a cache from source object to row key, so an object is written once per call.
 */
package io.realm;

import android.util.JsonReader;
import android.util.JsonToken;

import bike.donkey.lockkit.model.EKey;
import bike.donkey.lockkit.o4;

import io.realm.annotations.RealmModule;
import io.realm.internal.ColumnInfo;
import io.realm.internal.OsObject;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.RealmProxyMediator;
import io.realm.internal.Row;
import io.realm.internal.Table;
import io.realm.internal.UncheckedRow;
import io.realm.internal.objectstore.OsObjectBuilder;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

@RealmModule
class DbLockKitModuleMediator extends io.realm.internal.RealmProxyMediator {

    /**
     * Filled once when the class loads. The unmodifiable wrapper stops callers of getModelClasses
     * from adding or removing classes.
     */
    private static final Set<Class<? extends RealmModel>> MODEL_CLASSES;
    static {
        // Capacity one, because EKey is the single class in this module.
        Set<Class<? extends RealmModel>> modelClasses = new HashSet<>(1);
        modelClasses.add(EKey.class);
        MODEL_CLASSES = Collections.unmodifiableSet(modelClasses);
    }

    /**
     * A new map is built on each call, and the schema description comes from the proxy's static
     * e().
     */
    @Override
    public Map<Class<? extends RealmModel>, OsObjectSchemaInfo> getExpectedObjectSchemaInfoMap() {
        Map<Class<? extends RealmModel>, OsObjectSchemaInfo> infoMap = new HashMap<>(1);
        infoMap.put(EKey.class, bike_donkey_lockkit_model_EKeyRealmProxy.e());
        return infoMap;
    }

    @Override
    public ColumnInfo createColumnInfo(Class<? extends RealmModel> clazz, OsSchemaInfo schemaInfo) {
        checkClass(clazz);
        if (clazz.equals(EKey.class)) {
            // The column info is built from the given schema info, so the column keys it holds (a
            // to d) match that particular Realm file.
            return new bike_donkey_lockkit_model_EKeyRealmProxy.a(schemaInfo);
        }
        // Reached by any class that passes checkClass but is not EKey.
        throw getMissingProxyClassException(clazz);
    }

    @Override
    @SuppressWarnings("cast")
    public String getSimpleClassNameImpl(Class<? extends RealmModel> clazz) {
        checkClass(clazz);
        if (clazz.equals(EKey.class)) {
            // This name is the same string getClazzImpl accepts, so the two methods map EKey back
            // and forth.
            return "EKey";
        }
        throw getMissingProxyClassException(clazz);
    }

    @Override
    public Class<? extends RealmModel> getClazzImpl(String className) {
        checkClassName(className);
        if (className.equals("EKey")) {
            return EKey.class;
        }
        throw getMissingProxyClassException(className);
    }

    /**
     * isAssignableFrom is true for EKey and for its subclasses, such as the generated proxy. Any
     * other class gives false instead of the exception the other lookups throw.
     */
    @Override
    public boolean hasPrimaryKeyImpl(Class<? extends RealmModel> clazz) {
        return EKey.class.isAssignableFrom(clazz);
    }

    @Override
    public <E extends RealmModel> E newInstance(Class<E> clazz,
                                                Object baseRealm,
                                                Row row,
                                                ColumnInfo columnInfo,
                                                boolean acceptDefaultValue,
                                                List<String> excludeFields) {
        // The context is filled before the class check, so the finally block still clears it when
        // checkClass or the missing-proxy path throws.
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        try {
            objectContext.set((BaseRealm) baseRealm, row, columnInfo, acceptDefaultValue, excludeFields);
            checkClass(clazz);
            if (clazz.equals(EKey.class)) {
                //noinspection unchecked
                return (E) clazz.cast(new bike_donkey_lockkit_model_EKeyRealmProxy());
            }
            throw getMissingProxyClassException(clazz);
        } finally {
            // Clearing here means a later proxy construction cannot pick up this call's realm, row
            // or column info.
            objectContext.clear();
        }
    }

    @Override
    public Set<Class<? extends RealmModel>> getModelClasses() {
        return MODEL_CLASSES;
    }

    @Override
    public <E extends RealmModel> E copyOrUpdate(Realm realm, E obj, boolean update, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        // A managed object is an instance of a proxy subclass, so its superclass gives the model
        // class. An unmanaged object is used as it is.
        Class<?> clazz = (obj instanceof RealmObjectProxy) ? obj.getClass().getSuperclass() : obj.getClass();

        if (clazz.equals(EKey.class)) {
            bike_donkey_lockkit_model_EKeyRealmProxy.a columnInfo = (bike_donkey_lockkit_model_EKeyRealmProxy.a) realm.getSchema().getColumnInfo(EKey.class);
            final EKey realmObjectSource = (EKey) obj;
            // This block applies only to a live, unfrozen managed object attached to a Realm. That
            // Realm must be on the same thread as the target, or the call throws.
            if (realmObjectSource instanceof RealmObjectProxy
                    && !RealmObject.isFrozen(realmObjectSource)
                    && ((RealmObjectProxy) realmObjectSource).realmGet$proxyState().getRealm$realm() != null) {
                final BaseRealm realm$realm = ((RealmObjectProxy) realmObjectSource).realmGet$proxyState().getRealm$realm();
                if (realm$realm.threadId != realm.threadId) {
                    throw new IllegalArgumentException("Objects which belong to Realm instances in other" +
                        " threads cannot be copied into this Realm instance.");
                }
                // The same file path means the object is already stored in this Realm, so it is
                // returned without a copy. A different path falls through and is copied.
                if (realm$realm.getPath().equals(realm.getPath())) {
                    return obj;
                }
            }
            bike_donkey_lockkit_model_EKeyRealmProxy realmObjectCopy;
            boolean canUpdate = update;
            BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
            // The cache maps source objects to proxies made earlier in the same operation, so an
            // object met twice gets one row instead of two.
            RealmObjectProxy cachedRealmObject = cache.get(obj);
            if (cachedRealmObject != null) {
                return (E) cachedRealmObject;
            } else {
                // In update mode the existing row is found by primary key. A null key is searched
                // with findFirstNull, because findFirstString takes a non-null value.
                if (canUpdate) {
                    Table table = realm.getTable(EKey.class);
                    long pkColumnIndex = columnInfo.a;
                    String value = ((o4) realmObjectSource).c();
                    long rowIndex = Table.NO_MATCH;
                    if (value == null) {
                        rowIndex = table.findFirstNull(pkColumnIndex);
                    } else {
                        rowIndex = table.findFirstString(pkColumnIndex, value);
                    }
                    // If a row matches, a proxy is bound to it and cached. If none matches,
                    // canUpdate drops to false and the object is created as new below.
                    if (rowIndex != Table.NO_MATCH) {
                        try {
                            objectContext.set(realm, table.getUncheckedRow(rowIndex), columnInfo, false, Collections.<String>emptyList());
                            realmObjectCopy = new bike_donkey_lockkit_model_EKeyRealmProxy();
                            cache.put(obj, realmObjectCopy);
                        } finally {
                            objectContext.clear();
                        }
                    } else {
                        canUpdate = false;
                        realmObjectCopy = null;
                    }
                } else {
                    realmObjectCopy = null;
                }
                // Example: update is true and row 5 already holds key "X". realmObjectCopy is then
                // bound to row 5, the builder writes all four columns onto that row, and that same
                // proxy is returned.
                if (canUpdate) {
                    Table table = realm.getTable(EKey.class);
                    OsObjectBuilder builder = new OsObjectBuilder(table, flags);
                    builder.addString(columnInfo.a, ((o4) realmObjectSource).c());
                    builder.addString(columnInfo.b, ((o4) realmObjectSource).b());
                    builder.addString(columnInfo.c, ((o4) realmObjectSource).a());
                    builder.addInteger(columnInfo.d, ((o4) realmObjectSource).d());
                    builder.updateExistingTopLevelObject();
                    return (E) realmObjectCopy;
                } else {
                    RealmObjectProxy existingObject = cache.get(realmObjectSource);
                    if (existingObject != null) {
                        return (E) existingObject;
                    } else {
                        // Creation path: all four values, including the primary key, go into a new
                        // top-level object, and a proxy is bound to the returned row.
                        Table table = realm.getTable(EKey.class);
                        OsObjectBuilder builder = new OsObjectBuilder(table, flags);
                        builder.addString(columnInfo.a, ((o4) realmObjectSource).c());
                        builder.addString(columnInfo.b, ((o4) realmObjectSource).b());
                        builder.addString(columnInfo.c, ((o4) realmObjectSource).a());
                        builder.addInteger(columnInfo.d, ((o4) realmObjectSource).d());
                        UncheckedRow row = builder.createNewObject();
                        // The column info is fetched again from the schema here, not reused from
                        // the local, but it comes from the same getColumnInfo(EKey.class) lookup.
                        objectContext.set(realm, row, realm.getSchema().getColumnInfo(EKey.class), false, Collections.<String>emptyList());
                        realmObjectCopy = new bike_donkey_lockkit_model_EKeyRealmProxy();
                        objectContext.clear();
                        // Caching the new proxy lets any later reference to the same source object
                        // within this operation return this copy.
                        cache.put(realmObjectSource, (RealmObjectProxy) realmObjectCopy);
                        return (E) realmObjectCopy;
                    }
                }
            }
        }
        else {
            throw getMissingProxyClassException(clazz);
        }
    }

    @Override
    public long insert(Realm realm, RealmModel object, Map<RealmModel, Long> cache) {
        // Uses the same superclass rule as copyOrUpdate to find the model class of a managed
        // proxy.
        Class<?> clazz = (object instanceof RealmObjectProxy) ? object.getClass().getSuperclass() : object.getClass();

        if (clazz.equals(EKey.class)) {
            // The proxy's static a(...) does the single-object insert and records the object's row
            // key in the cache.
            return bike_donkey_lockkit_model_EKeyRealmProxy.a(realm, (EKey) object, cache);
        }
        throw getMissingProxyClassException(clazz);
    }

    @Override
    public void insert(Realm realm, Collection<? extends RealmModel> objects) {
        Iterator<? extends RealmModel> iterator = objects.iterator();
        RealmModel object;
        // The cache is sized to the collection. An empty collection skips the if block, so nothing
        // is written.
        Map<RealmModel, Long> cache = new HashMap<>(objects.size());
        if (iterator.hasNext()) {
            // The class of the first object is assumed for all objects in the collection.
            object = iterator.next();
            Class<? extends RealmModel> clazz = (object instanceof RealmObjectProxy)
            ? (Class<? extends RealmModel>) object.getClass().getSuperclass() : object.getClass();
            if (clazz.equals(EKey.class)) {
                // The first object goes through the proxy's single-object helper, which also adds
                // it to the cache. The loop below handles the rest inline through the native table
                // pointer.
                bike_donkey_lockkit_model_EKeyRealmProxy.a((Realm) realm, (EKey) object, cache);
                // A one-element collection ends here, before any table or column lookup.
                if (!iterator.hasNext()) { return; }
                Table table = realm.getTable(EKey.class);
                final long tableNativePtr = table.getNativePtr();
                final bike_donkey_lockkit_model_EKeyRealmProxy.a columnInfo = (bike_donkey_lockkit_model_EKeyRealmProxy.a) realm.getSchema().getColumnInfo(EKey.class);
                long pkColumnIndex = columnInfo.a;
                do {
                    object = iterator.next();
                    // Objects already in the cache are skipped. These include an object repeated
                    // in the collection and the first object handled above.
                    if (!cache.containsKey(object)) {
                        long rowIndex = Table.NO_MATCH;
                        // A live managed object from a Realm at this same path is not rewritten.
                        // Its existing object key is cached and the loop moves on.
                        if ((object instanceof RealmObjectProxy) && !RealmObject.isFrozen(object)
                                && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm() != null
                                && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                            cache.put(object, ((RealmObjectProxy) object).realmGet$proxyState().getRow$realm().getObjectKey());
                            continue;
                        }
                        String realmGet$lockDeviceName = ((o4) object).c();
                        // A null primary key must be located with the null-specific search,
                        // because the string search needs a value.
                        if (realmGet$lockDeviceName == null) {
                            rowIndex = Table.nativeFindFirstNull(tableNativePtr, pkColumnIndex);
                        } else {
                            rowIndex = Table.nativeFindFirstString(tableNativePtr, pkColumnIndex, realmGet$lockDeviceName);
                        }
                        // Plain insert never overwrites. If a row with the same key exists, the
                        // duplicate-key exception is thrown. Example: two unmanaged objects both
                        // with c() "X" create a row for the first, and the second finds that row
                        // and throws.
                        if (rowIndex == Table.NO_MATCH) {
                            rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, realmGet$lockDeviceName);
                        } else {
                            Table.throwDuplicatePrimaryKeyException(realmGet$lockDeviceName);
                        }
                        cache.put(object, rowIndex);
                        String realmGet$keys = ((o4) object).b();
                        // Null strings are not written, so that column of the newly created row
                        // keeps whatever value the row was created with.
                        if (realmGet$keys != null) {
                            Table.nativeSetString(tableNativePtr, columnInfo.b, rowIndex, realmGet$keys, false);
                        }
                        String realmGet$commands = ((o4) object).a();
                        if (realmGet$commands != null) {
                            Table.nativeSetString(tableNativePtr, columnInfo.c, rowIndex, realmGet$commands, false);
                        }
                        // The value of d() is stored as a long on every new row, with no null
                        // check, since it is a primitive.
                        Table.nativeSetLong(tableNativePtr, columnInfo.d, rowIndex, ((o4) object).d(), false);
                    }
                } while (iterator.hasNext());
            } else {
                throw getMissingProxyClassException(clazz);
            }
        }
    }

    @Override
    public long insertOrUpdate(Realm realm, RealmModel obj, Map<RealmModel, Long> cache) {
        Class<?> clazz = (obj instanceof RealmObjectProxy) ? obj.getClass().getSuperclass() : obj.getClass();

        if (clazz.equals(EKey.class)) {
            // The proxy's static b(...) does the single-object insert-or-update and records the
            // row key in the cache.
            return bike_donkey_lockkit_model_EKeyRealmProxy.b(realm, (EKey) obj, cache);
        }
        throw getMissingProxyClassException(clazz);
    }

    @Override
    public void insertOrUpdate(Realm realm, Collection<? extends RealmModel> objects) {
        Iterator<? extends RealmModel> iterator = objects.iterator();
        RealmModel object;
        // Same traversal as the bulk insert: the cache holds row keys, and an empty collection
        // writes nothing.
        Map<RealmModel, Long> cache = new HashMap<>(objects.size());
        if (iterator.hasNext()) {
            // The class of the first object is assumed for all objects in the collection.
            object = iterator.next();
            Class<? extends RealmModel> clazz = (object instanceof RealmObjectProxy)
            ? (Class<? extends RealmModel>) object.getClass().getSuperclass() : object.getClass();
            if (clazz.equals(EKey.class)) {
                // As in insert, the first object goes through the proxy helper and the loop
                // handles the rest inline.
                bike_donkey_lockkit_model_EKeyRealmProxy.b((Realm) realm, (EKey) object, cache);
                if (!iterator.hasNext()) { return; }
                Table table = realm.getTable(EKey.class);
                final long tableNativePtr = table.getNativePtr();
                final bike_donkey_lockkit_model_EKeyRealmProxy.a columnInfo = (bike_donkey_lockkit_model_EKeyRealmProxy.a) realm.getSchema().getColumnInfo(EKey.class);
                long pkColumnIndex = columnInfo.a;
                do {
                    object = iterator.next();
                    if (!cache.containsKey(object)) {
                        long rowIndex = Table.NO_MATCH;
                        if ((object instanceof RealmObjectProxy) && !RealmObject.isFrozen(object)
                                && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm() != null
                                && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                            // A managed object of this Realm is left as it is, and its object key
                            // is cached.
                            cache.put(object, ((RealmObjectProxy)object).realmGet$proxyState().getRow$realm().getObjectKey());
                            continue;
                        }
                        String realmGet$lockDeviceName = ((o4) object).c();
                        if (realmGet$lockDeviceName == null) {
                            rowIndex = Table.nativeFindFirstNull(tableNativePtr, pkColumnIndex);
                        } else {
                            rowIndex = Table.nativeFindFirstString(tableNativePtr, pkColumnIndex, realmGet$lockDeviceName);
                        }
                        // Unlike insert, a matching row is reused and overwritten. A new row is
                        // created only when the key is absent.
                        if (rowIndex == Table.NO_MATCH) {
                            rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, realmGet$lockDeviceName);
                        }
                        cache.put(object, rowIndex);
                        String realmGet$keys = ((o4) object).b();
                        if (realmGet$keys != null) {
                            Table.nativeSetString(tableNativePtr, columnInfo.b, rowIndex, realmGet$keys, false);
                        } else {
                            Table.nativeSetNull(tableNativePtr, columnInfo.b, rowIndex, false);
                        }
                        String realmGet$commands = ((o4) object).a();
                        if (realmGet$commands != null) {
                            Table.nativeSetString(tableNativePtr, columnInfo.c, rowIndex, realmGet$commands, false);
                        } else {
                            Table.nativeSetNull(tableNativePtr, columnInfo.c, rowIndex, false);
                        }
                        // Column d is always overwritten with d(), the same as in insert.
                        Table.nativeSetLong(tableNativePtr, columnInfo.d, rowIndex, ((o4) object).d(), false);
                    }
                } while (iterator.hasNext());
            } else {
                throw getMissingProxyClassException(clazz);
            }
        }
    }

    @Override
    @SuppressWarnings("cast")
    public <E extends RealmModel> E createOrUpdateUsingJsonObject(Class<E> clazz,
                                                                  Realm realm,
                                                                  JSONObject json,
                                                                  boolean update)
        throws JSONException {
        checkClass(clazz);
        if (clazz.equals(EKey.class)) {
            final List<String> excludeFields = Collections.<String>emptyList();
            bike_donkey_lockkit_model_EKeyRealmProxy obj = null;
            // With update set, the method first looks for a row whose primary key equals the JSON
            // "lockDeviceName" value.
            if (update) {
                Table table = realm.getTable(EKey.class);
                long pkColumnIndex = ((bike_donkey_lockkit_model_EKeyRealmProxy.a) realm.getSchema().getColumnInfo(EKey.class)).a;
                long rowIndex = Table.NO_MATCH;
                // org.json's isNull is also true when the key is missing. So in update mode, JSON
                // without "lockDeviceName" looks for the row whose key is null, and if that row
                // exists, it is updated.
                if (json.isNull("lockDeviceName")) {
                    rowIndex = table.findFirstNull(pkColumnIndex);
                } else {
                    rowIndex = table.findFirstString(pkColumnIndex, json.getString("lockDeviceName"));
                }
                // A match binds a proxy to that row. The context is set just around the
                // construction and cleared in finally.
                if (rowIndex != Table.NO_MATCH) {
                    final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
                    try {
                        objectContext.set(realm, table.getUncheckedRow(rowIndex), realm.getSchema().getColumnInfo(EKey.class), false, Collections.<String> emptyList());
                        obj = new bike_donkey_lockkit_model_EKeyRealmProxy();
                    } finally {
                        objectContext.clear();
                    }
                }
            }
            // With no existing row, or with update false, "lockDeviceName" must be present. A JSON
            // null value creates an object whose primary key is null.
            if (obj == null) {
                if (!json.has("lockDeviceName")) {
                    throw new IllegalArgumentException("JSON object doesn't have the primary key field 'lockDeviceName'.");
                }
                if (json.isNull("lockDeviceName")) {
                    obj = (bike_donkey_lockkit_model_EKeyRealmProxy) realm.createObjectInternal(EKey.class, null, true, excludeFields);
                } else {
                    obj = (bike_donkey_lockkit_model_EKeyRealmProxy) realm.createObjectInternal(EKey.class, json.getString("lockDeviceName"), true, excludeFields);
                }
            }
            // A field missing from the JSON leaves the object unchanged. An explicit JSON null
            // sets it to null: for "keys" through b(null), and for "commands" through a(null).
            if (json.has("keys")) {
                if (json.isNull("keys")) {
                    obj.b(null);
                } else {
                    obj.b((String) json.getString("keys"));
                }
            }
            if (json.has("commands")) {
                if (json.isNull("commands")) {
                    obj.a(null);
                } else {
                    obj.a((String) json.getString("commands"));
                }
            }
            // "position" is non-nullable, so a JSON null throws. A present number is passed
            // through the int overload a(int), which is different from a(String) used for
            // "commands".
            if (json.has("position")) {
                if (json.isNull("position")) {
                    throw new IllegalArgumentException("Trying to set non-nullable field 'position' to null.");
                } else {
                    obj.a((int) json.getInt("position"));
                }
            }
            return (E) clazz.cast(obj);
        }
        else {
            throw getMissingProxyClassException(clazz);
        }
    }

    @Override
    @SuppressWarnings("cast")
    public <E extends RealmModel> E createUsingJsonStream(Class<E> clazz, Realm realm, JsonReader reader)
        throws IOException {
        checkClass(clazz);
        if (clazz.equals(EKey.class)) {

            // The flag is set whenever the "lockDeviceName" name appears, even with a null value.
            // So a null key is accepted, but an absent one is not.
            boolean jsonHasPrimaryKey = false;
            // An unmanaged EKey is filled from the stream and then stored with
            // copyToRealmOrUpdate. A row with the same key is therefore overwritten, never
            // duplicated.
            final EKey obj = new EKey();
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if (name.equals("lockDeviceName")) {
                    if (reader.peek() != JsonToken.NULL) {
                        obj.c((String) reader.nextString());
                    } else {
                        // skipValue consumes the JSON null token before the field is set. Without
                        // it, the reader would still be on the value when the next name is read.
                        reader.skipValue();
                        obj.c((String) null);
                    }
                    jsonHasPrimaryKey = true;
                } else if (name.equals("keys")) {
                    if (reader.peek() != JsonToken.NULL) {
                        obj.b((String) reader.nextString());
                    } else {
                        reader.skipValue();
                        obj.b((String) null);
                    }
                } else if (name.equals("commands")) {
                    if (reader.peek() != JsonToken.NULL) {
                        obj.a((String) reader.nextString());
                    } else {
                        reader.skipValue();
                        obj.a((String) null);
                    }
                } else if (name.equals("position")) {
                    if (reader.peek() != JsonToken.NULL) {
                        obj.a((int) reader.nextInt());
                    } else {
                        // The null is consumed before throwing, but the whole parse stops here
                        // with an IllegalArgumentException.
                        reader.skipValue();
                        throw new IllegalArgumentException("Trying to set non-nullable field 'position' to null.");
                    }
                } else {
                    // Names this model does not know are skipped, so extra JSON fields are
                    // ignored.
                    reader.skipValue();
                }
            }
            reader.endObject();

            // The primary-key check is made only after the whole object has been read. A missing
            // key throws, and the Realm is left untouched.
            if (jsonHasPrimaryKey) {
                return (E) clazz.cast(realm.copyToRealmOrUpdate(obj));
            } else {
                throw new IllegalArgumentException("JSON object doesn't have the primary key field 'lockDeviceName'.");
            }
        }
        else {
            throw getMissingProxyClassException(clazz);
        }
    }

    @Override
    public <E extends RealmModel> E createDetachedCopy(E realmObject, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
        // The superclass is taken without checking for a proxy, so the input is expected to be a
        // managed proxy instance. An unmanaged EKey would give a different class and reach the
        // missing-proxy exception.
        Class<?> clazz = realmObject.getClass().getSuperclass();

        if (clazz.equals(EKey.class)) {
            final EKey source = (EKey) realmObject;
            // This object is the top of the detached graph, so its depth is zero.
            final int currentDepth = 0;
            EKey unmanagedObject;
            // A negative maxDepth gives null instead of a copy.
            if (maxDepth >= currentDepth) {
                RealmObjectProxy.CacheData<RealmModel> cachedObject = cache.get(source);
                // On the first visit, a new unmanaged EKey is cached at depth 0 before its fields
                // are copied.
                if (cachedObject == null) {
                    unmanagedObject = new EKey();
                    cache.put(source, new RealmObjectProxy.CacheData<RealmModel>(currentDepth, unmanagedObject));
                } else {
                    // Already detached at the same or a shallower depth
                    if (cachedObject.minDepth <= currentDepth) {
                        return (E) clazz.cast(cachedObject.object);
                    }
                    // The entry was cached at a deeper level, so its object is reused, its depth
                    // is lowered to 0, and its fields are copied again. Example: minDepth 2 is
                    // greater than 0, so the method falls through, sets minDepth to 0 and recopies
                    // the fields.
                    unmanagedObject = (EKey) cachedObject.object;
                    cachedObject.minDepth = currentDepth;
                }
                ((o4) unmanagedObject).c(((o4) source).c());
                ((o4) unmanagedObject).b(((o4) source).b());
                ((o4) unmanagedObject).a(((o4) source).a());
                ((o4) unmanagedObject).a(((o4) source).d());
            } else {
                // Only reached when maxDepth is below zero.
                unmanagedObject = null;
            }
            return (E) clazz.cast(unmanagedObject);
        }
        else {
            throw getMissingProxyClassException(clazz);
        }
    }

    @Override
    public <E extends RealmModel> boolean isEmbedded(Class<E> clazz) {
        // EKey is a top-level class with a primary key, not an embedded one.
        if (clazz.equals(EKey.class)) {
            return false;
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Every input throws: EKey gives the not-embedded exception, and any other class gives the
     * missing-proxy exception.
     */
    public <E extends RealmModel> void updateEmbeddedObject(Realm realm, E unmanagedObject, E managedObject, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        Class<?> superClass = managedObject.getClass().getSuperclass();
        if (superClass.equals(EKey.class)) {
            throw getNotEmbeddedClassException("bike.donkey.lockkit.model.EKey");
        } else {
            throw getMissingProxyClassException(superClass);
        }
    }

    /**
     * A constant true, returned whatever the input Realm or module.
     */
    @Override
    public boolean transformerApplied() {
        return true;
    }
}
