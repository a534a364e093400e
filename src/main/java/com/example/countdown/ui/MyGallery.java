/*
 * A Gallery adapter that shows each bitmap of the list in its own ImageView, with cell sizes
 * derived from the screen width.
 */
package com.example.countdown.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import java.util.List;

public class MyGallery extends BaseAdapter {

	private Context context;
	private List<Bitmap> images;
	private int width, height;
	public MyGallery(Context context, List<Bitmap> images,boolean isSmall) {
		this.context = context;
		this.images = images;
		
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		// Sizes scale from a 480 px reference width. Example: at 1080 px a small cell is 135 by
		// 135, and a normal cell is 337 wide and 84 high.
		if (isSmall) {
			width = wm.getDefaultDisplay().getWidth() * 60 / 480;
			height = width;
		}else{
			width = wm.getDefaultDisplay().getWidth() * 150 / 480;
			height = width / 4;		}
	}
	@Override
	public int getCount() {
		return images.size();
	}

	@Override
	public Object getItem(int position) {
		return images.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is not reused, so a new ImageView is built on every call.
		ImageView imageView = new ImageView(context);
		imageView.setLayoutParams(new Gallery.LayoutParams(width, height));
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		//将图片显示在ImageView里面
		imageView.setImageBitmap(images.get(position));
		
		// The last bitmap is shown at its own size, centred, instead of stretched to fill the
		// cell.
		if ( position == images.size() - 1) {
			imageView.setScaleType(ImageView.ScaleType.CENTER);
		}
		
		return imageView;
	}

}
