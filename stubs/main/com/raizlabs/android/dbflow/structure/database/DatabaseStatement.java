// Stands in for DBFlow 4's DatabaseStatement (com.raizlabs.android.dbflow, not served by any registry).
package com.raizlabs.android.dbflow.structure.database;

import android.database.sqlite.SQLiteStatement;

/**
 * A class over SQLiteStatement here, whereas DBFlow's DatabaseStatement is an interface.
 */
public class DatabaseStatement {
    private final SQLiteStatement statement;

    public DatabaseStatement(SQLiteStatement statement) {
        this.statement = statement;
    }

    public void bindLong(int index, long value) {
        statement.bindLong(index, value);
    }

    public void bindStringOrNull(int index, String value) {
        bind(index, value);
    }

    public void bind(int index, Object value) {
        DatabaseWrapper.bind(statement, index, value);
    }

    public long executeInsert() {
        return statement.executeInsert();
    }

    public long executeUpdateDelete() {
        return statement.executeUpdateDelete();
    }

    public long simpleQueryForLong() {
        return statement.simpleQueryForLong();
    }

    public void close() {
        statement.close();
    }
}
