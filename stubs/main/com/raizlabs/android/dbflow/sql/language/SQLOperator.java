// Stands in for DBFlow 4's SQLOperator (com.raizlabs.android.dbflow, not served by any registry).
// A piece of SQL: appends its text to sql and the values of its ? placeholders to args, in order.
package com.raizlabs.android.dbflow.sql.language;

import java.util.List;

public interface SQLOperator {
    void appendTo(StringBuilder sql, List<Object> args);
}
