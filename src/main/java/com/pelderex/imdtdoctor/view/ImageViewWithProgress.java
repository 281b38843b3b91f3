package com.pelderex.imdtdoctor.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.pelderex.imdtdoctor.R;

public class ImageViewWithProgress extends RelativeLayout{
	 private ProgressBar mProgressBar;
	 private ImageView mVidePlayView;
	 private PinchImageView mPinchImageView;
	 
	 public ImageViewWithProgress(Context context) {
	    super(context);
	    // Inflating with this as root attaches the layout's views to this view, so the lookups
	    // below find them.
	    LayoutInflater.from(context).inflate(R.layout.view_image_progress, this);
	    mPinchImageView = ((PinchImageView)findViewById(R.id.image));
	    mProgressBar = ((ProgressBar)findViewById(R.id.imgProgressBar));
	    mVidePlayView = ((ImageView)findViewById(R.id.imgVideoPlay));
	  }
	
	 /**
	  * 0 and 8 are View.VISIBLE and View.GONE. A null Boolean throws when unboxed.
	  */
	 public void setProgressBarVisibility(Boolean isVisible){mProgressBar.setVisibility(((isVisible.booleanValue()) ? 0 : 8));}
	
	 public PinchImageView getmPinchImageView() {return mPinchImageView;}
	
	 /**
	  * Swaps the field only; the inflated view stays in the layout, while reset() and the
	  * visibility setter then act on the new view.
	  */
	 public void setmPinchImageView(PinchImageView mPinchImageView) {this.mPinchImageView = mPinchImageView;}
	
	 public void setVidePlayVisibility(Boolean isVisible){mVidePlayView.setVisibility(((isVisible.booleanValue()) ? 0 : 8));}
	
	 public void setPinchImageViewVisibility(Boolean isVisible){mPinchImageView.setVisibility(((isVisible.booleanValue()) ? 0 : 8));}
	
	 public void reset(){mPinchImageView.reset();}
}
