package ru.weltedex.spravochnik;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import ru.weltedex.spravochnik.HTTP.Config;
import stubserver.StubServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the server stand-in on this machine, a device id, the app's static state
 * put back as a fresh process has it, and waiting for the app's background requests.
 */
public class AppTestSupport {
    public static StubServer server;
    public static int port;

    /** Starts the server stand-in once, points the app at it and resets the app's statics. */
    public static void setUp(String locale) throws Exception {
        if (server == null) {
            server = new StubServer(0);
            port = server.port();
        }
        if (System.getProperty("debugLog") != null)
            org.robolectric.shadows.ShadowLog.stream = System.out;
        System.setProperty("spravochnik.server", "http://127.0.0.1:" + port);
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "test-device");
        Config.cur_local = locale;
        Config.analogi = false;
        ru.weltedex.spravochnik.initLibs.AppLab.sAdverlaba = null;
        com.talnefen.popuprate.Libs.Adlaba.sAdverlaba = null;
        clearStatic(com.talnefen.popuprate.PopUpRateChecker.class, "instance");
        clearStatic(com.talnefen.popuprate.dialogParameters.ContextSingleton.class, "instance");
    }

    /** A port on this machine where nothing listens, as a server that is down. */
    public static int closedPort() throws Exception {
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /** A server on this machine that gives every request the same answer, as a broken server would. */
    public static String answering(int code, String body) throws Exception {
        HttpServer broken = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        broken.createContext("/", exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        broken.start();
        return "http://127.0.0.1:" + broken.getAddress().getPort();
    }

    static void clearStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Runs the main looper until the condition holds, while the requests run on their threads. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue("timed out waiting", condition.getAsBoolean());
    }

    /** Starts the manifest's launcher activity with the MAIN/LAUNCHER intent. */
    public static Splash launch() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("ru.weltedex.spravochnik");
        return Robolectric.buildActivity(Splash.class, intent).setup().get();
    }

    /** The ru start as a user sees it: the launcher, the first sync, then the home screen. */
    public static MainActivity startRu() throws Exception {
        return next(launch(), MainActivity.class);
    }

    /** Waits for the activity to start another one and starts that one as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertTrue(started[0].getComponent().getClassName(), started[0].getComponent().getClassName().equals(type.getName()));
        ActivityController<T> controller = Robolectric.buildActivity(type, started[0]);
        return controller.setup().get();
    }

    /**
     * Switches a TabHost screen to its second tab. Robolectric's TabHost keeps the tabs apart from
     * the views, so this shows the second tab's content as a tap on its indicator would.
     */
    public static void showSecondTab(Activity activity) {
        activity.findViewById(R.id.tab1).setVisibility(View.GONE);
        activity.findViewById(R.id.tab2).setVisibility(View.VISIBLE);
        waitFor(() -> true);
    }

    public static boolean visible(Activity activity, int id) {
        View view = activity.findViewById(id);
        return view != null && view.isShown();
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
