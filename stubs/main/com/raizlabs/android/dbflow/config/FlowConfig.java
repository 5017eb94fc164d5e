// Stands in for DBFlow 4's FlowConfig (com.raizlabs.android.dbflow, not served by any registry).
package com.raizlabs.android.dbflow.config;

import android.content.Context;

public final class FlowConfig {
    private final Context context;

    private FlowConfig(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public static class Builder {
        private final Context context;

        public Builder(Context context) {
            // DBFlow's builder keeps getApplicationContext() alone; here a null result falls back.
            Context app = context.getApplicationContext();
            this.context = app != null ? app : context;
        }

        public FlowConfig build() {
            return new FlowConfig(context);
        }
    }
}
