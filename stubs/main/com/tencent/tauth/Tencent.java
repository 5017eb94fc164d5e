// Stand-in for com.tencent.tauth.Tencent (QQ open SDK, not served by any registry): shares nothing.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/** Without the QQ SDK no share can happen; every share call reports onError to its listener on the main thread. */
public class Tencent {
    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context, String authorities) {
        return new Tencent(appId);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        notShared(listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        notShared(listener);
    }

    private void notShared(final IUiListener listener) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onError(new UiError(-1, "QQ SDK not available", "app " + appId + ": nothing was shared"));
            }
        });
    }
}
