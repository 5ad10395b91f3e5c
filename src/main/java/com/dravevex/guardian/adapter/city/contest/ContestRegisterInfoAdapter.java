/*
 * Shows contest registration details as title/value rows built from a JSONArray of objects. Row 0
 * is laid out as a title with a round avatar, and its value is used as an image path on the API
 * server. Every other row shows its title and value as text. getItemViewType picks the layout by
 * position alone, and getView recycles each layout through its own holder class.
 */
package com.dravevex.guardian.adapter.city.contest;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dravevex.guardian.R;
import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.tools.ImageUtils;
import com.dravevex.guardian.tools.JsonUtils;
import com.dravevex.guardian.view.RoundImageView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContestRegisterInfoAdapter extends BaseAdapter
{
    private Context mContext;
    
    private JSONArray mDatas;
    
    public ContestRegisterInfoAdapter(final Context context)
    {
        this.mContext = context;
    }
    
    /**
     * The array is kept by reference. Each element must be a JSONObject with title and value keys.
     */
    public ContestRegisterInfoAdapter(final Context context, JSONArray courseDatas)
    {
        this.mContext = context;
        this.mDatas = courseDatas;
    }
    
    /**
     * 重新装载adapter的数据
     * @param data
     *            JSONArray
     */
    public void setData(JSONArray data)
    {
        // Does not refresh the list; call notifyDataSetChanged afterwards.
        this.mDatas = data;
    }
    
    @Override
    public int getCount()
    {
        // The row count is the array length, or 0 before any data is set.
        return mDatas == null ? 0 : mDatas.length();
    }
    
    @Override
    public Object getItem(int position)
    {
        // Returns null for every row, since getView reads mDatas directly.
        return null;
    }
    
    @Override
    public long getItemId(int position)
    {
        return 0;
    }
    
    @Override
    public int getItemViewType(int position)
    {
        // Only position 0 is the photo row, so a one-element array shows only that type.
        return position == 0 ? 0 : 1;
    }
    
    @Override
    public int getViewTypeCount()
    {
        return 2;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        final CourseCalendarDetailItemHolder holder;
        final CourseCalendarDetailPhotoItemHolder photoItemHolder;
        int type = getItemViewType(position);
        
        try
        {
            // getJSONObject throws JSONException when the element is not an object, and a missing
            // title or value key also throws. Both are caught below, and the view is returned as
            // far as it was bound.
            JSONObject data = mDatas.getJSONObject(position);
            switch (type)
            {
                case 0:
                    if (convertView == null)
                    {
                        convertView =
                            LayoutInflater.from(mContext).inflate(
                                R.layout.common_contest_register_info_list_item1, null);
                        photoItemHolder = new CourseCalendarDetailPhotoItemHolder();
                        photoItemHolder.leftTitle = (TextView) convertView.findViewById(R.id.txt_list_item_title);
                        photoItemHolder.imgAvatar = (RoundImageView) convertView.findViewById(R.id.img_avatar);
                        
                        convertView.setTag(photoItemHolder);
                    }
                    else
                    {
                        photoItemHolder = (CourseCalendarDetailPhotoItemHolder) convertView.getTag();
                    }
                    
                    photoItemHolder.leftTitle.setText(String.valueOf(data.get("title")));
                    // The image URL is BASE_URL followed by the value string, and
                    // default_child_avatar is passed as the placeholder resource.
                    ImageUtils.showNetWorkImageByImageLoader(photoItemHolder.imgAvatar, R.mipmap.default_child_avatar,
                        ApiConstant.BASE_URL
                            + JsonUtils.getStringValue(data, "value"));
                    
                    break;
                case 1:
                    if (convertView == null)
                    {
                        convertView =
                            LayoutInflater.from(mContext).inflate(R.layout.common_setting_list_item3,
                                null);
                        
                        holder = new CourseCalendarDetailItemHolder();
                        holder.leftTitle = (TextView) convertView.findViewById(R.id.txt_setting_info_list_title);
                        holder.rightValue = (TextView) convertView.findViewById(R.id.txt_setting_info_list_info);
                        convertView.setTag(holder);
                    }
                    else
                    {
                        holder = (CourseCalendarDetailItemHolder) convertView.getTag();
                    }
                    
                    holder.leftTitle.setText(String.valueOf(data.get("title")));
                    // String.valueOf accepts any JSON value type, so numbers and booleans show as
                    // their text form.
                    holder.rightValue.setText(String.valueOf(data.get("value")));
                    
                    break;
                default:
                    break;
            }
            
        }
        catch (final JSONException e)
        {
            e.printStackTrace();
        }
        
        return convertView;
    }
    
    /**
     * Holder for the text rows.
     */
    private static class CourseCalendarDetailItemHolder
    {
        public TextView leftTitle;
        
        public TextView rightValue;
    }
    
    /**
     * Holder for the avatar row.
     */
    private static class CourseCalendarDetailPhotoItemHolder
    {
        public TextView leftTitle;
        
        public RoundImageView imgAvatar;
    }
    
}
