/*
 * Adds a TEXT column named bijiid to the Ocr table, queued by addColumn and applied when DBFlow
 * runs this ALTER TABLE migration.
 */
package com.dalrilor.bibinotes.migration;

import com.dalrilor.bibinotes.model.Ocr;
import com.raizlabs.android.dbflow.sql.SQLiteType;
import com.raizlabs.android.dbflow.sql.migration.AlterTableMigration;

/**
 * 数据迁移回调
 * onPreMigrate--在migration前的回调
 */
public class OcrMigration extends AlterTableMigration<Ocr> {

    public OcrMigration(Class<Ocr> table) {
        super(table);
    }

    @Override
    public void onPreMigrate() {
        addColumn(SQLiteType.TEXT, "bijiid");
    }
}
