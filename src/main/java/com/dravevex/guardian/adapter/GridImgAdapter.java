package com.dravevex.guardian.adapter;

import android.app.Activity;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravevex.guardian.R;
import com.dravevex.guardian.tools.ValidateUtils;
import com.dravevex.guardian.view.dialog.GridImgMode;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid cells with an image and a title, one cell per GridImgMode.
 */
public class GridImgAdapter extends BaseAdapter{

    private final  String TAG = GridImgAdapter.class.getSimpleName();
    /**
     * 选择项索引
     */
    private int m_nSelectItem = -1;

    /**
     * 列表数据信息表
     */
    private List<GridImgMode> mList = null;

    /**
     * 布局填充器
     */
    private LayoutInflater m_layInflater = null;

    private GridImgMode gridImgMode;
    private Activity mActivity;
    private ImageLoader imageLoader = null;
    private DisplayImageOptions options = null;
    private Resources resources = null;
    public GridImgAdapter(Activity context, List<GridImgMode> list) {
        super();
       try{
           mActivity =  context;
           mList = list;
           m_layInflater = LayoutInflater.from(context);
       }catch (Exception e){

       }
    }

    public void setSelectItem(int nSelectItem) {
        m_nSelectItem = nSelectItem;
    }

    /**
     * Replaces the list without notifying. Callers must call notifyDataSetChanged for the grid to
     * redraw.
     */
    public void setList(ArrayList<GridImgMode> list){
        mList = list;
    }

    @Override
    public int getCount() {
        try{
            if (mList != null) {
                return mList.size();
            }
        }catch (Exception e){

        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        try{
            if (mList != null) {
                return mList.get(position);
            }
        }catch (Exception e){

        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids change whenever the list is reordered.
        return position;
    }

    /**
     * 布局加载项
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Any exception while binding is printed and the view is returned as it stands. If
        // inflation itself failed, that view is null.
        try{
            ItemHolder holder = null;
            if(convertView != null){
                holder = (ItemHolder)convertView.getTag();
            }else{
                convertView = m_layInflater.inflate (R.layout.common_item_img, null);
                holder = new ItemHolder();
                holder.setImageView((ImageView) convertView.findViewById(R.id.imageView));
                holder.setTextView((TextView) convertView.findViewById(R.id.textView));
                convertView.setTag(holder);
            }
            gridImgMode = new GridImgMode();
            gridImgMode = mList.get(position);

            // An image id of -1 means no image. The background is then cleared.
            if(gridImgMode.getmImgId() != -1){
                holder.getImageView().setBackground(mActivity.getResources().getDrawable(gridImgMode.getmImgId()));
            }else{
                holder.getImageView().setBackground(null);
            }
            //文本放到TextView上
            if(!ValidateUtils.isEmpty(gridImgMode.getStrTitle())){
                holder.getTextView().setText(gridImgMode.getStrTitle());
            }else{
                holder.getTextView().setText("");
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    private class ItemHolder{
        private ImageView imageView = null;
        private TextView textView = null;

        public ImageView getImageView() {
            return imageView;
        }

        public void setImageView(ImageView imageView) {
            this.imageView = imageView;
        }

        public TextView getTextView() {
            return textView;
        }

        public void setTextView(TextView textView) {
            this.textView = textView;
        }
    }

}
