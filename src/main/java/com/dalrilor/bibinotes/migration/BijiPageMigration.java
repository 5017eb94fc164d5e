/*
 * Adds three TEXT columns, md5, url and dpi, to the BijiPage table, each queued by addColumn and
 * applied in that order when DBFlow runs the ALTER TABLE migration.
 */
package com.dalrilor.bibinotes.migration;

import com.dalrilor.bibinotes.model.BijiPage;
import com.raizlabs.android.dbflow.sql.SQLiteType;
import com.raizlabs.android.dbflow.sql.migration.AlterTableMigration;

/**
 * 数据迁移回调
 * onPreMigrate--在migration前的回调
 */
public class BijiPageMigration extends AlterTableMigration<BijiPage> {

    public BijiPageMigration(Class<BijiPage> table) {
        super(table);
    }

    @Override
    public void onPreMigrate() {
        addColumn(SQLiteType.TEXT, "md5");
        addColumn(SQLiteType.TEXT, "url");
        addColumn(SQLiteType.TEXT, "dpi");
    }
}
