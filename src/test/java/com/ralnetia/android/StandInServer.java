package com.ralnetia.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralnetia.android.network.URLBuilder;
import com.ralnetia.apistub.ApiServer;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/**
 * Runs the API stand-in on a free port for one test and points the app at it; also waits for the
 * app's network answers on the main looper.
 */
public class StandInServer extends ExternalResource {

    private ApiServer server;

    @Override
    protected void before() throws Throwable {
        // the app's singletons outlive a test in this JVM, unlike in a new app process
        ApplicationSingleton.INSTANCE.setSportName(null);
        ApplicationSingleton.INSTANCE.resetCalendar();
        server = ApiServer.load("stubs/api-data.json");
        System.setProperty(URLBuilder.BASE_URL_PROPERTY, server.start(0));
    }

    @Override
    protected void after() {
        server.stop();
        System.clearProperty(URLBuilder.BASE_URL_PROPERTY);
    }

    public ApiServer api() {
        return server;
    }

    /** Runs the main looper until done answers true, for at most twenty seconds. */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Runs the services the app has started since the last call, as Android would. */
    @SuppressWarnings("unchecked")
    public static void runStartedServices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            Class<? extends Service> service = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            Robolectric.buildService(service, intent).create().startCommand(0, 1);
        }
    }

    /** The text of every TextView under view, one a line. */
    public static String allText(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder text = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(allText(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }
}
