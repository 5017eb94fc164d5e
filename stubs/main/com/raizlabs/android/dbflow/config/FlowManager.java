// Stands in for DBFlow 4's FlowManager (com.raizlabs.android.dbflow, not served by any registry).
// The app supplies its DatabaseDefinition (what DBFlow's annotation processor would generate) as
// the class named by DEFINITION_CLASS, with a public no-argument constructor.
package com.raizlabs.android.dbflow.config;

import com.raizlabs.android.dbflow.structure.ModelAdapter;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class FlowManager {
    public static final String DEFINITION_CLASS = "com.dalrilor.bibinotes.db.AppDatabaseDefinition";

    private static final List<DatabaseDefinition> databases = new CopyOnWriteArrayList<>();

    private FlowManager() {
    }

    /** Opens every database (creating or upgrading it). Calling it again closes and reopens them. */
    public static synchronized void init(FlowConfig config) {
        destroy();
        DatabaseDefinition definition;
        try {
            definition = (DatabaseDefinition) Class.forName(DEFINITION_CLASS).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("No database definition " + DEFINITION_CLASS, e);
        }
        databases.add(definition);
        definition.open(config.getContext());
    }

    public static synchronized void destroy() {
        for (DatabaseDefinition d : databases) d.close();
        databases.clear();
    }

    public static DatabaseDefinition getDatabase(Class<?> databaseClass) {
        for (DatabaseDefinition d : databases) {
            if (d.getAssociatedDatabaseClassFile() == databaseClass) return d;
        }
        throw new IllegalStateException("Database " + databaseClass.getName() + " not found. Did FlowManager.init run?");
    }

    public static DatabaseDefinition getDatabaseForTable(Class<?> table) {
        for (DatabaseDefinition d : databases) {
            if (d.getModelAdapterForTable(table) != null) return d;
        }
        throw new IllegalStateException("Model " + table.getName() + " is in no database. Did FlowManager.init run?");
    }

    public static <T> ModelAdapter<T> getModelAdapter(Class<T> table) {
        return getDatabaseForTable(table).getModelAdapterForTable(table);
    }
}
