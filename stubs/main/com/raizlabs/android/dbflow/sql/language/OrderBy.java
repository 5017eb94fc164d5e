// Stands in for DBFlow 4's OrderBy (com.raizlabs.android.dbflow, not served by any registry).
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.sql.language.property.IProperty;

import java.util.List;

public class OrderBy implements SQLOperator {
    private final IProperty property;
    private final boolean ascending;

    public OrderBy(IProperty property, boolean ascending) {
        this.property = property;
        this.ascending = ascending;
    }

    @Override
    public void appendTo(StringBuilder sql, List<Object> args) {
        property.appendTo(sql, args);
        sql.append(ascending ? " ASC" : " DESC");
    }
}
