/*
 * Shows a grade picker with a fixed "全部年级" row at position 0 and one row per entry in result after
 * it, so position p shows entry p-1's "text" field. A non-empty selectedGrade draws the matching
 * grade pressed and the first row normal. An empty one draws the first row pressed and every grade
 * row normal. Background, text color and text are set together on each path that binds a row.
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

public class PromoteSearchGradeListAdapter extends BaseAdapter {
    private Context mContext;

    private JSONArray result;
    /**
     * Matched against each grade's "text" field; an empty or null value selects the leading row.
     */
    private String selectedGrade;

    public PromoteSearchGradeListAdapter(Context mContext, JSONArray result, String selectedGrade) {
        this.mContext = mContext;
        this.result = result;
        this.selectedGrade = selectedGrade;
    }

    @Override
    public int getCount() {
        // One extra row for "全部年级" comes before the grades, so five grades give six rows. result
        // must be non-null here.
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
        // Two view types share one layout and holder, so views recycle across both types.
        return 2;

    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the "全部年级" row and every later position is a grade.
        return (position == 0) ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);

        SearhGradeListItemHolder searhGradeListItemHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.common_search_grade_list_item,null);
            searhGradeListItemHolder = new SearhGradeListItemHolder();

            searhGradeListItemHolder.txtGradeName = (TextView) convertView.findViewById(R.id.txt_grade);

            convertView.setTag(searhGradeListItemHolder);
        } else {
            searhGradeListItemHolder = (SearhGradeListItemHolder) convertView.getTag();
        }
        try {
            if (ValidateUtils.isStrNotEmpty(selectedGrade)) {
                if (type == 1) {

                    // Grade rows read result at position - 1 to skip the leading row.
                    if (JsonUtils.hasValue(result.getJSONObject(position - 1), "text"))
                    {
                        // Exact string match against the grade's text decides which row is drawn
                        // pressed.
                        if (selectedGrade.equals(result.getJSONObject(position - 1).getString("text"))) {
                            searhGradeListItemHolder.txtGradeName.setBackgroundResource(R.drawable.shape_promote_subscribe_tag_pressed);
                            searhGradeListItemHolder.txtGradeName.setTextColor(mContext.getResources().getColor(R.color.common_white));
                            searhGradeListItemHolder.txtGradeName.setText(result.getJSONObject(position - 1).getString("text"));

                        } else {
                            searhGradeListItemHolder.txtGradeName.setBackgroundResource(R.drawable.shape_promote_subscribe_tag_normal);
                            searhGradeListItemHolder.txtGradeName.setTextColor(mContext.getResources().getColor(R.color.common_font_color1));
                            searhGradeListItemHolder.txtGradeName.setText(result.getJSONObject(position - 1).getString("text"));

                        }
                    }

                } else {

                    // With a grade selected, the leading row is drawn normal.
                    searhGradeListItemHolder.txtGradeName.setBackgroundResource(R.drawable.shape_promote_subscribe_tag_normal);
                    searhGradeListItemHolder.txtGradeName.setTextColor(mContext.getResources().getColor(R.color.common_font_color1));
                    searhGradeListItemHolder.txtGradeName.setText("全部年级");

                }
            } else {

                // With no grade selected, the leading row is drawn pressed.
                if (type == 0) {
                    searhGradeListItemHolder.txtGradeName.setBackgroundResource(R.drawable.shape_promote_subscribe_tag_pressed);
                    searhGradeListItemHolder.txtGradeName.setTextColor(mContext.getResources().getColor(R.color.common_white));
                    searhGradeListItemHolder.txtGradeName.setText("全部年级");
                } else {
                    if (JsonUtils.hasValue(result.getJSONObject(position - 1), "text"))
                    {
                        searhGradeListItemHolder.txtGradeName.setBackgroundResource(R.drawable.shape_promote_subscribe_tag_normal);
                        searhGradeListItemHolder.txtGradeName.setTextColor(mContext.getResources().getColor(R.color.common_font_color1));
                        searhGradeListItemHolder.txtGradeName.setText(result.getJSONObject(position - 1).getString("text"));
                    }
                }

            }
        } catch (JSONException e) {
            // Thrown when an entry is not a JSON object or its text cannot be read; the row keeps
            // what was set before.
            e.printStackTrace();
        }
        return convertView;
    }

    private static class SearhGradeListItemHolder {
        TextView txtGradeName;  // 年级name
    }
}
