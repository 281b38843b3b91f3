/*
 * A compound view that inflates view_image_progress into itself and exposes show/hide toggles for
 * its PinchImageView, progress bar and video-play icon. reset() is passed on to the
 * PinchImageView. Each toggle maps false to GONE, so a hidden part takes no layout space.
 */
package com.pelderex.imdtdoctor.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.pelderex.imdtdoctor.R;

public class ImageViewWithProgress extends RelativeLayout{
	 private ProgressBar mProgressBar;
	 private ImageView mVideoPlayView;
	 private PinchImageView mPinchImageView;
	 
	 public ImageViewWithProgress(Context context) {
	    super(context);
	    LayoutInflater.from(context).inflate(R.layout.view_image_progress, this);
	    mPinchImageView = (PinchImageView)findViewById(R.id.image);
	    mProgressBar = (ProgressBar)findViewById(R.id.imgProgressBar);
	    mVideoPlayView = (ImageView)findViewById(R.id.imgVideoPlay);
	  }
	
	 /**
	  * A null Boolean throws when unboxed.
	  */
	 public void setProgressBarVisibility(Boolean isVisible){mProgressBar.setVisibility(isVisible ? View.VISIBLE : View.GONE);}
	
	 public PinchImageView getmPinchImageView() {return mPinchImageView;}
	
	 /**
	  * Only the field is swapped; the new view is not added to this layout. Later toggles and
	  * reset() act on the new object while the inflated one stays in place.
	  */
	 public void setmPinchImageView(PinchImageView mPinchImageView) {this.mPinchImageView = mPinchImageView;}
	
	 /**
	  * As with the progress setter, a null Boolean throws here when it is unboxed.
	  */
	 public void setVideoPlayVisibility(Boolean isVisible){mVideoPlayView.setVisibility(isVisible ? View.VISIBLE : View.GONE);}
	
	 public void setPinchImageViewVisibility(Boolean isVisible){mPinchImageView.setVisibility(isVisible ? View.VISIBLE : View.GONE);}
	
	 public void reset(){mPinchImageView.reset();}
}
