/*
 * Base fragment that downloads JSON with Volley and passes the parsed result to a subclass through
 * onLoadFinish. While resumed it stays registered in the application singleton's notify list, and
 * a pull-to-refresh gesture calls refreshView. Each fetch builds a GET request whose
 * parseNetworkResponse turns the body into a JSONObject or JSONArray. onResponse then picks a
 * parser by URL and forwards its result, while failures are sent out as an error broadcast
 * instead. Requests go to the application-wide queue with a caller-supplied tag, no caching and a
 * single retry.
 */
package com.ralnetia.android.fragments;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.actionbarsherlock.app.SherlockFragment;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.ralnetia.android.ApplicationSingleton;
import com.ralnetia.android.helper.CalculateDate;
import com.ralnetia.android.interfaces.IServerReceiver;
import com.ralnetia.android.parser.AbstractParser;
import com.ralnetia.android.parser.MainParserSingleton;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;

/**
 * Abstract class for fragment for communication with server
 */
public abstract class AbstractServerFragment extends SherlockFragment implements IServerReceiver, PullToRefreshAttacher.OnRefreshListener {
    @Override
    public void onResume() {
        super.onResume();
        // Registration comes after super.onResume and is undone in onPause, so the fragment sits
        // in the notify list only while it is in the foreground.
        ApplicationSingleton.INSTANCE.addToNotifyList(getActivity(), this);
    }

    @Override
    public void onPause() {
        // Unregisters before super.onPause, mirroring onResume; skipping this would leave a paused
        // fragment in the singleton's list.
        ApplicationSingleton.INSTANCE.removeFromNotifyList(getActivity(), this);
        super.onPause();

    }

    /**
     * Used to download and parse JSON from server
     *
     * @param url  server url
     * @param list list to store parsed data
     * @param tag  tag of reqest
     */
    protected void getListFromServer(String url, final ArrayList list, final Object tag, final AbstractParser.DATE_FILTER type) {


        // A null URL queues nothing, so onLoadFinish is never called for that fetch.
        if (url != null) {
            // GET with a null request body; the result type is Object because parseNetworkResponse
            // may deliver either a JSONObject or a JSONArray.
            JsonRequest<Object> requestNew = new JsonRequest<Object>(Request.Method.GET,
                    url,
                    null,
                    new com.android.volley.Response.Listener<Object>() {
                        @Override
                        public void onResponse(Object response) {

                            // The parser is chosen from the request URL string, so each endpoint
                            // is matched to its own parser.
                            AbstractParser parser = MainParserSingleton.INSTANCE.selectParser(String.valueOf(url));

                            Object obj = null;

                            if (parser != null) {
                                // The parser gets the caller's list and the date filter; whatever
                                // it returns becomes the argument of onLoadFinish.
                                obj = parser.parse(response, list, type);
                            }
                            // Called even when no parser matched, in which case the subclass
                            // receives null.
                            onLoadFinish(obj);

                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            //Display error dialog
                            Intent errorIntent = new Intent();
                            // Failures go out as a broadcast carrying the fragment's class name,
                            // the current time formatted by CalculateDate and the Volley error
                            // text, for a receiver to show as a popup.
                            errorIntent.setAction("com.ralnetia.android.RALNETIA_ERROR_BROADCAST");
                            errorIntent.putExtra("TITLE_POPUP", getClass().getName());
                            errorIntent.putExtra("SUBTITLE_POPUP", CalculateDate.INSTANCE.getFullTime(System.currentTimeMillis()));
                            errorIntent.putExtra("INFO_POPUP", error.toString());
                            Activity activity = getActivity();
                            // A detached fragment has no activity, so the broadcast is dropped
                            // rather than causing a NullPointerException.
                            if (activity != null) {
                                activity.sendBroadcast(errorIntent);
                            }
                        }
                    }) {

                @Override
                protected Response<Object> parseNetworkResponse(NetworkResponse response) {
                    Object o = null;
                    String strResponse = null;
                    try {
                        // Decodes the raw bytes with the charset named in the response headers
                        // before any JSON parsing.
                        strResponse = new String(response.data, HttpHeaderParser.parseCharset(response.headers));

                        try {
                            // An object body is tried first; if that throws, the same text is
                            // tried again as an array.
                            o = new JSONObject(strResponse);
                        } catch (Exception e) {
                            o = null;
                        }

                        if (o == null) {
                            try {
                                o = new JSONArray(strResponse);
                            } catch (Exception e) {
                                o = null;
                            }
                        }

                        // Text that is neither a JSON object nor an array becomes a plain
                        // VolleyError, so the error listener runs instead of onResponse.
                        if (o == null)
                            return Response.error(new VolleyError());
                        else
                            return Response.success(o, HttpHeaderParser.parseCacheHeaders(response));
                    } catch (UnsupportedEncodingException e) {
                        // A charset name the platform does not support is reported as a
                        // ParseError.
                        return Response.error(new ParseError(e));
                    }

                }
            };


            // The tag lets callers cancel this request with the queue's cancelAll, as
            // CalendarFragment does in onPause.
            requestNew.setTag(tag);
            // 10000 ms initial timeout, one retry and a backoff multiplier of 1.
            requestNew.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1));
            // Caching is off, so every call goes to the network.
            requestNew.setShouldCache(false);
            getRequestQueue().add(requestNew);
        }
    }

    /**
     * Same request flow as getListFromServer, but the parser is given the URL instead of a list,
     * so results reach the subclass only through the parser's return value.
     */
    protected void getDataFromServer(final String url, final Object tag, final AbstractParser.DATE_FILTER type) {


        if (url != null) {
            JsonRequest<Object> requestNew = new JsonRequest<Object>(Request.Method.GET,
                    url,
                    null,
                    new com.android.volley.Response.Listener<Object>() {
                        @Override
                        public void onResponse(Object response) {

                            AbstractParser parser = MainParserSingleton.INSTANCE.selectParser(String.valueOf(url));

                            Object obj = null;

                            if (parser != null) {
                                obj = parser.parse(response, url, type);
                            }
                            onLoadFinish(obj);

                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            //Display error dialog
                            try {
                                error.printStackTrace();
                                Intent errorIntent = new Intent();
                                errorIntent.setAction("com.ralnetia.android.RALNETIA_ERROR_BROADCAST");
                                errorIntent.putExtra("TITLE_POPUP", getClass().getName());
                                errorIntent.putExtra("SUBTITLE_POPUP", CalculateDate.INSTANCE.getFullTime(System.currentTimeMillis()));
                                errorIntent.putExtra("INFO_POPUP", error.toString());
                                // getActivity() is not checked here; any exception while building
                                // or sending the broadcast, such as a null activity after
                                // detaching, is caught and ignored.
                                getActivity().sendBroadcast(errorIntent);
                                error.printStackTrace();
                            } catch (Exception e) {
                            }
                        }
                    }) {

                @Override
                protected Response<Object> parseNetworkResponse(NetworkResponse response) {
                    Object o = null;
                    String strResponse = null;
                    try {
                        strResponse = new String(response.data, HttpHeaderParser.parseCharset(response.headers));

                        try {
                            o = new JSONObject(strResponse);
                        } catch (Exception e) {
                            o = null;
                        }

                        if (o == null) {
                            try {
                                o = new JSONArray(strResponse);
                            } catch (Exception e) {
                                o = null;
                            }
                        }

                        if (o == null)
                            return Response.error(new VolleyError());
                        else
                            return Response.success(o, HttpHeaderParser.parseCacheHeaders(response));
                    } catch (UnsupportedEncodingException e) {
                        return Response.error(new ParseError(e));
                    }

                }
            };


            requestNew.setTag(tag);
            requestNew.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1));
            requestNew.setShouldCache(false);
            getRequestQueue().add(requestNew);
        }
    }

    /**
     * Calls start on the shared queue, whose dispatchers process the requests added by the fetch
     * methods.
     */
    public void startQue() {
        getRequestQueue().start();
    }

    protected void getDataFromServer(String url, final Object tag) {

        // Convenience overload that fetches with DONT_USE_DATE_FILTER.
        getDataFromServer(url, tag, AbstractParser.DATE_FILTER.DONT_USE_DATE_FILTER);

    }

    protected void getListFromServer(String url, final ArrayList list, final Object tag) {

        // Convenience overload that fetches into the list with DONT_USE_DATE_FILTER.
        getListFromServer(url, list, tag, AbstractParser.DATE_FILTER.DONT_USE_DATE_FILTER);

    }

    /**
     * Receives the parser's result, or null when no parser matched the URL.
     */
    protected abstract void onLoadFinish(Object obj);

    protected RequestQueue getRequestQueue() {
        // The queue comes from the application singleton, with the current activity as context.
        return ApplicationSingleton.INSTANCE.getRequestQueue(getActivity());

    }

    /**
     * Called by the {@link uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher} when the user
     * has indicated that they would like to start a refresh.
     *
     * <p/>
     * <p>Call {@link uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher#setRefreshComplete()}
     * when your refresh has finished.</p>
     *
     * @param view View which the user has started the refresh from.
     */

    @Override
    public void onRefreshStarted(View view) {
        // The pull-to-refresh gesture reloads through refreshView, which each subclass implements.
        refreshView();
    }
}
