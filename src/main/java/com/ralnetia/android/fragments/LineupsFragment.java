/*
 * Shows the lineups of the event held by DetailsActivity, optionally topped by a lineups image.
 * When image display is enabled, a list header holds a progress area and a hidden image container.
 * refreshView downloads the image once per start on a background AsyncTask and requests the lineup
 * data; onLoadFinish passes the parsed Lineups to the adapter. Tapping the image sends its bytes
 * to a full-screen activity. firstTime and downloadLinupsImage keep more than one download from
 * running at a time.
 */
package com.ralnetia.android.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import com.ralnetia.android.R;
import com.ralnetia.android.activity.DetailsActivity;
import com.ralnetia.android.activity.LineupsImageActivity;
import com.ralnetia.android.adapters.LineupsAdapter;
import com.ralnetia.android.data.Event;
import com.ralnetia.android.data.Lineups;
import com.ralnetia.android.helper.DisplayHelper;
import com.ralnetia.android.helper.SofaLinearLayout;
import com.ralnetia.android.helper.SofaPullToRefresh;
import com.ralnetia.android.network.URLBuilder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;

public class LineupsFragment extends AbstractServerFragment {

    private Event event;
    private Lineups lineups;

    private LineupsAdapter lineupsAdapter;
    private ListView lineupList;
    private View headerView;
    /**
     * Reset in onStop so the image is downloaded again on the first refresh after the fragment
     * returns.
     */
    private boolean firstTime = true;
    /**
     * Written by the background task and read on the main thread; recycleBitmap frees it before
     * each new download.
     */
    private Bitmap bmp = null;
    private boolean showImage;
    private SofaPullToRefresh mPullToRefreshAttacher;
    private String imageUrl;
    private LayoutInflater inflater;
    private ImageView image;
    private LinearLayout llLinupsContainer;
    private SofaLinearLayout llLineupsImageContainer;
    private LinearLayout llMsgContainer;
    private ScrollView linupsContainer;
    private ProgressBar progressBar;
    private String REQUEST_TAG;

    private DownloadLinupsImage downloadLinupsImage;

    /**
     * Constructor
     */
    public LineupsFragment() {
        super();
    }

    /**
     * Constructor
     */
    public LineupsFragment(SofaPullToRefresh mPullToRefreshAttacher, boolean showImage) {
        super();
        this.showImage = showImage;
        this.mPullToRefreshAttacher = mPullToRefreshAttacher;
    }


    /**
     * method called when the fragment is displayed
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        this.inflater = inflater;

        View root = inflater.inflate(R.layout.sofa_list_view, container, false);

        event = ((DetailsActivity) getActivity()).getEvent();
        // The tag includes the event id, so onStop cancels only this event's lineup requests.
        REQUEST_TAG = "LINEUPS_REQUEST_TAG_" + event.getId();

        lineupsAdapter = new LineupsAdapter(getActivity(), event);

        lineupList = (ListView) root.findViewById(android.R.id.list);

        // The image URL and header exist only with showImage; addHeader must run before
        // setAdapter, after which headers cannot be added on older Android versions.
        if (showImage) {
            imageUrl = URLBuilder.INSTANCE.buildURL(URLBuilder.URLs.LINEUPS_IMAGE, "id", "" + event.getId());
            addHeader(inflater);
        }
        lineupList.setDivider(null);
        lineupList.setDividerHeight(0);

        if (mPullToRefreshAttacher == null)
            mPullToRefreshAttacher = ((DetailsActivity) getActivity()).getPullToRefresh();

        mPullToRefreshAttacher.addRefreshView(lineupList, this);
        lineupList.setAdapter(lineupsAdapter);

        // Padding in dp converted to pixels: 6 dp on the sides and top, 8 dp at the bottom; this
        // overrides the 4 dp top set by addHeader.
        final int default_side_padding = DisplayHelper.convertDpToPx(getActivity(), 6);
        final int default_bottom_padding = DisplayHelper.convertDpToPx(getActivity(), 8);

        lineupList.setPadding(default_side_padding, default_side_padding, default_side_padding,
                default_bottom_padding);

        return root;
    }

    private void addHeader(LayoutInflater inflater) {
        // The progress container starts visible and the image container hidden; onPostExecute
        // swaps them once a bitmap exists.
        headerView = inflater.inflate(R.layout.fragment_lineups_image, null, true);
        progressBar = (ProgressBar) headerView.findViewById(R.id.pbLinups);
        llLinupsContainer = (LinearLayout) headerView.findViewById(R.id.llLinupsContainer);
        llLinupsContainer.setVisibility(View.VISIBLE);

        final int default_side_padding = DisplayHelper.convertDpToPx(getActivity(), 6);
        final int default_bottom_padding = DisplayHelper.convertDpToPx(getActivity(), 8);
        final int default_top_padding = DisplayHelper.convertDpToPx(getActivity(), 4);

        lineupList.setPadding(default_side_padding, default_top_padding, default_side_padding,
                default_bottom_padding);

        llLineupsImageContainer = (SofaLinearLayout) headerView.findViewById(R.id.llLineupsImageContainer);
        llLineupsImageContainer.setSelector(getResources().getDrawable(R.drawable.selector_widget_list_item_green));
        llLineupsImageContainer.setVisibility(View.GONE);
        llMsgContainer = (LinearLayout) headerView.findViewById(R.id.llMsgContainer);
        image = (ImageView) headerView.findViewById(R.id.lineups_image);
        headerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT));
        // Added as not selectable, so taps reach only the image container's own click listener.
        lineupList.addHeaderView(headerView, null, false);

        llLineupsImageContainer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openImageFullScreen();
            }

        });


    }

    /**
     * Open image in full screen mode
     */
    private void openImageFullScreen() {

        // Re-encoded as PNG bytes to travel in the intent; PNG ignores the quality value. With no
        // bitmap the tap does nothing.
        if (bmp != null) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
            byte[] byteArray = stream.toByteArray();
            Intent intent = new Intent(getActivity(), LineupsImageActivity.class);
            intent.putExtra(LineupsImageActivity.LINEUPS_IMAGE, byteArray);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getActivity().startActivity(intent);
        }
    }

    @Override
    protected void onLoadFinish(Object resource) {
        // The event's home and away names are set on the lineups before the rows reach the
        // adapter.
        lineups = (Lineups) resource;
        lineups.setTeamNames(event.getHomeTeam().getName(), event.getAwayTeam().getName());
        lineupsAdapter.notifyDataSetChanged(lineups.getLineups());
        mPullToRefreshAttacher.finishRefresh();
    }

    @Override
    public void onStop() {
        getRequestQueue().cancelAll(REQUEST_TAG);
        firstTime = true;
        super.onStop();
    }

    @Override
    public void refreshView() {
        mPullToRefreshAttacher.startRefresh();
        event = ((DetailsActivity) getActivity()).getEvent();

        if (showImage && firstTime) {
            // A new download starts only when none has run or the previous one has finished, so a
            // refresh never overlaps a running task.
            if (downloadLinupsImage == null || downloadLinupsImage.getStatus().equals(AsyncTask.Status.FINISHED)) {
                // The old bitmap is freed first, so if the new download fails bmp stays null and
                // the image container remains hidden.
                recycleBitmap();
                downloadLinupsImage = new DownloadLinupsImage();
                downloadLinupsImage.execute();
                firstTime = false;
            }
        }
        // The lineup data is requested on every refresh, whether or not an image download started.
        String url = URLBuilder.INSTANCE.buildURL(URLBuilder.URLs.LINEUPS, "id", "" + event.getId());
        getDataFromServer(url, REQUEST_TAG);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    private void recycleBitmap() {
        if (bmp != null) {
            // The view is cleared before recycling so it never draws a recycled bitmap.
            if (image != null) image.setImageBitmap(null);
            bmp.recycle();
            bmp = null;
        }
    }

    @Override
    public void onRefreshStarted(View view) {
        refreshView();
    }


    public class DownloadLinupsImage extends AsyncTask<Void, Void, Void> {

        /**
         * Captures the image view current when the task is created.
         */
        private final WeakReference<ImageView> viewReference = new WeakReference<ImageView>(image);

        @Override
        protected Void doInBackground(Void... values) {

            try {
                // Any failure is printed and bmp is left unchanged.
                bmp = decodeSampledBitmapFromResource();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void params) {
            super.onPostExecute(params);

            // Hides the progress area whether or not the download worked, and resets the list's
            // top padding to 6 dp.
            llLinupsContainer.setVisibility(View.GONE);
            try {
                // getActivity() returns null once the fragment is detached; the resulting
                // NullPointerException is caught below, so nothing further is updated.
                getActivity().getApplicationContext().getResources();
                final int default_side_padding = DisplayHelper.convertDpToPx(getActivity(), 6);
                final int default_bottom_padding = DisplayHelper.convertDpToPx(getActivity(), 8);
                lineupList.setPadding(default_side_padding, default_side_padding, default_side_padding,
                        default_bottom_padding);

                if (bmp != null) {
                    llLineupsImageContainer.setVisibility(View.VISIBLE);
                    ImageView imageView = viewReference.get();
                    imageView.setImageBitmap(bmp);
                }

            } catch (NullPointerException ex) {
            }

        }

        /**
         * Decodes the whole response stream at full size with no sampling, and closes the stream
         * after decoding.
         */
        public Bitmap decodeSampledBitmapFromResource() throws IOException {
            URL url = new URL(imageUrl);
            InputStream in = null;

            in = url.openConnection().getInputStream();

            Bitmap bitmap = null;
            System.gc();

            bitmap = BitmapFactory.decodeStream(in);

            if (in != null)
                in.close();

            return bitmap;
        }
    }

}
