/*
 * Adds an INTEGER column named pagestatus to the BijiPage table through DBFlow's ALTER TABLE
 * migration; existing rows hold NULL in it.
 */
package com.dalrilor.bibinotes.migration;

import com.dalrilor.bibinotes.model.BijiPage;
import com.raizlabs.android.dbflow.sql.SQLiteType;
import com.raizlabs.android.dbflow.sql.migration.AlterTableMigration;

public class BijiPageMigration3 extends AlterTableMigration<BijiPage> {
    public BijiPageMigration3(Class<BijiPage> table) {
        super(table);
    }
    @Override
    public void onPreMigrate() {
        addColumn(SQLiteType.INTEGER, "pagestatus");
    }
}
