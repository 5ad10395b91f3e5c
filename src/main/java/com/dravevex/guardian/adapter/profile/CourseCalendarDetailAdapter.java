/*
 * Shows course calendar details as title and value rows. Each element of the JSON array is an
 * object with "title" and "value" keys. Rows reuse a settings list item layout and are recycled
 * through a holder stored as the view tag.
 */
package com.dravevex.guardian.adapter.profile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dravevex.guardian.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseCalendarDetailAdapter extends BaseAdapter {
    private Context mContext;
    private JSONArray mCourseDatas;

    public CourseCalendarDetailAdapter(Context mContext, JSONArray mCourseDatas) {
        this.mContext = mContext;
        this.mCourseDatas = mCourseDatas;
    }

    @Override
    public int getCount() {
        // mCourseDatas must not be null, since its length is read directly to give the row count.
        return mCourseDatas.length();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CourseCalendarDetailItemHolder mHolder;

        // The try covers both inflating and binding. A JSONException is swallowed without logging,
        // so a row whose object lacks a key keeps the text it already had.
        try {
            if (null == convertView) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout
                        .common_setting_list_item3, null);
                mHolder = new CourseCalendarDetailItemHolder();
                mHolder.leftTitle = (TextView) convertView.findViewById(R.id
                        .txt_setting_info_list_title);
                mHolder.rightValue = (TextView) convertView.findViewById(R.id
                        .txt_setting_info_list_info);
                convertView.setTag(mHolder);
            } else {
                mHolder = (CourseCalendarDetailItemHolder) convertView.getTag();
            }

            // getJSONObject throws if the element at this position is not an object.
            JSONObject o = mCourseDatas.getJSONObject(position);
            // String.valueOf renders non-string values such as numbers or booleans as text; o.get
            // throws if the key is absent.
            mHolder.leftTitle.setText(String.valueOf(o.get("title")));

            mHolder.rightValue.setText(String.valueOf(o.get("value")));
        } catch (JSONException e) {
        }


        return convertView;
    }

    private static class CourseCalendarDetailItemHolder {
        TextView leftTitle, rightValue;
    }
}
