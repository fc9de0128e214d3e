package com.ralnetia.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.ralnetia.android.R;

/**
 * A message shown as a dialog: TITLE_POPUP, SUBTITLE_POPUP and INFO_POPUP. With DOWNLOAD_POPUP its
 * OK button opens that link; the review popup (type 303) can be declined for good.
 */
public class PopUpActivity extends Activity {

    public static final int NO_PLAY_SERVICES = 302;
    public static final int REVIEW = 303;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_activity);
        final Intent intent = getIntent();
        show(R.id.title_popup, intent.getStringExtra("TITLE_POPUP"));
        show(R.id.subtitle_popup, intent.getStringExtra("SUBTITLE_POPUP"));
        show(R.id.info_popup, intent.getStringExtra("INFO_POPUP"));

        findViewById(R.id.positive_popup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String link = intent.getStringExtra("DOWNLOAD_POPUP");
                if (link != null) {
                    if (intent.getIntExtra("POPUP_TYPE", 0) == REVIEW) {
                        reviewAnswered();
                    }
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
                }
                finish();
            }
        });
        View negative = findViewById(R.id.negative_popup);
        negative.setVisibility(intent.hasExtra("DOWNLOAD_POPUP") ? View.VISIBLE : View.GONE);
        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (intent.getIntExtra("POPUP_TYPE", 0) == REVIEW) {
                    reviewAnswered();
                }
                finish();
            }
        });
    }

    private void show(int id, String text) {
        TextView view = (TextView) findViewById(id);
        view.setText(text);
        view.setVisibility(text == null || text.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * StartActivity asks for a review no more once it is answered.
     */
    private void reviewAnswered() {
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("ask_review", false).commit();
    }
}
