// Stands in for DBFlow 4's Update (com.raizlabs.android.dbflow, not served by any registry).
package com.raizlabs.android.dbflow.sql.language;

public class Update<T> {
    private final Class<T> table;

    Update(Class<T> table) {
        this.table = table;
    }

    /** Each operator (e.g. column.eq(value)) becomes one "column = ?" of the SET list. */
    public Where<T> set(SQLOperator... assignments) {
        return new Where<>(table, Where.UPDATE, assignments);
    }
}
