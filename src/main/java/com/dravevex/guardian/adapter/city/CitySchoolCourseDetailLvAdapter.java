/*
 * Binds a JSON array of course objects to list rows that expand and collapse, each with a tappable
 * header that shows or hides the course's introduction panel. The constructor builds one flag per
 * position, and getView fills a recycled row from the JSON object at that position. The header's
 * click listener toggles the panel and writes the new state back to the flags. Rows are recycled,
 * so the flags, not the views, hold the expanded state, and a row scrolled away and back returns
 * as the user left it.
 */
package com.dravevex.guardian.adapter.city;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravevex.guardian.R;
import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.tools.ImageUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CitySchoolCourseDetailLvAdapter extends BaseAdapter {
    private static final String TAG = CitySchoolCourseDetailLvAdapter.class.getSimpleName();

    private Context mContext;
    private JSONArray mData;
    /**
     * One flag per row, true when that row's introduction panel is expanded. Its indexes match
     * positions in mData, so it must hold an entry for every position getView is asked to show.
     */
    private ArrayList<Boolean> isPositionExpanded;

    public CitySchoolCourseDetailLvAdapter(Context context, JSONArray data) {
        this.mContext = context;
        this.mData = data;

        // Must run after mData is assigned, because the flag list is sized from its length.
        initExpandPosition();

    }

    private void initExpandPosition() {
        isPositionExpanded = new ArrayList<Boolean>();

        // A null array yields an empty flag list, matching getCount returning 0, so no position is
        // ever looked up in it.
        for(int i=0; mData != null && i < mData.length(); i++) {
            isPositionExpanded.add(false);
        }
    }

    @Override
    public int getCount() {
        return this.mData == null? 0 : this.mData.length();
    }

    @Override
    public Object getItem(int position) {
        // Rows are addressed only by position; no item object or stable id is exposed.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CitySchoolCourseDetailListItemHolder holder;

        // A new row is inflated and its child views looked up once; recycled rows reuse the holder
        // stored in the view's tag instead of calling findViewById again.
        if(convertView == null) {
            convertView = LayoutInflater.from(this.mContext).inflate(R.layout.common_city_school_course_detail_list_item, null);

            holder = new CitySchoolCourseDetailListItemHolder();

            holder.rlCityCourseDetailHeaderContainer = (RelativeLayout) convertView.findViewById(R.id.rl_city_course_detail_header_container);

            holder.imgViewCourseLogo = (ImageView) convertView.findViewById(R.id.imgView_city_course_detail_logo);
            holder.txtCourseName = (TextView) convertView.findViewById(R.id.txt_city_school_course_detail_course_name);
            holder.imgViewExpandIndicator = (ImageView) convertView.findViewById(R.id.imgView_expand_indicator);

            holder.txtFitAge = (TextView) convertView.findViewById(R.id.txt_city_school_course_detail_fit_age);
            holder.txtCourseUnitPrice = (TextView) convertView.findViewById(R.id.txt_city_school_course_detail_unit_price);
            holder.txtCourseAmount = (TextView) convertView.findViewById(R.id.txt_city_school_course_detail_course_amount);
            holder.txtCourseMaterialFee = (TextView) convertView.findViewById(R.id.txt_city_school_course_detail_material_fee);

            holder.txtCourseBriefIntroduction = (TextView) convertView.findViewById(R.id.txt_city_school_course_detail_course_brief_introduction);
            holder.llCourseIntroduce = (LinearLayout) convertView.findViewById(R.id.ll_course_introduce);

            convertView.setTag(holder);
        } else {
            holder = (CitySchoolCourseDetailListItemHolder) convertView.getTag();
        }

        try {
            // getJSONObject throws JSONException when the entry is not an object, which skips the
            // rest of the binding and leaves the row showing whatever it last held.
            JSONObject itemObject = mData.getJSONObject(position);

            // The thumbnail value is a path appended to ApiConstant.BASE_URL. Without it the
            // default image is set explicitly, so a recycled row does not keep the previous
            // course's logo.
            if(itemObject.has("coverThumbnail")) {
                ImageUtils.showNetworkImageByCustomerCache(holder.imgViewCourseLogo, R.mipmap.default_jxb_image,
                        ApiConstant.BASE_URL + itemObject.getString("coverThumbnail"), null);
            } else {
                holder.imgViewCourseLogo.setImageResource(R.mipmap.default_jxb_image);
            }

            if(itemObject.has("name")) {
                holder.txtCourseName.setText(itemObject.getString("name"));
            } else {
                holder.txtCourseName.setText("");
            }

            // The age text is a localized prefix string followed by the raw ageGrades value.
            if(itemObject.has("ageGrades")) {
                holder.txtFitAge.setText(mContext.getString(R.string.city_school_course_detail_grades_prefix_txt) +
                        itemObject.getString("ageGrades"));
            } else {
                holder.txtFitAge.setText("");
            }

            // A missing price or description falls back to a no-data string, while a missing name,
            // age or unit count becomes empty text. Every field is written on each call so
            // recycled rows never carry old values.
            if(itemObject.has("lessonPrice")) {
                holder.txtCourseUnitPrice.setText(itemObject.getString("lessonPrice"));
            } else {
                holder.txtCourseUnitPrice.setText(mContext.getString(R.string.city_school_course_detail_lesson_price_no_data_txt));
            }

            if(itemObject.has("description")) {
                holder.txtCourseBriefIntroduction.setText(itemObject.getString("description"));
            } else {
                holder.txtCourseBriefIntroduction.setText(mContext.getString(R.string.city_school_course_detail_description_no_data_txt));
            }

            if(itemObject.has("courseUnits")) {
                holder.txtCourseAmount.setText(itemObject.getString("courseUnits"));
            } else {
                holder.txtCourseAmount.setText("");
            }

            // The material fee view gets the lesson-price no-data string for every row, whatever
            // the JSON holds.
            holder.txtCourseMaterialFee.setText(mContext.getString(R.string.city_school_course_detail_lesson_price_no_data_txt));

            holder.imgViewCourseLogo.setScaleType(ImageView.ScaleType.FIT_CENTER);

            // The panel is restored from the stored flag rather than the view's current state,
            // because the view may have belonged to another position. Rotation 180 turns the
            // indicator around, and 360 is a full turn that looks the same as none.
            if(isPositionExpanded.get(position)) {
                holder.llCourseIntroduce.setVisibility(View.VISIBLE);
                holder.imgViewExpandIndicator.setRotation(180);
            } else {
                holder.llCourseIntroduce.setVisibility(View.GONE);
                holder.imgViewExpandIndicator.setRotation(360);
            }

            // The anonymous listener needs a final reference. It is replaced on every bind, so the
            // captured position always matches the row's current data.
            final CitySchoolCourseDetailListItemHolder finalHolder = holder;
            holder.rlCityCourseDetailHeaderContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isShown is true only when the panel and all its ancestors are visible, so
                    // the tap toggles against what is on screen, then records the new state under
                    // this position.
                    if (finalHolder.llCourseIntroduce.isShown()) {
                        finalHolder.llCourseIntroduce.setVisibility(View.GONE);
                        finalHolder.imgViewExpandIndicator.setRotation(360);

                        isPositionExpanded.set(position, false);
                    } else {
                        finalHolder.llCourseIntroduce.setVisibility(View.VISIBLE);
                        finalHolder.imgViewExpandIndicator.setRotation(180);

                        isPositionExpanded.set(position, true);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return convertView;
    }

    /**
     * Caches a row's child views so binding a recycled row needs no lookups.
     */
    private static class CitySchoolCourseDetailListItemHolder {
        RelativeLayout rlCityCourseDetailHeaderContainer;

        ImageView imgViewCourseLogo;
        TextView txtCourseName;
        ImageView imgViewExpandIndicator;

        TextView txtFitAge;
        TextView txtCourseUnitPrice;
        TextView txtCourseAmount;
        TextView txtCourseMaterialFee;

        TextView txtCourseBriefIntroduction;

        LinearLayout llCourseIntroduce;
    }
}
