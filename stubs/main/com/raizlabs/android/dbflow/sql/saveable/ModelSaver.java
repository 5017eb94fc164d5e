// Stands in for DBFlow 4's ModelSaver (com.raizlabs.android.dbflow, not served by any registry).
// Writes one model through its ModelAdapter's statement queries and binders.
package com.raizlabs.android.dbflow.sql.saveable;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

public class ModelSaver<T> {
    private ModelAdapter<T> modelAdapter;

    public void setModelAdapter(ModelAdapter<T> modelAdapter) {
        this.modelAdapter = modelAdapter;
    }

    public ModelAdapter<T> getModelAdapter() {
        return modelAdapter;
    }

    protected DatabaseWrapper getWrapper() {
        return FlowManager.getDatabaseForTable(modelAdapter.getModelClass()).getWritableDatabase();
    }

    /** Updates the row when it exists, otherwise inserts it. */
    public boolean save(T model) {
        if (modelAdapter.exists(model, getWrapper()) && update(model)) return true;
        return insert(model) > -1;
    }

    /** Inserts with every column including the primary key; returns the row id or -1. */
    public long insert(T model) {
        DatabaseStatement statement = getWrapper().compileStatement(modelAdapter.getCompiledStatementQuery());
        try {
            modelAdapter.bindToStatement(statement, model);
            return statement.executeInsert();
        } finally {
            statement.close();
        }
    }

    public boolean update(T model) {
        DatabaseStatement statement = getWrapper().compileStatement(modelAdapter.getUpdateStatementQuery());
        try {
            modelAdapter.bindToUpdateStatement(statement, model);
            return statement.executeUpdateDelete() != 0;
        } finally {
            statement.close();
        }
    }

    /** Deletes the row; the model's auto-increment id goes back to 0 so a later save inserts. */
    public boolean delete(T model) {
        DatabaseStatement statement = getWrapper().compileStatement(modelAdapter.getDeleteStatementQuery());
        try {
            modelAdapter.bindToDeleteStatement(statement, model);
            boolean deleted = statement.executeUpdateDelete() != 0;
            if (deleted && modelAdapter.getAutoIncrementingColumnName() != null) {
                modelAdapter.updateAutoIncrement(model, 0);
            }
            return deleted;
        } finally {
            statement.close();
        }
    }
}
