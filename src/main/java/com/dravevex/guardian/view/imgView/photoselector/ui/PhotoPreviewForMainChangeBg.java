/*
 * A page view for the preview pager that inflates a layout with a gesture-enabled image and a
 * progress bar. It loads a PhotoModel's image through Universal Image Loader and shows the bitmap,
 * or a default picture if loading fails, hiding the progress bar in both cases. The Handler
 * variant of loadImage also reports the outcome as message 1 for failure or 2 for success, so a
 * caller can react. A click listener set on this layout is only stored, and it fires when the
 * inner image is tapped.
 */
package com.dravevex.guardian.view.imgView.photoselector.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.dravevex.guardian.R;
import com.dravevex.guardian.tools.ImageUtils;
import com.dravevex.guardian.view.imgView.photoselector.model.PhotoModel;
import com.dravevex.guardian.view.imgView.polites.GestureImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class PhotoPreviewForMainChangeBg extends LinearLayout implements View.OnClickListener {

	private static final String TAG = PhotoPreviewForMainChangeBg.class.getSimpleName();

	private GestureImageView ivContent;
	private ProgressBar pbLoading;
	/**
	 * Shared by all instances; each load passes the current value to ImageUtils and keeps whatever
	 * it returns.
	 */
	private static ImageLoader imageLoader = null;
	private static DisplayImageOptions options = null;
	private OnClickListener clickListener;
	
	public PhotoPreviewForMainChangeBg(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.view_photopreview, this, true);
		pbLoading = (ProgressBar) findViewById(R.id.pb_loading_vpp);
		ivContent = (GestureImageView) findViewById(R.id.iv_content_vpp);
		// Image taps arrive in onClick below, which forwards them to the stored listener.
		ivContent.setOnClickListener(this);
	}
	
	/**
	 * Attributes and style are ignored; both XML constructors build the same view as the
	 * one-argument constructor.
	 */
	public PhotoPreviewForMainChangeBg(Context context, AttributeSet attrs, int defStyle) {
		this(context);
	}
	
	public PhotoPreviewForMainChangeBg(Context context, AttributeSet attrs) {
		this(context);
	}
	
	public void loadImage(PhotoModel photoModel,final Context context) {
		if (photoModel.getOriginalPath().contains("http")){
			String txt = photoModel.getOriginalPath().replace("\\", "");
			loadImage(txt,context);
		} else {
			loadImage("file://" + photoModel.getOriginalPath(),context);
		}
	}

	private void loadImage(String path, final Context context) {
		imageLoader = ImageUtils.initImageLoader(imageLoader, context);
		options = ImageUtils.initDisplayImageOptions(options, context);
		// The bitmap is applied in the listener rather than bound to ivContent, so the loader gets
		// no target view.
		imageLoader.loadImage(path,options,new SimpleImageLoadingListener(){

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			}

			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				ivContent.setImageBitmap(loadedImage);
				pbLoading.setVisibility(View.GONE);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				ivContent.setImageResource(R.mipmap.default_slider_image);
				pbLoading.setVisibility(View.GONE);
			}
		});
	}

	public void loadImage(PhotoModel photoModel,final Context context,final Handler handler) {
		if (photoModel.getOriginalPath().contains("http")){
			String txt = photoModel.getOriginalPath().replace("\\", "");
			loadImage(txt,context,handler);
		} else {
			loadImage("file://" + photoModel.getOriginalPath(),context,handler);
		}
	}

	private void loadImage(String path, final Context context,final Handler handler) {
		imageLoader = ImageUtils.initImageLoader(imageLoader, context);
		options = ImageUtils.initDisplayImageOptions(options, context);
		imageLoader.loadImage(path,options,new SimpleImageLoadingListener(){

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			}

			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				Message msg = new Message();
				msg.what = 2;
				// Sent before the view is updated, so handler must be non-null. A cancelled load
				// sends nothing, leaving the receiver in its previous state.
				handler.sendMessage(msg);
				ivContent.setImageBitmap(loadedImage);
				pbLoading.setVisibility(View.GONE);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				Message msg = new Message();
				msg.what = 1;
				handler.sendMessage(msg);
				ivContent.setImageResource(R.mipmap.default_slider_image);
				pbLoading.setVisibility(View.GONE);
			}
		});
	}
	
	@Override
	public void setOnClickListener(OnClickListener l) {
		// The listener is stored instead of being registered on the layout, so taps on the
		// layout's own area outside the image do not call it.
		this.clickListener = l;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_content_vpp) {
			if (clickListener != null) {
				// Forwards ivContent rather than this layout, so the listener receives the inner
				// image view as its argument.
				clickListener.onClick(ivContent);
			}
		}
	}
}
