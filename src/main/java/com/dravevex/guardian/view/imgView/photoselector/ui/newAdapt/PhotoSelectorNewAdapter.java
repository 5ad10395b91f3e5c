/*
 * Backs a grid of photo thumbnails with a list of PhotoModel items, reusing each inflated cell
 * through an ItemHolder kept in the view's tag. For each position, getView sizes the image as a
 * square and gives checked items a selected marker and a gray tint. It then shows either a bitmap
 * the model already holds or the file at its original path through Universal Image Loader. File
 * loads are delayed briefly and checked against the ImageView's tag, so a recycled cell only shows
 * the path it was last bound to. The list is held by reference and can be replaced with setList.
 */
package com.dravevex.guardian.view.imgView.photoselector.ui.newAdapt;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravevex.guardian.R;
import com.dravevex.guardian.tools.ImageUtils;
import com.dravevex.guardian.view.imgView.photoselector.model.PhotoModel;
import com.dravevex.guardian.view.imgView.photoselector.ui.util.CommonUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Random;

public class PhotoSelectorNewAdapter extends BaseAdapter {

    private final String TAG = PhotoSelectorNewAdapter.class.getSimpleName();

    private int m_nSelectItem = -1;
    private int maxItem = -1;
    private PhotoModel photoModel;
    private Activity mActivity;
    private List<PhotoModel> mList;
    private ImageLoader imageLoader = null;
    private DisplayImageOptions options = null;
    private Resources resources = null;

    private WindowManager wm = null;
    private Resources res = null;

    /**
     * Cached margin dimension and screen size, where -1 means the value has not been read yet;
     * setLayoutParamForImage fills them on first use.
     */
    private int nM1 = -1;
    private int mWidth = -1;
    private int mHeight = -1;
    /**
     * When not -1, this value is the fixed side of every square cell, replacing the size computed
     * from the screen width.
     */
    private int mSetHeight = -1;

    private RelativeLayout.LayoutParams paramsForImage = null;
    private LayoutInflater m_layInflater = null;


    /**
     * The list reference is stored as given rather than copied, so later edits to the caller's
     * list show up after the adapter is refreshed.
     */
    public PhotoSelectorNewAdapter(Activity activity, List<PhotoModel> list) {
        try {
            mActivity = activity;
            mList = list;
            m_layInflater = LayoutInflater.from(activity);

        } catch (Exception e) {
        }
    }

    private CallBackInterface mCallBackInterface = null;

    public interface CallBackInterface {
        void callBackFunction(int position);
    }

    /**
     * 用于监听回调设置
     *
     * @param callBackListen
     */
    public void setCallBackListen(CallBackInterface callBackListen) {
        mCallBackInterface = callBackListen;
    }

    /**
     * Makes the same three ImageUtils calls as initFirst, and getView repeats them on every bind.
     */
    public void init() {
        imageLoader = ImageUtils.initImageLoader(imageLoader, mActivity);
        options = ImageUtils.initDisplayImageOptions(options, mActivity);
        resources = ImageUtils.initResources(resources, mActivity);

    }

    public void initFirst() {
        imageLoader = ImageUtils.initImageLoader(imageLoader, mActivity);
        options = ImageUtils.initDisplayImageOptions(options, mActivity);
        resources = ImageUtils.initResources(resources, mActivity);

    }

    public void setSelectItem(int nIndex) {
        m_nSelectItem = nIndex;
    }

    public void setList(List<PhotoModel> list) {
        mList = list;
    }

    /**
     * Returns 0 while no list is set; getItem likewise returns null for a null list or an
     * out-of-range position, because the exception is swallowed.
     */
    public int getCount() {
        int nRet = 0;
        try {
            if (mList != null) {
                nRet = mList.size();
            }
        } catch (Exception e) {
        }
        return nRet;
    }

    public Object getItem(int position) {
        Object rObj = null;
        try {
            if (mList != null) {
                rObj = mList.get(position);
            }

        } catch (Exception e) {
        }
        return rObj;
    }

    /**
     * The row position doubles as the item id, so ids are not stable when the list changes.
     */
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {

            final ItemHolder holder;
            // A recycled cell already carries its ItemHolder in its tag, so its child views are
            // not looked up again.
            if (convertView != null) {

                holder = (ItemHolder) convertView.getTag();

            } else {

                convertView = m_layInflater.inflate(R.layout.item_new_select_photo, null);

                holder = new ItemHolder();
                holder.setImageView((ImageView) convertView.findViewById(R.id.iv_photo_lpsi));
                holder.setM_layItem((RelativeLayout) convertView.findViewById(R.id.reyAll));
                holder.setCbPhoto((TextView) convertView.findViewById(R.id.cb_photo_lpsi));
                convertView.setTag(holder);
            }

            // Sizing runs on every bind, because recycled and new cells both pass through here.
            setLayoutParamForImage(holder.getImageView(), mActivity);

            photoModel = new PhotoModel();
            photoModel = mList.get(position);

            imageLoader = ImageUtils.initImageLoader(imageLoader, mActivity);
            options = ImageUtils.initDisplayImageOptions(options, mActivity);
            resources = ImageUtils.initResources(resources, mActivity);


            // Checked photos get the selected state on the marker and a gray multiply tint;
            // unchecked ones clear the filter so a recycled cell does not keep a previous item's
            // tint.
            if (photoModel.isChecked()) {
                holder.getCbPhoto().setSelected(true);
                holder.getImageView().setDrawingCacheEnabled(true);
                holder.getImageView().buildDrawingCache();
                holder.getImageView().setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
            } else {
                holder.getCbPhoto().setSelected(false);
                holder.getImageView().clearColorFilter();
            }

            // An image is only requested when the model has a non-empty original path.
            if (CommonUtils.isStrNotEmpty(photoModel.getOriginalPath())) {
                loadImg(holder.getImageView(), photoModel, position);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    private void setLayoutParamForImage(ImageView itemImage, Activity pActometh) {
        try {
            // With a fixed side set, the layout params are built once and reused after that.
            if (mSetHeight != -1) {
                if (paramsForImage == null) {
                    paramsForImage = new RelativeLayout.LayoutParams(mSetHeight, mSetHeight);
                    itemImage.setLayoutParams(paramsForImage);
                    itemImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
            } else {

                // The window manager and resources are fetched lazily, and each is cached on first
                // use.
                if (wm == null) {
                    wm = pActometh.getWindowManager();
                }
                if (res == null) {
                    res = pActometh.getResources();
                }
                if (nM1 == -1) {
                    nM1 = (int) res.getDimension(R.dimen.main_1h);
                }
                if (mWidth == -1) {
                    mWidth = wm.getDefaultDisplay().getWidth();
                }
                if (mHeight == -1) {
                    mHeight = wm.getDefaultDisplay().getHeight();
                }

                // Square cell: three columns with four gaps across the screen width
                int nSetHeight = (int) ((mWidth - (nM1 * 4)) / 3f);
                // For example, a 1080-pixel-wide screen with a 10-pixel margin gives (1080 - 40) /
                // 3 = 346.67, truncated to 346 pixels per side.
                paramsForImage = new RelativeLayout.LayoutParams(nSetHeight, nSetHeight);
                itemImage.setLayoutParams(paramsForImage);
                itemImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A bitmap already held in memory takes priority over loading from the file path.
     */
    private void loadImg(final ImageView imageView, PhotoModel photoModel, final int position) {

        if (photoModel.getBitmap() != null) {
            // Clearing the tag makes any pending delayed load for this view fail its check,
            // because String.valueOf(null) is "null" and never matches a file path.
            imageView.setTag(null);
            imageView.setImageBitmap(photoModel.getBitmap());

        } else {
            try {
                // The prefix turns the stored path into a file URI for the image loader.
                final String strPath = "file://" + photoModel.getOriginalPath();
                // If the view is already tagged with this path, no new request is queued, so
                // rebinding the same item does not reload it.
                if (!strPath.equals(String.valueOf(imageView.getTag()))) {
                    imageView.setTag(strPath);

                    // The Handler uses the looper of the calling thread, normally the UI thread
                    // during getView, and the delay is 0 to 9 milliseconds.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            // The tag is checked again because the cell may have been recycled for
                            // another photo during the delay; a stale request is then dropped.
                            if (strPath.equals(String.valueOf(imageView.getTag()))) {
                                imageLoader.displayImage(strPath, imageView);
                            }
                        }
                    }, new Random().nextInt(10));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Holds the child views found once per inflated cell, so binding does not repeat findViewById.
     */
    private class ItemHolder {
        private ImageView imageView = null;
        private TextView cbPhoto = null;
        private RelativeLayout m_layItem = null;

        public TextView getCbPhoto() {
            return cbPhoto;
        }

        public void setCbPhoto(TextView cbPhoto) {
            this.cbPhoto = cbPhoto;
        }

        public ImageView getImageView() {
            return imageView;
        }

        public void setImageView(ImageView imageView) {
            this.imageView = imageView;
        }

        public RelativeLayout getM_layItem() {
            return m_layItem;
        }

        public void setM_layItem(RelativeLayout m_layItem) {
            this.m_layItem = m_layItem;
        }
    }
}
