/*
 * Lists contest zones from a JSONArray and marks one of them as selected. Each row shows the
 * cityName inside the entry's address object. A check image appears only on the row at
 * mSelectedPosition. The caller changes that row through setSelectedPosition and must then have
 * the list rebind.
 */
package com.dravevex.guardian.adapter.city.contest;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravevex.guardian.R;
import com.dravevex.guardian.tools.JsonUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContestZoneListAdapter extends BaseAdapter
{
    private Context mContext;
    
    private JSONArray mClasses;
    
    private int mSelectedPosition;
    
    /**
     * The schools argument is the zone array, kept as mClasses. defSelectListPosition is the row
     * marked at first, and a position outside the list marks no row.
     */
    public ContestZoneListAdapter(Context context, JSONArray schools, int defSelectListPosition)
    {
        this.mContext = context;
        this.mClasses = schools;
        this.mSelectedPosition = defSelectListPosition;
    }
    
    public void setSelectedPosition(int position)
    {
        this.mSelectedPosition = position;
    }
    
    @Override
    public int getCount()
    {
        return mClasses == null ? 0 : mClasses.length();
    }
    
    @Override
    public Object getItem(int position)
    {
        Object o = null;
        if (mClasses != null)
        {
            try
            {
                // JSONArray.get throws JSONException for an out-of-range index; the exception is
                // logged and null is returned.
                o = mClasses.get(position);
            }
            catch (JSONException ex)
            {
                ex.printStackTrace();
            }
        }
        
        return o;
    }
    
    @Override
    public long getItemId(int position)
    {
        return 0;
    }
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        ItemHolder holder;
        
        // Each element is cast to JSONObject, so the entries must be objects.
        JSONObject data = (JSONObject) getItem(position);
        if (convertView == null)
            
        {
            convertView =
                LayoutInflater.from(mContext).inflate(
                    R.layout.activity_promote_activity_register_item_select_classes_lv_item, null);
            holder = new ItemHolder();
            holder.txtClassName = (TextView) convertView.findViewById(R.id.txt_class_name);
            holder.imgItemSelected = (ImageView) convertView.findViewById(R.id.img_item_selected);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ItemHolder) convertView.getTag();
        }
        
        // Reads only address.cityName through JsonUtils, ignoring any other fields of the entry.
        holder.txtClassName.setText(JsonUtils.getStringValue(
            JsonUtils.getObjectValue(data, "address"), "cityName"));
        
        // The mark is reset on every bind so a recycled view doesn't keep an old mark. Unselected
        // rows use GONE, so the image takes no space.
        if (mSelectedPosition == position)
        {
            holder.imgItemSelected.setVisibility(View.VISIBLE);
        }
        else
            holder.imgItemSelected.setVisibility(View.GONE);
        
        return convertView;
        
    }
    
    private static class ItemHolder
    {
        public TextView txtClassName;
        
        public ImageView imgItemSelected;
    }
    
}
