package com.ralnetia.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.ralnetia.android.database.DataBaseAPI;
import com.ralnetia.android.network.URLBuilder;
import com.ralnetia.apistub.ApiServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

/**
 * Runs the API stand-in on a free port for one test and points the app at it; also waits for the
 * app's network answers on the main looper.
 */
public class StandInServer extends ExternalResource {

    /**
     * Replaced by serve, so api() returns whichever server is current.
     */
    private ApiServer server;

    @Override
    protected void before() throws Throwable {
        // the app's singletons outlive a test in this JVM, unlike in a new app process
        ApplicationSingleton.INSTANCE.setSportName(null);
        ApplicationSingleton.INSTANCE.resetCalendar();
        ApplicationSingleton.INSTANCE.setUuid(null);
        // Port 0 lets the system choose a free port; the string start returns becomes the app's
        // base URL.
        server = ApiServer.load("stubs/api-data.json");
        System.setProperty(URLBuilder.BASE_URL_PROPERTY, server.start(0));
    }

    @Override
    protected void after() {
        // answers still on their way belong to this test's app, not to the next test's
        RequestQueue.RequestFilter all = request -> true;
        // The filter accepts every request, so everything on both of the app's queues is
        // cancelled.
        ApplicationSingleton.INSTANCE.getRequestQueue(RuntimeEnvironment.getApplication()).cancelAll(all);
        ApplicationSingleton.INSTANCE.getRequestQueueRegistration(RuntimeEnvironment.getApplication()).cancelAll(all);
        server.stop();
        System.clearProperty(URLBuilder.BASE_URL_PROPERTY);
    }

    public ApiServer api() {
        return server;
    }

    /** The stand-in's data file, for a test to change before it serves it. */
    public static JSONObject data() throws Exception {
        // The file is read fresh on each call, so a test's edits change only its own copy. The
        // path is relative to the working directory.
        return new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/api-data.json")), StandardCharsets.UTF_8));
    }

    /** The entry of data's list named by its id, e.g. ("events", 1001). */
    public static JSONObject find(JSONObject data, String list, int id) throws Exception {
        // Linear search by id. A missing id fails the test with an AssertionError naming the list
        // and id; it never returns null.
        JSONArray entries = data.getJSONArray(list);
        for (int i = 0; i < entries.length(); i++) {
            if (entries.getJSONObject(i).getInt("id") == id) {
                return entries.getJSONObject(i);
            }
        }
        throw new AssertionError("no " + list + " " + id);
    }

    /** Serves data in place of the plain file; later changes to data are served as they are made. */
    public void serve(JSONObject data) throws Exception {
        // The old server stops first. The new one takes a fresh free port, and the property is
        // reset so later requests go to it.
        server.stop();
        server = new ApiServer(data);
        System.setProperty(URLBuilder.BASE_URL_PROPERTY, server.start(0));
    }

    /** Points the app at a port of this machine where nothing listens, so every request fails. */
    public static void noServer() {
        System.setProperty(URLBuilder.BASE_URL_PROPERTY, "http://127.0.0.1:1/mobile/v4");
    }

    /** A user's pull down on list, scrolled to its top. */
    public static void pull(View list) {
        // A press at y=1, then a move and a release at the list's full height, with event times 0,
        // 10 and 20 ms, make one drag the length of the list. If the list is not laid out, its
        // height is 0 and there is no drag.
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10, 1, 0));
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 10, android.view.MotionEvent.ACTION_MOVE, 10, list.getHeight(), 0));
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 20, android.view.MotionEvent.ACTION_UP, 10, list.getHeight(), 0));
    }

    /** Runs the main looper until done answers true, for at most twenty seconds. */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        // The deadline is wall-clock time. Each round idles the main looper so posted callbacks
        // run, then sleeps 20 ms so background threads can progress. A condition that throws ends
        // the wait with its exception.
        long end = System.currentTimeMillis() + 20000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Whether the game with this id is stored in My games. */
    public static boolean stored(int game) {
        // Column 0 of every stored event row is compared with game. All rows are read, and an
        // empty table gives false.
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(DataBaseAPI.EVENT_URI, null, null, null, null);
        boolean found = false;
        while (cursor.moveToNext()) {
            found |= cursor.getInt(0) == game;
        }
        cursor.close();
        return found;
    }

    /** How many broadcasts of this action the app has sent. */
    public static int broadcasts(String action) {
        int count = 0;
        // Counts over every broadcast recorded since the test began. equals is called on action,
        // so a broadcast with no action never counts.
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            count += action.equals(sent.getAction()) ? 1 : 0;
        }
        return count;
    }

    /** Runs the services the app has started since the last call, as Android would. */
    @SuppressWarnings("unchecked")
    public static void runStartedServices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Each getNextStartedService call removes one intent from the queue, so services started
        // while this loop runs are run too. Each intent must name its component, which is read
        // without a null check.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            Class<? extends Service> service = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            // This runs onCreate and then onStartCommand with flags 0 and start id 1; the service
            // is never destroyed here.
            Robolectric.buildService(service, intent).create().startCommand(0, 1);
        }
    }

    /** The text a user sees under view, one a line: the TextViews that are shown and have a size. */
    public static String allText(View view) {
        // shown lays the view out first when it is detached, so shownText sees real sizes; a
        // hidden view or hidden ancestor gives an empty string.
        return shown(view) ? shownText(view) : "";
    }

    private static String shownText(View view) {
        // A hidden or zero-size view adds nothing, and neither do its children.
        if (view.getVisibility() != View.VISIBLE || view.getWidth() == 0 || view.getHeight() == 0) {
            return "";
        }
        if (view instanceof TextView) {
            // Each text ends with a newline, so TextViews showing 3 and 30 give "3\n30\n".
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder text = new StringBuilder();
        // Children are read depth first in child order, which need not be their order on the
        // screen.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(shownText(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }

    /**
     * Whether a user sees view: it and every parent are visible and it has a size. A row an adapter
     * made, in no window, is first laid out at the screen's width, as its list would.
     */
    public static boolean shown(View view) {
        // Climbs to the topmost View ancestor.
        View root = view;
        while (root.getParent() instanceof View) {
            root = (View) root.getParent();
        }
        // No parent at all means the view tree is detached. It is measured at exactly the screen
        // width with unbounded height, then laid out at that size. A tree in a window has a parent
        // that is not a View, and its layout is kept.
        if (root.getParent() == null) {
            root.measure(View.MeasureSpec.makeMeasureSpec(Resources.getSystem().getDisplayMetrics().widthPixels, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        }
        // Checks the view and every ancestor below root; root is checked in the return.
        for (View v = view; v != root; v = (View) v.getParent()) {
            if (v.getVisibility() != View.VISIBLE) {
                return false;
            }
        }
        return root.getVisibility() == View.VISIBLE && view.getWidth() > 0 && view.getHeight() > 0;
    }

    /** Taps view as a user can: only while it is shown with a size. */
    public static void tap(View view) {
        if (!shown(view)) {
            throw new AssertionError("not shown: " + view);
        }
        // performClick runs the click handling directly, without touch events.
        view.performClick();
    }

    /**
     * The contrast, from 1 to 21, between two colours as a reader sees them: 3 is the least for
     * large text. Needs native graphics, which draw real pixels.
     */
    public static double contrast(int colour, int other) {
        // For black on white this gives (1 + 0.05) / (0 + 0.05) = 21, and for two equal colours it
        // gives 1.
        double a = luminance(colour), b = luminance(other);
        return (Math.max(a, b) + 0.05) / (Math.min(a, b) + 0.05);
    }

    /**
     * Alpha is ignored; only red, green and blue count.
     */
    private static double luminance(int colour) {
        double[] parts = new double[3];
        int[] rgb = {Color.red(colour), Color.green(colour), Color.blue(colour)};
        for (int i = 0; i < 3; i++) {
            double part = rgb[i] / 255.0;
            // Each channel is scaled to 0..1 and turned into linear light: linear up to 0.03928, a
            // 2.4 power above that. So 255 gives 1.0 and 0 gives 0.
            parts[i] = part <= 0.03928 ? part / 12.92 : Math.pow((part + 0.055) / 1.055, 2.4);
        }
        // The weights sum to 1, so white gives 1 and black 0, with green weighing most.
        return 0.2126 * parts[0] + 0.7152 * parts[1] + 0.0722 * parts[2];
    }

    /** The colour in the middle of the nearest opaque background at or above view. */
    public static int colourBehind(View view) {
        // Starts at the view itself and climbs through View parents, stopping at a parent that is
        // not a View.
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            Drawable background = v.getBackground();
            if (background != null) {
                // The bitmap is at least 1×1, so a view with no size still yields a pixel.
                Bitmap pixels = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
                background.setBounds(0, 0, pixels.getWidth(), pixels.getHeight());
                background.draw(new Canvas(pixels));
                int colour = pixels.getPixel(pixels.getWidth() / 2, pixels.getHeight() / 2);
                // A translucent centre pixel does not count, and the search moves to the parent.
                // If no opaque background is found, white is assumed.
                if (Color.alpha(colour) == 255) {
                    return colour;
                }
            }
        }
        return Color.WHITE;
    }

    /** The contrast between a text and what is drawn behind it. */
    public static double contrast(TextView text) {
        // getCurrentTextColor is the text colour for the view's current state.
        return contrast(text.getCurrentTextColor(), colourBehind(text));
    }
}
