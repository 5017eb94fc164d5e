/*
 * Adds a TEXT column named bgfileurl to the BijiPage table through the ALTER TABLE statement that
 * addColumn queues for DBFlow.
 */
package com.dalrilor.bibinotes.migration;

import com.dalrilor.bibinotes.model.BijiPage;
import com.raizlabs.android.dbflow.sql.SQLiteType;
import com.raizlabs.android.dbflow.sql.migration.AlterTableMigration;

public class BijiPageMigration1 extends AlterTableMigration<BijiPage> {
    public BijiPageMigration1(Class<BijiPage> table) {
        super(table);
    }
    @Override
    public void onPreMigrate() {
        addColumn(SQLiteType.TEXT, "bgfileurl");
    }
}
