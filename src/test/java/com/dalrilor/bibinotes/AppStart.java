/*
 * Launches the app the way a launcher would and saves a screenshot of each step. It points the
 * app's API URLs at a local backend and registers the Bluetooth service's binder. Then it drives
 * the splash screen, the consent dialog and the main screen's tabs, calling idle between steps so
 * that background work and posted tasks finish before shot draws the window. The other tests also
 * call bindServices before they build any activity.
 */
package com.dalrilor.bibinotes;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import com.dalrilor.bibinotes.httputil.PostRequestUtil;
import com.dalrilor.bibinotes.service.BluetoothLEService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import localbackend.LocalBackend;

/**
 * The host's part only: starts the app as a phone's launcher would (the manifest's launcher activity),
 * with the local backend in place of the maker's, accepts the consent dialog, opens each tab of the
 * main screen and writes a PNG of every screen it reaches to target/screens/.
 * Run: mvn -B -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        LocalBackend backend = LocalBackend.start(0);
        // Both static base URLs are set before any activity exists, so every request the screens
        // make goes to the local backend.
        PostRequestUtil.api_url = backend.baseUrl();
        PostRequestUtil.api_url2 = backend.baseUrl();
        try {
            Context context = RuntimeEnvironment.getApplication();
            // Registered before launch so that the screens' bindService calls receive this binder.
            bindServices(context);
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            Activity splash = start(launch);
            shot(splash.getWindow().getDecorView(), "1-splash");
            // The dialog may be absent or hidden, so it is checked before its screenshot and
            // click.
            Dialog consent = ShadowDialog.getLatestDialog();
            if (consent != null && consent.isShowing()) {
                shot(consent.getWindow().getDecorView(), "2-consent");
                consent.findViewById(R.id.dialog_common_positive).performClick();
            }
            // Advances the main looper by 3.5 s so that delayed tasks falling due in that time
            // run. The activity the splash started is then read from its shadow.
            idle(3500);
            Activity main = start(shadowOf(splash).getNextStartedActivity());
            idle(0);
            shot(main.getWindow().getDecorView(), "3-main-pens");
            // Screenshot names come from each tab id's resource entry name.
            for (int tab : new int[]{R.id.tab_biji, R.id.tab_mine}) {
                main.findViewById(tab).performClick();
                idle(0);
                shot(main.getWindow().getDecorView(), "4-main-" + main.getResources().getResourceEntryName(tab));
            }
        } finally {
            // The backend is stopped even when a step throws.
            backend.stop();
        }
    }

    /** Android creates a bound service and hands its binder to the client; Robolectric leaves that to the host. */
    public static BluetoothLEService bindServices(Context context) {
        // setupService creates the service and runs its onCreate. The binder returned by onBind is
        // then registered under the service's component name.
        BluetoothLEService service = Robolectric.setupService(BluetoothLEService.class);
        ComponentName name = new ComponentName(context, BluetoothLEService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(name, service.onBind(new Intent(context, BluetoothLEService.class)));
        return service;
    }

    private static Activity start(Intent intent) throws ClassNotFoundException {
        // The intent must name its component explicitly. The class is loaded from that name, and
        // setup takes the activity through create, start and resume until it is visible.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void idle(long millis) throws InterruptedException {
        // The real sleep gives background threads time to post their results. Then the looper is
        // advanced by millis and drained; with millis at 0, only tasks already due will run.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void shot(View view, String name) throws Exception {
        // A view that hasn't been laid out has size 0, and Bitmap.createBitmap rejects zero sizes,
        // so each side is at least 1 px. The white fill shows behind transparent areas.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        view.draw(new Canvas(bitmap));
        // basedir falls back to the working directory when the property is unset.
        File dir = new File(System.getProperty("basedir", "."), "target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + new File(dir, name + ".png"));
    }
}
