// Stands in for DBFlow 4's DatabaseWrapper (com.raizlabs.android.dbflow, not served by any registry).
// Wraps an android SQLiteDatabase; queries bind their values with their own types.
package com.raizlabs.android.dbflow.structure.database;

import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteProgram;

import java.util.List;

public class DatabaseWrapper {
    private final SQLiteDatabase database;

    public DatabaseWrapper(SQLiteDatabase database) {
        this.database = database;
    }

    public void execSQL(String sql) {
        database.execSQL(sql);
    }

    public DatabaseStatement compileStatement(String sql) {
        return new DatabaseStatement(database.compileStatement(sql));
    }

    public FlowCursor rawQuery(String sql, final List<Object> args) {
        return new FlowCursor(database.rawQueryWithFactory((db, driver, editTable, query) -> {
            for (int i = 0; i < args.size(); i++) bind(query, i + 1, args.get(i));
            return new SQLiteCursor(driver, editTable, query);
        }, sql, null, null));
    }

    public void beginTransaction() {
        database.beginTransaction();
    }

    public void setTransactionSuccessful() {
        database.setTransactionSuccessful();
    }

    public void endTransaction() {
        database.endTransaction();
    }

    /** Booleans as 1/0, whole numbers as INTEGER, other numbers as REAL, the rest as TEXT. */
    static void bind(SQLiteProgram program, int index, Object value) {
        if (value == null) program.bindNull(index);
        else if (value instanceof Boolean) program.bindLong(index, (Boolean) value ? 1 : 0);
        else if (value instanceof Double || value instanceof Float) program.bindDouble(index, ((Number) value).doubleValue());
        else if (value instanceof Number) program.bindLong(index, ((Number) value).longValue());
        else if (value instanceof byte[]) program.bindBlob(index, (byte[]) value);
        else program.bindString(index, value.toString());
    }
}
