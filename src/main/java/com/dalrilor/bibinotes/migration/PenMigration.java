/*
 * Adds the TEXT columns updatetime and connecttime to the Pen table, queued in onPreMigrate and
 * applied together when DBFlow runs this migration.
 */
package com.dalrilor.bibinotes.migration;

import com.dalrilor.bibinotes.model.Pen;
import com.raizlabs.android.dbflow.sql.SQLiteType;
import com.raizlabs.android.dbflow.sql.migration.AlterTableMigration;

public class PenMigration extends AlterTableMigration<Pen> {
    public PenMigration(Class<Pen> table) {
        super(table);
    }
    @Override
    public void onPreMigrate() {
        addColumn(SQLiteType.TEXT, "updatetime");
        addColumn(SQLiteType.TEXT, "connecttime");
    }
}
