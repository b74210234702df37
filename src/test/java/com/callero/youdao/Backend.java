package com.callero.youdao;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import com.callero.youdao.server.StubServer;
import com.callero.youdao.utils.SharedHelper;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.time.Duration;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Test support: the backend stand-in on 127.0.0.1 for the app under test, a demo login, and
 * waiting for replies that arrive on the main looper.
 */
public final class Backend {
    public static final String DEMO_PHONE = "13800000000";
    public static final String DEMO_PASSWORD = "123456";

    private static StubServer server;

    private Backend() {
    }

    /**
     * Starts the stand-in once per Robolectric sandbox and points the app at it; call it before
     * any screen starts, since HttpMethods reads the address once.
     */
    public static synchronized StubServer server() {
        if (server == null) {
            try {
                server = StubServer.start(0);
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("youdao.baseUrl", "http://127.0.0.1:" + server.port() + "/");
        }
        return server;
    }

    /** Saves a fresh token for the account, as the login screen does. */
    public static void login(Context context, String phone, String password) throws Exception {
        String url = "http://127.0.0.1:" + server().port() + "/v1/userlogin?client_id=" + phone + "&secret=x";
        String body = "{\"account\":\"" + phone + "\",\"password\":\"" + password + "\"}";
        OkHttpClient client = new OkHttpClient.Builder().callTimeout(10, TimeUnit.SECONDS).build();
        try (Response response = client.newCall(new Request.Builder().url(url)
                .post(RequestBody.create(MediaType.parse("application/json;charset=utf-8"), body)).build()).execute()) {
            JsonObject data = JsonParser.parseString(response.body().string()).getAsJsonObject().getAsJsonObject("data");
            new SharedHelper(context).saveToken(data.get("token").getAsString(), phone,
                    System.currentTimeMillis() + data.get("expires").getAsLong() * 1000);
        }
    }

    public static void loginDemo(Context context) throws Exception {
        login(context, DEMO_PHONE, DEMO_PASSWORD);
    }

    /** Idles the main looper until the condition holds (replies come from an io thread). */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > deadline) {
                throw new AssertionError("timed out waiting on the main looper");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets pending replies arrive for a while, for checks that something did not happen. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    /** Presses the view as a finger does, past the long-press timeout, then lifts it. */
    public static void longPress(View view) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 500));
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
