// Stands in for DBFlow 4's QueryTransaction (com.raizlabs.android.dbflow, not served by any registry).
package com.raizlabs.android.dbflow.structure.database.transaction;

import java.util.List;

public class QueryTransaction extends Transaction {
    public interface QueryResultListCallback<T> {
        void onListQueryResult(QueryTransaction transaction, List<T> tResult);
    }
}
