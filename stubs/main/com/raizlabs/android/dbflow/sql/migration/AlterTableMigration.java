// Stands in for DBFlow 4's AlterTableMigration (com.raizlabs.android.dbflow, not served by any registry).
// Subclasses call addColumn in onPreMigrate; migrate adds each column the table does not have yet.
package com.raizlabs.android.dbflow.sql.migration;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.SQLiteType;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Unlike DBFlow's class, this stub has no renameFrom or addForeignKeyColumn, so migrate can only
 * add plain typed columns, never rename the table.
 */
public class AlterTableMigration<T> implements Migration {
    private final Class<T> table;
    private final List<String> columns = new ArrayList<>();

    public AlterTableMigration(Class<T> table) {
        this.table = table;
    }

    public AlterTableMigration<T> addColumn(SQLiteType type, String columnName) {
        columns.add(QueryBuilder.quoteIfNeeded(columnName) + " " + type.name());
        return this;
    }

    @Override
    public void onPreMigrate() {
    }

    @Override
    public void migrate(DatabaseWrapper database) {
        String tableName = FlowManager.getModelAdapter(table).getTableName();
        FlowCursor cursor = database.rawQuery("SELECT * FROM " + tableName + " LIMIT 0", Collections.emptyList());
        try {
            for (String column : columns) {
                String name = column.substring(0, column.lastIndexOf(' '));
                if (cursor.getColumnIndex(QueryBuilder.stripQuotes(name)) == -1) {
                    database.execSQL("ALTER TABLE " + tableName + " ADD COLUMN " + column);
                }
            }
        } finally {
            cursor.close();
        }
    }

    @Override
    public void onPostMigrate() {
        columns.clear();
    }
}
