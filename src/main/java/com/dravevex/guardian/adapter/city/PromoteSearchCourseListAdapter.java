/*
 * Shows a course picker with a fixed "全部课程" row at position 0, followed by one row per entry in
 * result, so position p shows entry p-1's "name". When selectedName is non-empty, the course whose
 * name equals it is drawn pressed and the first row is drawn normal. When it is empty, only the
 * first row is drawn pressed. Each branch sets background, text color and text together, so a
 * recycled row carries no state from its last position.
 */
package com.dravevex.guardian.adapter.city;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dravevex.guardian.R;
import com.dravevex.guardian.tools.JsonUtils;
import com.dravevex.guardian.tools.ValidateUtils;

import org.json.JSONArray;
import org.json.JSONException;

public class PromoteSearchCourseListAdapter extends BaseAdapter {
    private Context mContext;

    private JSONArray result;
    /**
     * Compared with each course's "name" to choose the pressed row; an empty or null value means
     * the first row is the selection.
     */
    private String selectedName;

    private boolean isReset;

    public PromoteSearchCourseListAdapter(Context mContext, JSONArray result, String selectedName) {
        this.mContext = mContext;
        this.result = result;
        this.selectedName = selectedName;
    }

    @Override
    public int getCount() {
        // Adds one for the leading "全部课程" row, so three courses give four rows. result must be
        // non-null here.
        return result.length() + 1;
    }

    @Override
    public Object getItem(int position) {
        // Returns no item; callers map position p to result entry p-1 themselves.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        // Reports two view types, but both inflate the same layout and holder, so a recycled view
        // of either type binds correctly.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the "全部课程" row and every later position is a course.
        return (position == 0) ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        SearhCourseListItemHolder searhCourseListItemHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.common_search_course_list_item,null);
            searhCourseListItemHolder = new SearhCourseListItemHolder();
            searhCourseListItemHolder.txtCourseName = (TextView) convertView.findViewById(R.id.txt_course);
            convertView.setTag(searhCourseListItemHolder);
        } else {
            searhCourseListItemHolder = (SearhCourseListItemHolder) convertView.getTag();
        }
        try {
            if (ValidateUtils.isStrNotEmpty(selectedName)) {
                // Course rows read result at position - 1 to skip the leading row; position 3
                // reads entry 2.
                if (type == 1) {

                    // A course with no name is drawn normal with empty text.
                    if (JsonUtils.hasValue(result.getJSONObject(position - 1), "name"))
                    {
                        // Exact, case-sensitive match against the course's name; at most one
                        // pressed row appears unless names repeat.
                        if (selectedName.equals(result.getJSONObject(position - 1).getString("name"))) {
                            searhCourseListItemHolder.txtCourseName.setBackgroundResource(R.drawable.shape_promote_subscribe_tag_pressed);
                            searhCourseListItemHolder.txtCourseName.setTextColor(mContext.getResources().getColor(R.color.common_white));
                            searhCourseListItemHolder.txtCourseName.setText(result.getJSONObject(position - 1).getString("name"));

                        } else {
                            searhCourseListItemHolder.txtCourseName.setBackgroundResource(R.drawable.shape_promote_subscribe_tag_normal);
                            searhCourseListItemHolder.txtCourseName.setTextColor(mContext.getResources().getColor(R.color.common_font_color1));
                            searhCourseListItemHolder.txtCourseName.setText(result.getJSONObject(position - 1).getString("name"));

                        }
                    } else {
                        searhCourseListItemHolder.txtCourseName.setBackgroundResource(R.drawable.shape_promote_subscribe_tag_normal);
                        searhCourseListItemHolder.txtCourseName.setTextColor(mContext.getResources().getColor(R.color.common_font_color1));
                        searhCourseListItemHolder.txtCourseName.setText("");
                    }

                } else {

                    // With a course selected, the leading row is drawn normal.
                    searhCourseListItemHolder.txtCourseName.setBackgroundResource(R.drawable.shape_promote_subscribe_tag_normal);
                    searhCourseListItemHolder.txtCourseName.setTextColor(mContext.getResources().getColor(R.color.common_font_color1));
                    searhCourseListItemHolder.txtCourseName.setText("全部课程");

                }
            } else {

                // With no selection, the leading row is the one drawn pressed.
                if (type == 0) {
                    searhCourseListItemHolder.txtCourseName.setBackgroundResource(R.drawable.shape_promote_subscribe_tag_pressed);
                    searhCourseListItemHolder.txtCourseName.setTextColor(mContext.getResources().getColor(R.color.common_white));
                    searhCourseListItemHolder.txtCourseName.setText("全部课程");
                } else {
                    if (JsonUtils.hasValue(result.getJSONObject(position - 1), "name"))
                    {
                        searhCourseListItemHolder.txtCourseName.setBackgroundResource(R.drawable.shape_promote_subscribe_tag_normal);
                        searhCourseListItemHolder.txtCourseName.setTextColor(mContext.getResources().getColor(R.color.common_font_color1));
                        searhCourseListItemHolder.txtCourseName.setText(result.getJSONObject(position - 1).getString("name"));
                    } else {
                        searhCourseListItemHolder.txtCourseName.setBackgroundResource(R.drawable.shape_promote_subscribe_tag_normal);
                        searhCourseListItemHolder.txtCourseName.setTextColor(mContext.getResources().getColor(R.color.common_font_color1));
                        searhCourseListItemHolder.txtCourseName.setText("");
                    }
                }

            }
        } catch (JSONException e) {
            // Thrown when an entry is not a JSON object or a name cannot be read as a string; the
            // row then keeps whatever was already set on it.
            e.printStackTrace();
        }
        return convertView;
    }

    private static class SearhCourseListItemHolder {
        TextView txtCourseName;  // 课程name
    }
}
