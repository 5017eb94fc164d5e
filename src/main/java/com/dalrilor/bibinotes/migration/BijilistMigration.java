/*
 * Adds a TEXT column named typename to the Bijilist table through DBFlow's ALTER TABLE migration;
 * existing rows hold NULL in it.
 */
package com.dalrilor.bibinotes.migration;

import com.dalrilor.bibinotes.model.Bijilist;
import com.raizlabs.android.dbflow.sql.SQLiteType;
import com.raizlabs.android.dbflow.sql.migration.AlterTableMigration;

public class BijilistMigration extends AlterTableMigration<Bijilist> {
    public BijilistMigration(Class<Bijilist> table) {
        super(table);
    }
    @Override
    public void onPreMigrate() {
        addColumn(SQLiteType.TEXT, "typename");
    }
}
