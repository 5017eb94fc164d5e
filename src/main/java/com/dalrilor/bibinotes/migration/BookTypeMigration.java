/*
 * Adds an INTEGER column named type to the BookType table through DBFlow's ALTER TABLE migration;
 * existing rows hold NULL in it.
 */
package com.dalrilor.bibinotes.migration;

import com.dalrilor.bibinotes.model.BookType;
import com.raizlabs.android.dbflow.sql.SQLiteType;
import com.raizlabs.android.dbflow.sql.migration.AlterTableMigration;

public class BookTypeMigration extends AlterTableMigration<BookType> {
    public BookTypeMigration(Class<BookType> table) {
        super(table);
    }
    @Override
    public void onPreMigrate() {
        addColumn(SQLiteType.INTEGER, "type");
    }
}
