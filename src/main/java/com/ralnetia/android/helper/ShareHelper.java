/*
 * Builds ACTION_SEND intents for sharing. The caller must start each intent itself. The screenshot
 * variants capture the window below the status bar, save it as PNG to Pictures/screenshot.png on
 * external storage, and attach it only if the save succeeded, along with the share text. The link
 * variants send plain text only. Every builder except setShareLink(String) also calls
 * sendShareOnSofaServers, which sends a POST only for logged-in users.
 */
package com.ralnetia.android.helper;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.crashlytics.android.Crashlytics;
import com.ralnetia.android.ApplicationSingleton;
import com.ralnetia.android.R;
import com.ralnetia.android.data.Event;
import com.ralnetia.android.network.URLBuilder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONObject;

public class ShareHelper {

    /**
     * Take a screenshot of the window below the status bar
     */
    public static Bitmap takeScreenShot(Activity me) {
        View view = me.getWindow().getDecorView();
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap b = view.getDrawingCache();
        Rect frame = new Rect();
        me.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // The top of the visible display frame is used as the status bar height to crop off.
        int statusBarHeight = frame.top;

        int width = me.getWindowManager().getDefaultDisplay().getWidth();
        int height = me.getWindowManager().getDefaultDisplay().getHeight();

        // For example, a 1080x1920 display with frame.top 63 gives a 1080x1857 bitmap starting at
        // y 63. The drawing cache must be at least display size, or createBitmap throws
        // IllegalArgumentException.
        Bitmap b1 = Bitmap.createBitmap(b, 0, statusBarHeight, width, height - statusBarHeight);

        view.destroyDrawingCache();
        return b1;
    }

    /**
     * Save the bitmap as PNG
     * @return whether the file was written
     */
    public static boolean savePic(Bitmap b, String strFileName) {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(strFileName);
            if (null != fos) {
                // PNG is lossless, so Bitmap.compress ignores the quality value of 90.
                b.compress(Bitmap.CompressFormat.PNG, 90, fos);
                fos.flush();
            }
            // Returns true once the data is flushed. The finally block still closes the stream,
            // and a failed close only prints a stack trace without changing the result.
            return true;
        } catch (FileNotFoundException e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        } catch (IOException e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        } finally {
            try {
                if (null != fos) fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Reached only when opening or writing the file threw.
        return false;
    }

    /**
     * Configure share: screenshot
     * @return intent
     */
    public static Intent setShare(Activity me, Event info) {
        // Every screenshot share writes to the same path, so each one overwrites the previous
        // image.
        String s = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_PICTURES + File.separator + "screenshot.png";
        File f1 = new File(s);
        if (!f1.exists()) {
            // mkdirs creates the Pictures folder when it is missing, so that savePic's
            // FileOutputStream can create the file.
            File picturesDirectory = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), Environment.DIRECTORY_PICTURES);
            picturesDirectory.mkdirs();
            f1 = new File(s);
        }
        Bitmap b = takeScreenShot(me);
        boolean saved = savePic(b, s);
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        Uri uri = Uri.fromFile(f1);
        sharingIntent.setType("image/*");
        if (info != null) {
            sharingIntent.putExtra(Intent.EXTRA_TEXT, info.toString() + " " + me.getString(R.string.share_link) + " " + me.getString(R.string.sofa_hash_tag));
        }
        if (saved) {
            sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
        }
        // The server notice is sent when the intent is built, whether or not the caller later
        // starts it.
        sendShareOnSofaServers(me);
        return sharingIntent;
    }

    /**
     * Configure share: screenshot
     * @return intent
     */
    public static Intent setShare(Activity me, String info) {
        String s = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_PICTURES + File.separator + "screenshot.png";
        File f1 = new File(s);
        if (!f1.exists()) {
            File picturesDirectory = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), Environment.DIRECTORY_PICTURES);
            picturesDirectory.mkdirs();
            f1 = new File(s);
        }
        Bitmap b = takeScreenShot(me);
        boolean saved = savePic(b, s);
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        Uri uri = Uri.fromFile(f1);
        sharingIntent.setType("image/*");
        // Unlike the Event overload, the text is added without a null check on info.
        sharingIntent.putExtra(Intent.EXTRA_TEXT, info + " " + me.getString(R.string.share_link) + " " + me.getString(R.string.sofa_hash_tag));
        if (saved) {
            sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
        }
        sendShareOnSofaServers(me);
        return sharingIntent;
    }

    /**
     * Configure share: Link
     * @return intent
     */
    public static Intent setShareLink(Activity me, Event info) {
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        if (info != null) {
            // The text is the event, the highlights label, a newline and the link label. The web
            // URL and hashtag are appended only when getWebUrl is non-null.
            String extra = info.toString() + " " + me.getString(R.string.highlights_upper) + "\n" + me.getString(R.string.link);
            if (info.getWebUrl() != null) {
                extra += info.getWebUrl() + " " + me.getString(R.string.sofa_hash_tag);
            }
            sharingIntent.putExtra(Intent.EXTRA_TEXT, extra);
        }
        sendShareOnSofaServers(me);
        return sharingIntent;
    }

    /**
     * Configure share: Link
     * @return intent
     */
    public static Intent setShareLink(String info) {
        // Unlike the other builders, this one does not notify the server.
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, info);
        return sharingIntent;
    }

    public static void sendShareOnSofaServers(Activity me) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(me);
        // The preference defaults to false, so users without the LOGIN flag are never reported.
        boolean loggedFlag = sp.getBoolean("LOGIN", false);
        if (loggedFlag) {
            String url = URLBuilder.INSTANCE.buildURL(URLBuilder.URLs.SHARE, "uuid", ApplicationSingleton.INSTANCE.getUuid(me));
            if (url != null) {
                // A POST with no body. The response is ignored and errors are only printed.
                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, null,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                            }
                        }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                    }
                }
                );
                jsonObjectRequest.setShouldCache(false);
                // A 10 s timeout and at most one retry; Volley's 1.0 multiplier grows the timeout
                // to 20 s for that retry.
                jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
                // The shared queue runs the request asynchronously, so this method returns at
                // once.
                ApplicationSingleton.INSTANCE.getRequestQueue(me).add(jsonObjectRequest);
            }
        }
    }

}
