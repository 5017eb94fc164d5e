package com.dalrilor.bibinotes;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dalrilor.bibinotes.httputil.PostRequestUtil;

import org.junit.rules.ExternalResource;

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
}
