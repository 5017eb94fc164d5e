// Stands in for DBFlow 4's DatabaseDefinition (com.raizlabs.android.dbflow, not served by any registry).
// A subclass names the database, registers its ModelAdapters and maps its migrations by version.
package com.raizlabs.android.dbflow.config;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.raizlabs.android.dbflow.sql.migration.Migration;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.transaction.ITransaction;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public abstract class DatabaseDefinition {
    private final Map<Class<?>, ModelAdapter<?>> adapters = new LinkedHashMap<>();
    private final TreeMap<Integer, List<Migration>> migrations = new TreeMap<>();
    private SQLiteOpenHelper helper;
    private volatile DatabaseWrapper wrapper;

    public abstract Class<?> getAssociatedDatabaseClassFile();

    public abstract String getDatabaseName();

    public abstract int getDatabaseVersion();

    public String getDatabaseFileName() {
        return getDatabaseName() + ".db";
    }

    protected void addModelAdapter(ModelAdapter<?> adapter) {
        adapters.put(adapter.getModelClass(), adapter);
    }

    protected void addMigration(int version, Migration migration) {
        List<Migration> list = migrations.get(version);
        if (list == null) migrations.put(version, list = new ArrayList<>());
        list.add(migration);
    }

    @SuppressWarnings("unchecked")
    public <T> ModelAdapter<T> getModelAdapterForTable(Class<T> table) {
        return (ModelAdapter<T>) adapters.get(table);
    }

    /**
     * This stub throws unless FlowManager.init has opened the database, whereas DBFlow creates its
     * open helper lazily on first access.
     */
    public DatabaseWrapper getWritableDatabase() {
        if (wrapper == null) throw new IllegalStateException("Database " + getDatabaseName() + " is not open");
        return wrapper;
    }

    /** Runs the transaction synchronously on the calling thread, in one SQLite transaction. */
    public void executeTransaction(ITransaction transaction) {
        DatabaseWrapper db = getWritableDatabase();
        db.beginTransaction();
        try {
            transaction.execute(db);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    void open(Context context) {
        helper = new SQLiteOpenHelper(context, getDatabaseFileName(), null, getDatabaseVersion()) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                createTables(new DatabaseWrapper(db));
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                DatabaseWrapper w = new DatabaseWrapper(db);
                // Tables added in later versions are created first; migrations skip columns that exist.
                createTables(w);
                for (List<Migration> list : migrations.subMap(oldVersion, false, newVersion, true).values()) {
                    for (Migration m : list) {
                        m.onPreMigrate();
                        m.migrate(w);
                        m.onPostMigrate();
                    }
                }
            }
        };
        wrapper = new DatabaseWrapper(helper.getWritableDatabase());
    }

    void close() {
        if (helper != null) helper.close();
        helper = null;
        wrapper = null;
    }

    private void createTables(DatabaseWrapper db) {
        for (ModelAdapter<?> adapter : adapters.values()) db.execSQL(adapter.getCreationQuery());
    }
}
