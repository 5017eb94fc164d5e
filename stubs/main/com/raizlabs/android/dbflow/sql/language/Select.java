// Stands in for DBFlow 4's Select / Delete start of a query (com.raizlabs.android.dbflow, not served by any registry).
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.sql.language.property.IProperty;

public class Select {
    private final int kind;
    private final IProperty[] properties;

    Select(int kind, IProperty[] properties) {
        this.kind = kind;
        this.properties = properties;
    }

    public <T> Where<T> from(Class<T> table) {
        return new Where<>(table, kind, properties);
    }
}
