/*
 * Room database named "Linka.db" with Linka as its only entity at schema version 13, reached
 * through linkaDao on a lazily built, process-wide singleton.
 */
package com.pritazo.linkaapikit.module.model;

import android.content.Context;
import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

@Database(entities = Linka.class, version = 13, exportSchema = false)
public abstract class LinkaRoomDatabase extends RoomDatabase {

    public abstract LinkaDao linkaDao();

    /**
     * Both migrations run no SQL, so upgrades from version 11 or 12 to 13 keep existing rows. With
     * no migration path for a version, Room would throw on open.
     */
    static final Migration MIGRATION_12_13 = new Migration(12, 13) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {

        }
    };

    static final Migration MIGRATION_11_13 = new Migration(11, 13) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {

        }
    };

    private static volatile LinkaRoomDatabase INSTANCE;

    /**
     * Double-checked locking on the volatile INSTANCE means only the first caller builds the
     * database. The application context is used so no Activity is held. allowMainThreadQueries
     * lets DAO calls run on the UI thread without Room's thread check throwing.
     */
    public static LinkaRoomDatabase getDatabase(final Context context) {
        if (INSTANCE == null) {
            synchronized (LinkaRoomDatabase.class) {
                if (INSTANCE == null) {
                    INSTANCE = Room.databaseBuilder(context.getApplicationContext(),
                            LinkaRoomDatabase.class, "Linka.db")
                            .addMigrations(MIGRATION_12_13, MIGRATION_11_13)
                            .allowMainThreadQueries()
                            .addCallback(new Callback() {
                                @Override
                                public void onCreate(@NonNull SupportSQLiteDatabase db) {
                                    super.onCreate(db);

                                    new DatabasePopulateTask(INSTANCE).execute();
                                }
                            })
                            .build();
                }
            }
        }
        return INSTANCE;
    }

    private static class DatabasePopulateTask extends AsyncTask<Void, Void, Void> {

        public DatabasePopulateTask(LinkaRoomDatabase instance) {

        }

        @Override
        protected Void doInBackground(final Void... params) {
            return null;
        }

    }
}
