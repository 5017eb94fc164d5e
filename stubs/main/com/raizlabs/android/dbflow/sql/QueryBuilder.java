// Stands in for DBFlow 4's QueryBuilder (com.raizlabs.android.dbflow, not served by any registry).
package com.raizlabs.android.dbflow.sql;

public class QueryBuilder {
    /** Wraps a name in backticks unless it already is: "id" and "`id`" both give "`id`". */
    public static String quoteIfNeeded(String name) {
        if (name == null || (name.length() > 1 && name.startsWith("`") && name.endsWith("`"))) return name;
        return "`" + name + "`";
    }

    public static String stripQuotes(String name) {
        if (name != null && name.length() > 1 && name.startsWith("`") && name.endsWith("`")) {
            return name.substring(1, name.length() - 1);
        }
        return name;
    }
}
