/*
 * Shows a full-screen, zoomable image decoded from bytes passed in the launching intent, under an
 * action bar that hides itself. onCreate decodes the bytes into bmp, wraps the ImageView in a
 * PhotoViewAttacher for zoom and tap handling, and schedules mRunnable on mHandler to hide the bar
 * after SHOW_DURATION seconds. Each tap toggles the bar and restarts that countdown. onDestroy
 * releases the attacher and recycles the bitmap.
 */
package com.ralnetia.android.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.ralnetia.android.ApplicationSingleton;
import com.ralnetia.android.R;

import uk.co.senab.photoview.PhotoViewAttacher;

public class LineupsImageActivity extends SherlockActivity {
	
	public static String LINEUPS_IMAGE = "com.ralnetia.android.LINEUPS_IMAGE";
	/**
	 * Seconds the action bar stays up before mRunnable hides it; it is multiplied by 1000 for
	 * postDelayed, so 3 gives 3000 ms.
	 */
	private static final int SHOW_DURATION = 3;
	
	private PhotoViewAttacher photoViewAttacher;
	
	private Bitmap bmp;
	private LinearLayout llImageContainer;
	private ImageView image;
	private ActionBar actionBar;
	
	/** Hide action bar handling **/
	Handler mHandler = new Handler();
	/**
	 * Every post of this runnable is preceded by removeCallbacks, so at most one hide is pending
	 * and repeated taps restart the countdown instead of stacking hides.
	 */
	Runnable mRunnable = new Runnable() {
	    @Override
	    public void run() {
	    	actionBar.hide();
	    }
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		actionBar = getSupportActionBar();
		actionBar.show();
		actionBar.setDisplayHomeAsUpEnabled(true);
		setTitle(getApplicationContext().getResources().getString(R.string.lineups));
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.lineups_image_activity);
		llImageContainer=(LinearLayout) findViewById(R.id.lineups_image_container);
		
		image=(ImageView) findViewById(R.id.lineups_image);
		// The launcher must put the encoded image under LINEUPS_IMAGE, because its length is read
		// unchecked when decoding.
		byte[] byteArray=getIntent().getByteArrayExtra(LINEUPS_IMAGE);

		if(bmp!=null){
			if(image!=null)
				image.setImageBitmap(null);
			bmp.recycle();
			bmp=null;
		}
		
		System.gc();
		
		bmp=BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
		image.setImageBitmap(bmp);
		
		photoViewAttacher = new PhotoViewAttacher(image);
		photoViewAttacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
			
			@Override
			public void onViewTap(View view, float x, float y) {
				// A tap flips visibility either way, and the restart below means a bar shown by a
				// tap disappears again SHOW_DURATION seconds later.
				if(actionBar.isShowing())
					actionBar.hide();	
				else
					actionBar.show();
				//removing callback to hide the action bar
				mHandler.removeCallbacks(mRunnable);
				//hiding the action bar after SHOW_DURATION seconds automatically
				mHandler.postDelayed(mRunnable, SHOW_DURATION*1000);
			}
		});
		//removing callback to hide the action bar
		mHandler.removeCallbacks(mRunnable);
		//hiding the action bar after SHOW_DURATION seconds automatically
		mHandler.postDelayed(mRunnable, SHOW_DURATION*1000);
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {        
        getSupportMenuInflater().inflate(R.menu.linups_menu, menu);        
        return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {        
		boolean selected = false;		
		switch (item.getItemId()) {
			// Up simply closes this screen and returns to whichever activity started it.
			case android.R.id.home:
				finish();
				selected = true;
				break;
			default:
				selected = super.onOptionsItemSelected(item);
				break;			
		}		
		return selected;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		photoViewAttacher.cleanup();
		// The view is detached from the bitmap before recycle so it never tries to draw a recycled
		// bitmap.
		if(bmp!=null){
			if(image!=null)
				image.setImageBitmap(null);
			bmp.recycle();
			bmp=null;
		}
		
		ApplicationSingleton.INSTANCE.unbindDrawables(llImageContainer);
		
	}

}
