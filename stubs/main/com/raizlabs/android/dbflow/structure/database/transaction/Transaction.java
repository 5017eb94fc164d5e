// Stands in for DBFlow 4's Transaction (com.raizlabs.android.dbflow, not served by any registry).
// Passed to the success and error callbacks of an async query.
package com.raizlabs.android.dbflow.structure.database.transaction;

public class Transaction {
    public interface Error {
        void onError(Transaction transaction, Throwable error);
    }

    public interface Success {
        void onSuccess(Transaction transaction);
    }
}
