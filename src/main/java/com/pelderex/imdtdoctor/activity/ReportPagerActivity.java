/*
 * Full-screen swipe viewer for the report items passed by ReportActivity. The comma-separated
 * imageurl extra is split into one URL per page, and isvideo and videourls are read at the same
 * page index. Pages are ImageViewWithProgress views loaded with Universal Image Loader; views
 * dropped by destroyItem go into a cache, and instantiateItem resets and reuses them. Video pages
 * show a play marker and, on tap, open VideoPlayActivity with their entry from videourls. The
 * counter follows the primary page, and the pager opens at the current extra.
 */
package com.pelderex.imdtdoctor.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.pelderex.imdtdoctor.R;
import com.pelderex.imdtdoctor.view.ImageViewWithProgress;
import com.pelderex.imdtdoctor.view.PinchImageView;
import com.pelderex.imdtdoctor.view.PinchImageViewPager;

import java.util.LinkedList;

public class ReportPagerActivity extends Activity 
{
	private TextView tvFinish, tvCurrent, tvTotal;
	/**
	 * pagerSize comes from the size extra, not from the split array's length, and it bounds every
	 * position used to index urlArr, isVideo and videoUrl.
	 */
	private int pagerSize, currentItem;
	private String[] urlArr;
	private String[] videoUrl;
	private boolean[] isVideo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report_pager); 
		Intent intent = getIntent();
		// String.split drops trailing empty strings, so a comma after the last URL adds no
		// element.
		urlArr = intent.getStringExtra("imageurl").split(",");
		pagerSize = intent.getIntExtra("size", 0);
		currentItem = intent.getIntExtra("current", 0);
		isVideo = intent.getBooleanArrayExtra("isvideo");
		videoUrl = intent.getStringArrayExtra("videourls");
		
		
		tvFinish = (TextView)findViewById(R.id.tvFinish);
		tvCurrent = (TextView)findViewById(R.id.tvCurrent);
		tvTotal = (TextView)findViewById(R.id.tvTotal);
		tvTotal.setText(pagerSize+"");
		tvFinish.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ReportPagerActivity.this.finish();
			}
		});
		
		final LinkedList<ImageViewWithProgress> viewCache = new LinkedList<ImageViewWithProgress>();
		
		final ImageLoader imageLoader = ImageLoader.getInstance();
		final DisplayImageOptions options;
		ImageLoaderConfiguration config = ImageLoaderConfiguration
														.createDefault(ReportPagerActivity.this);
		// The loader singleton is set up with default settings before any page asks for an image.
		imageLoader.init(config);
		options = DisplayImageOptions.createSimple();
		
		PinchImageViewPager pager = (PinchImageViewPager)findViewById(R.id.pager);
		
		pager.setAdapter(new PagerAdapter()
					{
						@Override
						public int getCount () 
						{
							return pagerSize;
						}
						@Override
						public boolean isViewFromObject (View arg0, Object arg1)
						{
							return arg0 ==arg1;
						}
						@Override
						public Object instantiateItem (ViewGroup container, final int position)
						{
							
							final ImageViewWithProgress img;
							// A view detached by destroyItem is reused, and reset is called on it
							// before its new content is loaded.
							if(viewCache.size()>0)
							{
								img = viewCache.remove();
								img.reset();
							}
							else 
							{
								img = new ImageViewWithProgress(ReportPagerActivity.this);
							}
							
							PinchImageView piv = img.getmPinchImageView();
							String urlString = urlArr[position];

							// While loading, the progress bar is shown and the image hidden; on
							// failure only the bar is hidden, so the image stays hidden.
							imageLoader.displayImage(urlString, piv, options, new ImageLoadingListener() {
								
								@Override
								public void onLoadingStarted(String imageUri, View view) {
									img.setProgressBarVisibility(true);
									img.setPinchImageViewVisibility(false);
								}
								
								@Override
								public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
									img.setProgressBarVisibility(false);
								}
								
								@Override
								public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
									img.setProgressBarVisibility(false);
									img.setPinchImageViewVisibility(true);
								}
								
								@Override
								public void onLoadingCancelled(String imageUri, View view) {
								}
							}, new ImageLoadingProgressListener() {
								
								@Override
								public void onProgressUpdate(String imageUri, View view, int current,
										int total) {
									// For example, 512 of 2048 bytes gives 25; the value is only
									// logged.
									int progress = Math.round(100.0f*current/total);
									Log.d("progress", progress+"");
								}
							});
							
							
							if (isVideo[position]) 
							{
								img.setVideoPlayVisibility(true);
								piv.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										Intent intent = new Intent(ReportPagerActivity.this, VideoPlayActivity.class);
										// Because position is final, each listener opens the video
										// of the page it was created for.
										intent.putExtra("url", videoUrl[position]);
										startActivity(intent);
									}
								});
							}
							else 
							{
								img.setVideoPlayVisibility(false);
							}
							
							container.addView(img);
							return img;
						}
						@Override
						public void destroyItem (ViewGroup container, int position, Object object)
						{
							ImageViewWithProgress img = (ImageViewWithProgress) object;
							container.removeView(img);
							// Kept so a later instantiateItem can reuse the view instead of
							// creating one.
							viewCache.add(img);
						}
						@Override
						public void setPrimaryItem (View container, int position, Object object)
						{
							// Positions start at 0, so the first page shows 1.
							tvCurrent.setText(position+1+"");
						}
					});
		
		// Opens on the item tapped in the grid, whose position was passed as current.
		pager.setCurrentItem(currentItem);
	}
}
