// Stands in for DBFlow 4's SQLite query entry point (com.raizlabs.android.dbflow, not served by any registry).
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.sql.language.property.IProperty;

public class SQLite {
    /** SELECT * or SELECT the given columns. */
    public static Select select(IProperty... properties) {
        return new Select(Where.SELECT, properties);
    }

    /** SELECT COUNT(*) or SELECT COUNT(the given columns). */
    public static Select selectCountOf(IProperty... properties) {
        return new Select(Where.COUNT, properties);
    }

    public static <T> Update<T> update(Class<T> table) {
        return new Update<>(table);
    }

    public static Select delete() {
        return new Select(Where.DELETE, new IProperty[0]);
    }

    public static <T> Where<T> delete(Class<T> table) {
        return new Where<>(table, Where.DELETE, new SQLOperator[0]);
    }
}
