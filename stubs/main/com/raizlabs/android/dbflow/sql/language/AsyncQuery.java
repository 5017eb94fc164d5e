// Stands in for DBFlow 4's async query (com.raizlabs.android.dbflow, not served by any registry).
// The query runs on one background thread; result, success and error are delivered on the main thread.
package com.raizlabs.android.dbflow.sql.language;

import android.os.Handler;
import android.os.Looper;

import com.raizlabs.android.dbflow.structure.database.transaction.QueryTransaction;
import com.raizlabs.android.dbflow.structure.database.transaction.Transaction;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncQuery<T> {
    private static final ExecutorService QUEUE = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "DBFlow Transaction Queue");
        t.setDaemon(true);
        return t;
    });

    private final Where<T> query;
    private QueryTransaction.QueryResultListCallback<T> listCallback;
    private Transaction.Error error;
    private Transaction.Success success;

    AsyncQuery(Where<T> query) {
        this.query = query;
    }

    public AsyncQuery<T> queryListResultCallback(QueryTransaction.QueryResultListCallback<T> callback) {
        this.listCallback = callback;
        return this;
    }

    public AsyncQuery<T> error(Transaction.Error error) {
        this.error = error;
        return this;
    }

    public AsyncQuery<T> success(Transaction.Success success) {
        this.success = success;
        return this;
    }

    public void execute() {
        final Handler main = new Handler(Looper.getMainLooper());
        final QueryTransaction transaction = new QueryTransaction();
        QUEUE.execute(() -> {
            final List<T> result;
            try {
                result = query.queryList();
            } catch (final Throwable e) {
                main.post(() -> {
                    // A failed query with no error callback is dropped silently here, and success
                    // never runs, whereas DBFlow rethrows such a failure as a RuntimeException.
                    if (error != null) error.onError(transaction, e);
                });
                return;
            }
            main.post(() -> {
                if (listCallback != null) listCallback.onListQueryResult(transaction, result);
                if (success != null) success.onSuccess(transaction);
            });
        });
    }
}
