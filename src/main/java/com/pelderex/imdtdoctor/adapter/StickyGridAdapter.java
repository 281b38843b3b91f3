/*
 * Supplies a sticky-header grid of report media, with each list entry becoming one cell and the
 * cells grouped under date headers. getHeaderId turns each entry's mh_datetime into a day
 * timestamp, so neighbouring entries with the same day share one header, and getHeaderView shows
 * that date text. getView loads the entry's thumb_url thumbnail with Picasso, marks .mp4 entries
 * with a media icon, and shows or hides the delete checkmark according to the flag set through
 * setIsShowDelete.
 */
package com.pelderex.imdtdoctor.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;
import com.pelderex.imdtdoctor.R;
import com.pelderex.imdtdoctor.view.MyImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class StickyGridAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter{
	
	 private List<JSONObject> list;
	 private Context mContext;
	 private LayoutInflater mInflater;
	 private GridView mGridView;
	 private Boolean isShowDelete = false;
	 
	 private Point mPoint = new Point(0, 0);//用来封装ImageView的宽和高的对象  
	 
	 public StickyGridAdapter(Context context, List<JSONObject> list, GridView mGridView) {
		 this.mContext = context;
		 this.list = list;
		 this.mInflater = LayoutInflater.from(context);
		 this.mGridView = mGridView;
	 }
	 
	 public void setIsShowDelete(Boolean tag) {
		 this.isShowDelete = tag;
		 // Redrawing all cells is what makes the new flag visible, since getView reads it for
		 // every cell.
		 notifyDataSetChanged();
	 }
	 
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public JSONObject getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		// 缓存组件
		ViewHolder mViewHolder = new ViewHolder();
		// A new cell is inflated on every call and convertView is not reused, so each cell starts
		// from the layout's default visibilities.
		View view = mInflater.inflate(R.layout.report_grid_item, parent, false);
		mViewHolder.mMediaView = (ImageView) view.findViewById(R.id.imgMedia);
		mViewHolder.mImageView = (MyImageView) view.findViewById(R.id.grid_item);
		mViewHolder.mCheckView = (ImageView) view.findViewById(R.id.image_checkmark);
		mViewHolder.mSelectedView = (ImageView) view.findViewById(R.id.image_select);
		view.setTag(mViewHolder);
		
		//记录ImageView测量后的宽和高
		mViewHolder.mImageView.setOnMeasureListener(new MyImageView.OnMeasureListener() {
			 @Override  
		        public void onMeasureSize(int width, int height) {  
		            // Each cell's measured image size overwrites mPoint, so the field holds one
		            // shared value, not one per cell.
		            mPoint.set(width, height);  
		 	    }
		 });
		 
		//获取图片信息
		JSONObject object = list.get(position);
		String type = "";
		String urlString = "";
		try {
			// A missing mh_type leaves both strings empty, because the throw skips the thumb_url
			// read; the cell then shows only the placeholder.
			type = object.getString("mh_type");
			urlString = list.get(position).getString("thumb_url");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	
		// Only .mp4 entries show the media overlay icon; both branches load the same thumbnail.
		if(type.equals(".mp4")) {
			mViewHolder.mImageView.setImageResource(R.drawable.login_logo);
			mViewHolder.mMediaView.setVisibility(View.VISIBLE);
			getImage(mViewHolder,urlString);	
		}else{
			mViewHolder.mImageView.setImageResource(R.drawable.login_logo);
			getImage(mViewHolder,urlString);
	    }
		
		//如需要删除，则显示删除按键
		if(this.isShowDelete) {
			mViewHolder.mCheckView.setVisibility(View.VISIBLE);
		} else {
			mViewHolder.mCheckView.setVisibility(View.GONE);
			// Leaving delete mode also hides the selection mark, which is not shown anywhere in
			// this adapter.
			mViewHolder.mSelectedView.setVisibility(View.GONE);
		}
		
		return view;
		
	}
	
	public static class ViewHolder {
        public MyImageView mImageView;
        public ImageView mCheckView;
        public ImageView mMediaView;
        public ImageView mSelectedView;
    }

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		
		HeaderViewHolder mHeaderHolder;
		
		if (convertView == null) {
            mHeaderHolder = new HeaderViewHolder();
            convertView = mInflater.inflate(R.layout.report_time_header, parent, false);
            
            mHeaderHolder.mTextView = (TextView) convertView.findViewById(R.id.tvTimeHeader);
            
            convertView.setTag(mHeaderHolder);
        } else {
            mHeaderHolder = (HeaderViewHolder) convertView.getTag();
        }
		
		 // 设置对应的头部文字信息
		try {
			// Shows the raw mh_datetime string, the same value that getHeaderId parses.
			mHeaderHolder.mTextView.setText(list.get(position).getString("mh_datetime"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return convertView;
	}

	public static class HeaderViewHolder {
        public TextView mTextView;
    }
	
	@SuppressLint("SimpleDateFormat")
	@Override
	public long getHeaderId(int position) {
			long headId = 0;
			// Only year, month and day are parsed, so entries on the same day get equal ids and
			// fall under one header; parse ignores any text after the day part.
			SimpleDateFormat df = new SimpleDateFormat("yyyy年MM月dd日");
			try {
				headId = df.parse(list.get(position).getString("mh_datetime")).getTime();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (ParseException e) {
				e.printStackTrace();
			}
			
			// A missing or unparsable date yields 0, so all such entries share a single header.
			return headId;
	}
	
	//Picasso载入图片
	private void getImage(ViewHolder viewHolder, String picUrl) {
		Picasso.with(mContext)
				.load(picUrl.trim().isEmpty() ? null : picUrl)	//无缩略图时只显示占位图
				.placeholder(R.drawable.login_logo)//图片加载完成前显示该图片
				.into(viewHolder.mImageView);		//目标imageview的对象
	}
}
