package com.dalrilor.bibinotes;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import com.dalrilor.bibinotes.blemanager.BijiManager;
import com.dalrilor.bibinotes.common.BledataUtil;
import com.dalrilor.bibinotes.common.Constants;

import com.dalrilor.bibinotes.httputil.PostRequestUtil;
import com.dalrilor.bibinotes.service.BluetoothLEService;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import localbackend.LocalBackend;

/** What the job tests share: the local backend in place of the maker's, and waits that run the main looper. */
public class Jobs {

    /** As a @Rule: starts the local backend before each test, points the app at it, stops it after. */
    public static class Backend extends ExternalResource {
        LocalBackend server;

        @Override
        protected void before() throws Throwable {
            server = LocalBackend.start(0);
            PostRequestUtil.api_url = server.baseUrl();
            PostRequestUtil.api_url2 = server.baseUrl();
        }

        @Override
        protected void after() {
            server.stop();
        }

        String baseUrl() {
            return server.baseUrl();
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Moves the main looper's clock on by millis, then runs what is due. */
    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        idle();
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Idles the main looper until the condition holds (OkHttp, timers and encoders answer from other threads), at most 10 s. */
    static void waitFor(BooleanSupplier condition) {
        waitFor(10, condition);
    }

    static void waitFor(int seconds, BooleanSupplier condition) {
        await(seconds, condition::getAsBoolean);
    }

    static <T> T await(Supplier<T> value) {
        return await(10, value);
    }

    /** Idles the main looper until value gives neither null nor false, and returns it. */
    static <T> T await(int seconds, Supplier<T> value) {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (true) {
            idle();
            T v = value.get();
            if (v != null && !Boolean.FALSE.equals(v)) return v;
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not met within " + seconds + " s");
            sleep(10);
        }
    }

    /** The BLE service penReady bound. */
    static BluetoothLEService service;

    /** No pen linked, no notebook current, no queued points; permissions granted and the BLE service bound. */
    static Application penReady() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        Constants.connect_mac = "";
        Constants.connect_name = "";
        Constants.isUserDisconnected = false;
        Constants.connect_identify = false;
        Constants.isDrawingStart = false;
        Constants.iscansendboath = true;
        Constants.isdebug = false;
        Constants.data_rest = 0;
        Constants.data_rest_get = 0;
        BluetoothLEService.scanlist.clear();
        BluetoothLEService.connecttime = 0;
        BijiManager.setCurrent_biji(null);
        BijiManager.setCurrent_bijipage(null);
        while (BledataUtil.size() > 0) BledataUtil.pointpop();
        service = AppStart.bindServices(app);
        return app;
    }
}
