// Stands in for DBFlow 4's Property (com.raizlabs.android.dbflow, not served by any registry).
// A column (or an expression of columns and bound values) with the operators the app uses.
package com.raizlabs.android.dbflow.sql.language.property;

import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.Operator;
import com.raizlabs.android.dbflow.sql.language.OrderBy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Property<T> implements IProperty {
    private final String sql;
    private final List<Object> args;

    public Property(Class<?> table, String columnName) {
        // The table argument is dropped here, while DBFlow's Property keeps it and returns it from
        // getTable().
        this(QueryBuilder.quoteIfNeeded(columnName), Collections.emptyList());
    }

    /** An SQL expression whose ? placeholders take args in order. */
    public Property(String sql, List<Object> args) {
        this.sql = sql;
        this.args = args;
    }

    @Override
    public void appendTo(StringBuilder out, List<Object> outArgs) {
        // Values go to SQLite as ? placeholders through outArgs; DBFlow writes them into the SQL
        // text as escaped literals.
        out.append(sql);
        outArgs.addAll(args);
    }

    public Operator<T> eq(T value) {
        return new Operator<>(this, "=", value);
    }

    public Operator<T> like(String value) {
        return new Operator<>(this, "LIKE", value);
    }

    public Operator<T> lessThanOrEq(T value) {
        return new Operator<>(this, "<=", value);
    }

    public Operator<T> greaterThanOrEq(T value) {
        return new Operator<>(this, ">=", value);
    }

    public Operator<T> greaterThanOrEq(IProperty property) {
        return new Operator<>(this, ">=", property);
    }

    public Operator<T> greaterThan(IProperty property) {
        return new Operator<>(this, ">", property);
    }

    public Property<T> plus(IProperty property) {
        StringBuilder s = new StringBuilder(sql).append(" + ");
        List<Object> a = new ArrayList<>(args);
        property.appendTo(s, a);
        return new Property<>(s.toString(), a);
    }

    public Property<T> distinct() {
        return new Property<>("DISTINCT " + sql, args);
    }

    public OrderBy desc() {
        return new OrderBy(this, false);
    }
}
