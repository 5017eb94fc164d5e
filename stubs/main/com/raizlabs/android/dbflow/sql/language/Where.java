// Stands in for DBFlow 4's From / Where query chain (com.raizlabs.android.dbflow, not served by any registry).
// Builds SELECT / SELECT COUNT / UPDATE / DELETE with every value as a bound parameter, and runs it.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

import java.util.ArrayList;
import java.util.List;

public class Where<T> {
    static final int SELECT = 0, COUNT = 1, UPDATE = 2, DELETE = 3;

    private final Class<T> table;
    private final int kind;
    private final SQLOperator[] parts;
    private final OperatorGroup conditions = OperatorGroup.clause();
    private final List<IProperty> groups = new ArrayList<>();
    private final List<OrderBy> orders = new ArrayList<>();
    private int limit = -1;
    private int offset = -1;

    Where(Class<T> table, int kind, SQLOperator[] parts) {
        this.table = table;
        this.kind = kind;
        this.parts = parts;
    }

    public Where<T> where(SQLOperator... operators) {
        for (SQLOperator o : operators) conditions.and(o);
        return this;
    }

    public Where<T> and(SQLOperator operator) {
        conditions.and(operator);
        return this;
    }

    public Where<T> or(SQLOperator operator) {
        conditions.or(operator);
        return this;
    }

    public Where<T> orderBy(IProperty property, boolean ascending) {
        return orderBy(new OrderBy(property, ascending));
    }

    public Where<T> orderBy(OrderBy orderBy) {
        orders.add(orderBy);
        return this;
    }

    public Where<T> groupBy(IProperty... properties) {
        for (IProperty p : properties) groups.add(p);
        return this;
    }

    public Where<T> limit(int limit) {
        this.limit = limit;
        return this;
    }

    public Where<T> offset(int offset) {
        this.offset = offset;
        return this;
    }

    private ModelAdapter<T> adapter() {
        return FlowManager.getModelAdapter(table);
    }

    private DatabaseWrapper wrapper() {
        return FlowManager.getDatabaseForTable(table).getWritableDatabase();
    }

    private static void join(StringBuilder sql, List<Object> args, List<? extends SQLOperator> items) {
        for (int i = 0; i < items.size(); i++) {
            if (i > 0) sql.append(", ");
            items.get(i).appendTo(sql, args);
        }
    }

    /** The SQL text; args receives the parameter values in placeholder order. */
    public String getQuery(List<Object> args) {
        StringBuilder sql = new StringBuilder();
        String tableName = adapter().getTableName();
        List<SQLOperator> list = java.util.Arrays.asList(parts);
        if (kind == UPDATE) {
            sql.append("UPDATE ").append(tableName).append(" SET ");
            join(sql, args, list);
        } else if (kind == DELETE) {
            sql.append("DELETE FROM ").append(tableName);
        } else {
            sql.append(kind == COUNT ? "SELECT COUNT(" : "SELECT ");
            if (parts.length == 0) sql.append('*');
            else join(sql, args, list);
            sql.append(kind == COUNT ? ") FROM " : " FROM ").append(tableName);
        }
        if (!conditions.isEmpty()) {
            sql.append(" WHERE ");
            conditions.appendTo(sql, args);
        }
        if (!groups.isEmpty()) {
            sql.append(" GROUP BY ");
            join(sql, args, groups);
        }
        if (!orders.isEmpty()) {
            sql.append(" ORDER BY ");
            join(sql, args, orders);
        }
        // With only an offset set, this stub still writes LIMIT and binds -1, which SQLite reads
        // as no limit and requires before OFFSET; DBFlow appends OFFSET with no LIMIT.
        if (limit >= 0 || offset >= 0) {
            sql.append(" LIMIT ?");
            args.add(limit >= 0 ? limit : -1);
        }
        if (offset >= 0) {
            sql.append(" OFFSET ?");
            args.add(offset);
        }
        return sql.toString();
    }

    public List<T> queryList() {
        List<Object> args = new ArrayList<>();
        String sql = getQuery(args);
        ModelAdapter<T> adapter = adapter();
        List<T> result = new ArrayList<>();
        FlowCursor cursor = wrapper().rawQuery(sql, args);
        try {
            while (cursor.moveToNext()) {
                T model = adapter.newInstance();
                adapter.loadFromCursor(cursor, model);
                result.add(model);
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    /** The first row, or null when none matches. */
    public T querySingle() {
        if (limit < 0) limit = 1;
        List<T> list = queryList();
        return list.isEmpty() ? null : list.get(0);
    }

    public long count() {
        return count(wrapper());
    }

    private long count(DatabaseWrapper db) {
        List<Object> args = new ArrayList<>();
        String sql = getQuery(args);
        // A query that is not a count is wrapped in SELECT COUNT(*), so count() gives the number
        // of rows; DBFlow runs the query as written and returns the first column of the first row.
        if (kind != COUNT) sql = "SELECT COUNT(*) FROM (" + sql + ")";
        DatabaseStatement statement = db.compileStatement(sql);
        try {
            for (int i = 0; i < args.size(); i++) statement.bind(i + 1, args.get(i));
            return statement.simpleQueryForLong();
        } finally {
            statement.close();
        }
    }

    public boolean hasData(DatabaseWrapper databaseWrapper) {
        return count(databaseWrapper) > 0;
    }

    /** Runs an UPDATE or DELETE (or any statement) and returns the number of rows changed. */
    public long execute() {
        List<Object> args = new ArrayList<>();
        DatabaseStatement statement = wrapper().compileStatement(getQuery(args));
        try {
            for (int i = 0; i < args.size(); i++) statement.bind(i + 1, args.get(i));
            return statement.executeUpdateDelete();
        } finally {
            statement.close();
        }
    }

    public AsyncQuery<T> async() {
        return new AsyncQuery<>(this);
    }
}
