/*
 * Adds an INTEGER column named type to the Biji table through DBFlow's ALTER TABLE migration; rows
 * already present hold NULL in it.
 */
package com.dalrilor.bibinotes.migration;

import com.dalrilor.bibinotes.model.Biji;
import com.raizlabs.android.dbflow.sql.SQLiteType;
import com.raizlabs.android.dbflow.sql.migration.AlterTableMigration;

/**
 * 数据迁移回调
 * onPreMigrate--在migration前的回调
 */
public class BijiMigration1 extends AlterTableMigration<Biji> {

    public BijiMigration1(Class<Biji> table) {
        super(table);
    }

    @Override
    public void onPreMigrate() {
        addColumn(SQLiteType.INTEGER, "type");
    }
}
