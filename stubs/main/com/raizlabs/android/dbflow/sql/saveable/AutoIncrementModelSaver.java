// Stands in for DBFlow 4's AutoIncrementModelSaver (com.raizlabs.android.dbflow, not served by any registry).
// A model whose id is null or 0 is inserted without the id; SQLite's new row id is written back.
package com.raizlabs.android.dbflow.sql.saveable;

import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;

public class AutoIncrementModelSaver<T> extends ModelSaver<T> {
    @Override
    public long insert(T model) {
        ModelAdapter<T> adapter = getModelAdapter();
        Number id = adapter.getAutoIncrementingId(model);
        if (id != null && id.longValue() != 0) return super.insert(model);
        DatabaseStatement statement = getWrapper().compileStatement(adapter.getInsertStatementQuery());
        try {
            adapter.bindToInsertStatement(statement, model, 0);
            long rowId = statement.executeInsert();
            if (rowId > -1) adapter.updateAutoIncrement(model, rowId);
            return rowId;
        } finally {
            statement.close();
        }
    }
}
