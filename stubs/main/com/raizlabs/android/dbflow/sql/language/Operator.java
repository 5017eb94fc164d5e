// Stands in for DBFlow 4's Operator (com.raizlabs.android.dbflow, not served by any registry).
// "column op ?" with the value bound, or "column op other" when the value is an IProperty.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.sql.language.property.IProperty;

import java.util.List;

public class Operator<T> implements SQLOperator {
    private final IProperty column;
    private final String operation;
    private final Object value;

    public Operator(IProperty column, String operation, Object value) {
        this.column = column;
        this.operation = operation;
        this.value = value;
    }

    @Override
    public void appendTo(StringBuilder sql, List<Object> args) {
        column.appendTo(sql, args);
        sql.append(' ').append(operation).append(' ');
        if (value instanceof IProperty) {
            ((IProperty) value).appendTo(sql, args);
        } else {
            sql.append('?');
            args.add(value);
        }
    }
}
