/*
 * Adds a TEXT column named lastpageno to the Biji table; DBFlow runs the ALTER TABLE that
 * addColumn queues in onPreMigrate.
 */
package com.dalrilor.bibinotes.migration;

import com.dalrilor.bibinotes.model.Biji;
import com.raizlabs.android.dbflow.sql.SQLiteType;
import com.raizlabs.android.dbflow.sql.migration.AlterTableMigration;

public class BijiMigration extends AlterTableMigration<Biji> {
    public BijiMigration(Class<Biji> table) {
        super(table);
    }
    @Override
    public void onPreMigrate() {
        addColumn(SQLiteType.TEXT, "lastpageno");
    }
}
