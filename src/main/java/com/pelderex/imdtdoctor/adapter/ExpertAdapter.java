/*
 * Binds a list of expert JSON objects to rows of item_expert, one row per list entry. getView
 * reuses recycled rows through the ViewHolder kept in each row's tag and fills five text fields
 * from the entry. For the avatar it either loads the useravatar URL with Universal Image Loader or
 * shows a fixed icon chosen by usertype. getImage hides the avatar while it loads and shows it
 * when loading completes, and clearImageCache empties the loader's memory and disk caches.
 */
package com.pelderex.imdtdoctor.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.pelderex.imdtdoctor.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ExpertAdapter extends BaseAdapter{
	
	private Context context = null;
	private List<JSONObject> list = null;
	private ImageLoader imageLoader;
	
	public ExpertAdapter(Context context,List<JSONObject> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return this.list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
    
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder viewHolder = null;
		//若缓存为空，重新加载
		if (convertView != null) {
			// A recycled row already carries the holder set below, so no view lookups are
			// repeated.
			viewHolder = (ViewHolder) convertView.getTag();
		} else {
			convertView = LayoutInflater.from(this.context).inflate(R.layout.item_expert, parent, false);
			// 获取控件
			viewHolder = new ViewHolder();
			viewHolder.mImage = (ImageView) convertView.findViewById(R.id.imgExpert);
			viewHolder.mHolder = (ImageView) convertView.findViewById(R.id.imgHolder);
			viewHolder.mName = (TextView) convertView.findViewById(R.id.tvExpertName);
			viewHolder.mTitle = (TextView) convertView.findViewById(R.id.tvExpertTitle);
			viewHolder.mHospital = (TextView) convertView.findViewById(R.id.tvExpertHospital);
			viewHolder.mDepartment = (TextView) convertView.findViewById(R.id.tvExpertDepartment);
			viewHolder.mProfession = (TextView) convertView.findViewById(R.id.tvExpertProfession);
			convertView.setTag(viewHolder);
		}
		
		// The loader is fetched from its singleton on every call and stored in the field that
		// getImage and clearImageCache use, so clearImageCache relies on getView having run at
		// least once.
		imageLoader = ImageLoader.getInstance();		// 生成实例
	    imageLoader.init(ImageLoaderConfiguration.createDefault(this.context));
		
		// All JSON reads share this try, so a missing key ends binding for the row at that point;
		// views not yet set keep whatever a recycled row last showed.
		try {
			//设定头像图片
			if(list.get(position).has("useravatar")) {
				String urlString = list.get(position).getString("useravatar");	
				// Entries with an avatar go through ImageLoader, which hides the view until the
				// bitmap arrives.
				getImage(viewHolder,urlString);
			} else {
				// 复用的行：撤下上一位的头像及其未完成的加载
				imageLoader.cancelDisplayTask(viewHolder.mImage);
				viewHolder.mImage.setImageDrawable(null);
				viewHolder.mImage.setVisibility(View.VISIBLE);
				// A usertype of "2" picks the expert icon; any other value picks the doctor icon,
				// and a missing usertype throws and skips the rest of the row.
				if(list.get(position).getString("usertype").equals("2")) {
					viewHolder.mImage.setBackgroundResource(R.drawable.ic_expert);
				} else {
					viewHolder.mImage.setBackgroundResource(R.drawable.ic_doctor);
				}
			}
			
			//向各个控件中置入所获取的信息
			viewHolder.mName.setText(list.get(position).getString("name"));
			viewHolder.mTitle.setText(list.get(position).getString("jobtitle"));
			viewHolder.mHospital.setText(list.get(position).getString("hospital_name"));
			viewHolder.mDepartment.setText(list.get(position).getString("department_name"));
			viewHolder.mProfession.setText(list.get(position).getString("profession"));
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return convertView;
	}
	
	//使用ImageLoader(Start)
	private void getImage(final ViewHolder viewHolder, String picUrl) {
		// 控制imageLoader的行为
	    DisplayImageOptions options = new DisplayImageOptions.Builder()
	            .cacheInMemory(true)	// 设置图片可以缓存在内存里(是否要缓存到内存中
	            .cacheOnDisk(true) 		// 设置图片可以缓存在磁盘上(是否要缓存到硬盘上)
	            .build(); 				// 构建完成
	    
	    // Both caches are enabled, so scrolling back to a row reuses the stored bitmap instead of
	    // downloading it again.
	    imageLoader.displayImage(picUrl, viewHolder.mImage, options, new ImageLoadingListener(){

			@Override
			public void onLoadingStarted(String arg0, View arg1) {
				// The image stays hidden until loading completes. After a failure it remains
				// invisible, until the row is bound to an entry without an avatar.
				viewHolder.mImage.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onLoadingFailed(String arg0, View arg1,
					FailReason arg2) {
			}

			@Override
			public void onLoadingComplete(String arg0, View arg1,
					Bitmap arg2) {
				viewHolder.mImage.setVisibility(View.VISIBLE);
			}

			@Override
			public void onLoadingCancelled(String arg0, View arg1) {
			}	    	
	    });		
	}
	//使用ImageLoader(End)
   
	public void clearImageCache() {		//清除内存和磁盘中的图片缓存
		// Clears the caches of the singleton loader instance, which affects every view that uses
		// ImageLoader, not only this list.
		imageLoader.clearMemoryCache();
		imageLoader.clearDiskCache();	
	}
	
    //类似C结构，便于返回不影响结构
	static class ViewHolder{
		ImageView mImage;
		ImageView mHolder;
		TextView mName;
		TextView mTitle;
		TextView mHospital;
		TextView mDepartment;
		TextView mProfession;
	}
}
