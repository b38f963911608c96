/*
 * Base of the Robolectric tests: before each test it starts the Backend HTTP server on the port
 * held in the http.proxyPort system property and creates PicassoProvider, and after each test it
 * undoes any switch to the failing server. The helpers drive screens by polling the main looper
 * while the app's network calls finish on other threads. newUser and login call CommonService
 * directly through Retrofit, so a test can set up an account and a session before it builds a
 * screen. login stores the session cookie in the "user_info" preferences, so it has to run before
 * any screen that should see the user logged in is built.
 */
package com.melromex.task.ychy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.melromex.task.ychy.bean.FetchCaptchaData;
import com.melromex.task.ychy.bean.LoginByPasswordData;
import com.squareup.picasso.PicassoProvider;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Random;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import backend.Backend;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Starts the backend stand-in once on the port that surefire's http.proxyPort names, so the app's hosts reach it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Counter that gives each newUser call a fresh number. It starts at a random value below
     * 10,000,000, so for the few calls of a run it fits the eight digits newUser puts after "139".
     * Backend keeps its accounts for the whole JVM, and the increments keep user names and phones
     * from colliding between tests.
     */
    private static int next = new Random().nextInt(10_000_000);
    /**
     * Read once when the class loads, before any test swaps the property, so backendAgain can put
     * the Backend port back.
     */
    private static final String BACKEND_PORT = System.getProperty("http.proxyPort");
    /**
     * The server of backendAnswersHttpErrors while one runs, and null otherwise; the null tells
     * backendAgain there is nothing to undo.
     */
    private static HttpServer failing;

    @Before
    public void startBackend() throws Exception {
        // This runs before every test, but Backend.start returns at once after its first call, so
        // accounts, likes and sessions made in one test remain in later tests of the same JVM.
        Backend.start(Integer.getInteger("http.proxyPort"));
        // Picasso takes its context from PicassoProvider, which has to exist before any screen
        // loads an image.
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    @After
    public void backendAgain() {
        if (failing != null) {
            // The property is restored before the failing server stops. The field is then cleared
            // so the next test does not restore it again.
            System.setProperty("http.proxyPort", BACKEND_PORT);
            failing.stop(0);
            failing = null;
        }
    }

    /** Until the test ends, the app's hosts reach a server that answers every call with HTTP 500 and no body. */
    static void backendAnswersHttpErrors() throws IOException {
        // Port 0 lets the system pick a free port, which is read back from getAddress below.
        failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        failing.createContext("/", exchange -> {
            // A length of -1 sends the headers with no response body.
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        failing.start();
        // From here on, HTTP calls that go through the proxy property reach this server instead of
        // Backend.
        System.setProperty("http.proxyPort", String.valueOf(failing.getAddress().getPort()));
    }

    /** Starts the screen and waits until each of its n calls has shown "onFailure". */
    static <T extends Activity> T startFailing(Class<T> cls, Intent intent, int n) {
        // After this reset, n counts only this screen's toasts, although only the text of the last
        // one is compared.
        ShadowToast.reset();
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        // For example, MainActivity with n = 2 keeps polling until its second toast has shown.
        waitFor(() -> ShadowToast.shownToastCount() == n);
        assertEquals("onFailure", ShadowToast.getTextOfLatestToast());
        return activity;
    }

    /**
     * Polls up to 500 rounds. Each round lets the main looper run what is due in the next 20 ms of
     * Robolectric's clock, so posted callbacks are delivered, then checks the condition, then
     * sleeps 20 ms of real time so background network threads can finish. A condition that is
     * already true still costs one round; after 500 rounds, about 10 s of sleeping, the test fails
     * with "timed out".
     */
    static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as an unchecked exception, so callers need not
                // declare it.
                throw new RuntimeException(e);
            }
        }
        fail("timed out");
    }

    /** Taps the view and waits for the toast. */
    static void clickToast(Activity activity, int id, String toast) {
        // Without this reset, a matching toast from an earlier step would end the wait before the
        // tap had any effect.
        ShadowToast.reset();
        activity.findViewById(id).performClick();
        waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    static String text(Activity activity, int id) {
        // EditText is a TextView, so this reads typed fields as well as labels.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The screen that the last tap started, created and resumed. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> ActivityController<T> nextController(Activity from) throws Exception {
        // Robolectric hands out each started intent only once, so a second call for the same tap
        // finds nothing and the assertion fails.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        // The screen is built from the class the intent names and gets that same intent, so its
        // extras reach it; setup() takes it through create, start and resume.
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup();
    }

    static <T extends Activity> T next(Activity from) throws Exception {
        // The explicit type argument is needed because the chained get() leaves Java nothing from
        // which to infer T.
        return AppTestBase.<T>nextController(from).get();
    }

    /** What the captcha image of the screen shows, as a user reads it. */
    static String captcha(Supplier<String> codeUuid) {
        // The screen fetches its captcha in the background, so the supplier is polled until it
        // yields a code id; Backend then gives the characters for that id.
        waitFor(() -> codeUuid.get() != null);
        return Backend.captchaOf(codeUuid.get());
    }

    static CommonService api() {
        // Each call builds a new client. The api.example host is reached through the proxy
        // property, like the app's own calls.
        return new Retrofit.Builder().baseUrl("http://api.example/ApiApp/")
                .addConverterFactory(GsonConverterFactory.create()).build().create(CommonService.class);
    }

    /** A new account {user name, phone, password}, registered through the backend. */
    static String[] newUser() throws Exception {
        // For example, n = 1234567 gives "user1234567", phone "13901234567" and password
        // "pass1234567".
        int n = next++;
        String[] user = {"user" + n, String.format("139%08d", n), "pass" + n};
        // Registering needs a captcha. Its code id comes from the body and the session cookie from
        // the Set-Cookie header; the code itself is read from Backend before register uses it up.
        Response<FetchCaptchaData> captcha = api().fetchCaptcha().execute();
        String codeUuid = captcha.body().getData().getCodeUuid();
        api().register(captcha.headers().get("set-cookie"), codeUuid, user[0], user[0], user[1], user[2], user[2],
                Backend.captchaOf(codeUuid)).execute();
        return user;
    }

    /** Logs in through the backend and keeps the session as the app does; null, or the backend's msg. */
    static String login(String account, String password) throws Exception {
        Response<FetchCaptchaData> captcha = api().fetchCaptcha().execute();
        String cookie = captcha.headers().get("set-cookie");
        String codeUuid = captcha.body().getData().getCodeUuid();
        // These are the same captcha steps as in newUser. On success, this captcha's cookie is the
        // session that Backend now links to the account.
        LoginByPasswordData answer = api().loginByPassword(cookie, codeUuid, account, password,
                Backend.captchaOf(codeUuid)).execute().body();
        // A code other than 200 is a refusal, such as a wrong password, and its msg is returned
        // for the test to compare.
        if (answer.getCode() != 200) {
            return answer.getMsg();
        }
        // commit writes synchronously, so a screen built right after this call already finds the
        // cookie.
        RuntimeEnvironment.getApplication().getSharedPreferences("user_info", Context.MODE_PRIVATE)
                .edit().putString("Cookie", cookie).commit();
        return null;
    }
}
