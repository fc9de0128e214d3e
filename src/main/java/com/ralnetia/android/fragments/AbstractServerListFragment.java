/*
 * List-fragment counterpart that downloads JSON with Volley, lets a parser selected by URL fill a
 * SofaArrayList, and then calls the no-argument onLoadFinish so the subclass can redraw. Between
 * onResume and onPause it is registered in the application singleton's notify list, and
 * pull-to-refresh calls refreshView. Bodies are read as a JSONObject, or as a JSONArray if that
 * fails. Other text and network failures end in an error broadcast instead of onLoadFinish.
 * Requests are tagged, uncached and retried once on the application-wide queue.
 */
package com.ralnetia.android.fragments;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.actionbarsherlock.app.SherlockListFragment;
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
import com.ralnetia.android.helper.SofaArrayList;
import com.ralnetia.android.interfaces.IServerReceiver;
import com.ralnetia.android.parser.AbstractParser;
import com.ralnetia.android.parser.MainParserSingleton;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;

/**
 * Abstract class that helps to fragments that communicates with server
 */
public abstract class AbstractServerListFragment extends SherlockListFragment implements IServerReceiver, PullToRefreshAttacher.OnRefreshListener {


    @Override
    public void onResume() {
        super.onResume();
        // Registered only while resumed; onPause removes it before the fragment pauses.
        ApplicationSingleton.INSTANCE.addToNotifyList(getActivity(), this);
    }

    @Override
    public void onPause() {
        // Unregisters before super.onPause so a paused fragment is no longer notified.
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
    protected void getDataFromServer(final String url, final SofaArrayList list, final Object tag, final AbstractParser.DATE_FILTER df) {

        // With a null URL nothing is queued and onLoadFinish is never called.
        if (url != null) {
            JsonRequest<Object> requestNew = new JsonRequest<Object>(Request.Method.GET,
                    url,
                    null,
                    new com.android.volley.Response.Listener<Object>() {
                        @Override
                        public void onResponse(Object response) {

                            // The parser is looked up by the request URL.
                            AbstractParser parser = MainParserSingleton.INSTANCE.selectParser(String.valueOf(url));

                            if (parser != null) {
                                // The parser's return value is discarded, so results reach the
                                // subclass only through the list it was given.
                                parser.parse(response, list, df);
                            }

                            // Called even when no parser matched, so the subclass redraws with the
                            // list unchanged.
                            onLoadFinish();

                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            //Display error dialog
                            error.printStackTrace();
                            Intent errorIntent = new Intent();
                            // The error broadcast carries the class name, the current time
                            // formatted by CalculateDate and the Volley error text.
                            errorIntent.setAction("com.ralnetia.android.RALNETIA_ERROR_BROADCAST");
                            errorIntent.putExtra("TITLE_POPUP", getClass().getName());
                            errorIntent.putExtra("SUBTITLE_POPUP", CalculateDate.INSTANCE.getFullTime(System.currentTimeMillis()));
                            errorIntent.putExtra("INFO_POPUP", error.toString());
                            Activity activity = getActivity();
                            // The broadcast is skipped when the fragment is detached and has no
                            // activity.
                            if (activity != null) {
                                activity.sendBroadcast(errorIntent);
                            }
                            error.printStackTrace();
                        }
                    }) {

                @Override
                protected Response<Object> parseNetworkResponse(NetworkResponse response) {
                    Object o = null;
                    String strResponse = null;
                    try {
                        // Decodes the body with the charset named in the response headers.
                        strResponse = new String(response.data, HttpHeaderParser.parseCharset(response.headers));

                        try {
                            // An object body is tried first, then the same text as an array.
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

                        // Neither JSON form parsed, so a plain VolleyError routes the request to
                        // the error listener.
                        if (o == null)
                            return Response.error(new VolleyError());
                        else
                            return Response.success(o, HttpHeaderParser.parseCacheHeaders(response));
                    } catch (UnsupportedEncodingException e) {
                        // An unsupported charset name becomes a ParseError.
                        return Response.error(new ParseError(e));
                    }

                }
            };


            // The tag lets the caller cancel this request with the queue's cancelAll.
            requestNew.setTag(tag);
            // 10000 ms initial timeout, one retry and a backoff multiplier of 1.
            requestNew.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1));
            // Caching is off, so every fetch goes to the network.
            requestNew.setShouldCache(false);
            getRequestQueue().add(requestNew);
        }

    }


    /**
     * Called when data is fetched ad parsed
     */
    protected abstract void onLoadFinish();

    protected RequestQueue getRequestQueue() {
        // Uses the application-wide queue, with the current activity as context.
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
        // Pull-to-refresh reloads through the subclass's refreshView.
        refreshView();
    }
}
