/*
 * Binds a JSON array of school records to list rows, one record per row. Each row shows a logo
 * fetched from the base URL plus the record's "logo" path, the short name, the first campus's
 * distance and address, a phone number, a space-joined subject list and a reputation count. The
 * caller supplies records through setData and appends pages with addData, and getCount and getItem
 * both read that one held array. getView fills a holder cached on each recycled row view and
 * resets every field it touches, so a reused row does not keep an earlier school's values. addData
 * never replaces the held array; it hands it to JsonUtils.contactJSONArray together with the new
 * page, so setData comes first.
 */
package com.dravevex.guardian.adapter.city;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravevex.guardian.R;
import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.tools.CommonUtils;
import com.dravevex.guardian.tools.ImageUtils;
import com.dravevex.guardian.tools.JsonUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PromoteMainSchoolListAdapter extends BaseAdapter {
    private Context mContext;
    /*--图片加载器--*/
    private ImageLoader mImageLoader;
    /*--图像处理配置--*/
    private DisplayImageOptions mImageOptions;

    /**
     * Null until setData is called; getCount then reports zero rows.
     */
    private JSONArray mSchoolData;

    public PromoteMainSchoolListAdapter(Context context) {
        this.mContext = context;

        // The loader and display options are built once here, and every getView call reuses them.
        initImageLoader();
    }

    private void initImageLoader() {
        // The field is still null at this point; the helper's return value becomes the loader.
        mImageLoader = ImageUtils.initImageLoader(mImageLoader, mContext);
        // One placeholder image covers loading, an empty URI and a failed load. Images are cached
        // in memory and on disk and decoded as RGB_565. resetViewBeforeLoading clears a recycled
        // ImageView, so a row does not briefly show the previous school's logo.
        mImageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.default_jxb_image)
                .showImageForEmptyUri(R.mipmap.default_jxb_image)
                .showImageOnFail(R.mipmap.default_jxb_image)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .resetViewBeforeLoading(true)
                .displayer(new FadeInBitmapDisplayer(100))
                .build();
    }

    public void setData(JSONArray mSchoolData) {
        this.mSchoolData = mSchoolData;
    }

    public void addData(JSONArray mSchoolData) {
        // Neither this method nor setData calls notifyDataSetChanged, so the caller must do so for
        // the list to redraw.
        JsonUtils.contactJSONArray(this.mSchoolData, mSchoolData);
    }

    @Override
    public int getCount() {
        return mSchoolData == null ? 0 : mSchoolData.length();
    }

    @Override
    public Object getItem(int position) {
        // Returns null when no data is set, or when the entry cannot be read as a JSON object,
        // such as an index past the end; the JSONException is caught and only printed.
        JSONObject object = null;
        try {
            if (mSchoolData != null) {
                object = mSchoolData.getJSONObject(position);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so the list gets no stable ids from this adapter.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final JSONObject data = (JSONObject) getItem(position);
        SchoolItemHolder mHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.fragment_main_promote_school_list_item,null);
            mHolder = new SchoolItemHolder();
            mHolder.imgSchoolLogo = (ImageView) convertView.findViewById(R.id.img_school_logo);
            mHolder.txtSchoolName = (TextView) convertView.findViewById(R.id.txt_school_name);
            mHolder.imgSchoolVerifyStatus = (ImageView) convertView.findViewById(R.id.img_school_verify_status);
            mHolder.txtSchoolDistance = (TextView) convertView.findViewById(R.id.txt_school_distance);
            mHolder.txtSchoolAddress = (TextView) convertView.findViewById(R.id.txt_school_address);
            mHolder.txtSchoolPhone = (TextView) convertView.findViewById(R.id.txt_school_phone);
            mHolder.txtSchoolSubjects = (TextView) convertView.findViewById(R.id.txt_school_subjects);
            mHolder.txtSchoolReputationCount = (TextView) convertView.findViewById(R.id.txt_reputation_count);
            mHolder.llSchoolSubjectsContainer = (LinearLayout) convertView.findViewById(R.id.ll_school_subjects_container);
            // The holder is stored on the view, so recycled rows skip the findViewById lookups.
            convertView.setTag(mHolder);
        } else {
            mHolder = (SchoolItemHolder) convertView.getTag();
        }

        try {
            // The logo value is appended straight to BASE_URL with no separator added, so it must
            // carry its own leading path.
            String schoolLogoUrl = ApiConstant.BASE_URL + JsonUtils.getStringValue(data,"logo");
            mImageLoader.displayImage(schoolLogoUrl, mHolder.imgSchoolLogo, mImageOptions);

            mHolder.txtSchoolName.setText(JsonUtils.getStringValue(data,"shortName"));

            // Only the first campus's address is used. Without a non-empty campuses array whose
            // first entry has an address, the distance is blanked and the address placeholder shown.
            JSONObject addressObj = null;
            try {
                addressObj = data.getJSONArray("campuses").getJSONObject(0).getJSONObject("address");
            } catch (JSONException e) {
                // A missing campuses array, an empty one, or a first campus without an address all
                // land here and leave addressObj null, and the rest of the row still binds.
                e.printStackTrace();
            }
            // A distance is shown only when the key is present and not JSON null; its int value
            // goes through CommonUtils.formatDistance.
            if (addressObj != null && !addressObj.isNull("distance")) {
                mHolder.txtSchoolDistance.setText(CommonUtils.formatDistance(JsonUtils.getIntValue(addressObj,"distance")));
            } else {
                mHolder.txtSchoolDistance.setText("");
            }

            // getSchoolAddress reads the same campuses[0].address path again, so it is called only
            // once that path is known to resolve.
            mHolder.txtSchoolAddress.setText(addressObj != null ? getSchoolAddress(data) : "暂无地址");

            // Both branches set the text, so a row without contact or tel clears any number left
            // from a recycled view.
            if (data.has("contact") && data.getJSONObject("contact").has("tel")) {
                mHolder.txtSchoolPhone.setText(JsonUtils.getStringValue(data.getJSONObject("contact"), "tel"));
            } else {
                mHolder.txtSchoolPhone.setText("");
            }

            // A missing or empty subjects array hides the whole subjects container rather than
            // showing an empty label.
            if (data.has("subjects") && data.getJSONArray("subjects").length() > 0) {
                mHolder.llSchoolSubjectsContainer.setVisibility(View.VISIBLE);
                mHolder.txtSchoolSubjects.setText(
                        getSchoolSubjects(data.getJSONArray("subjects")));
            } else {
                mHolder.llSchoolSubjectsContainer.setVisibility(View.GONE);
                mHolder.txtSchoolSubjects.setText("");
            }

            if (data.has("statistics")) {
                int reputationCount = JsonUtils.getIntValue(JsonUtils.getObjectValue(data, "statistics"), "reputationCount");
                // A count of zero shows nothing. A count of 12 shows "12条口碑".
                if (reputationCount == 0) {
                    mHolder.txtSchoolReputationCount.setText("");
                } else {
                    mHolder.txtSchoolReputationCount.setText(
                            JsonUtils.getIntValue(JsonUtils.getObjectValue(data, "statistics"), "reputationCount") + "条口碑");
                }
            } else {
                mHolder.txtSchoolReputationCount.setText("");
            }
        } catch (JSONException e) {
            // Any other JSONException stops binding at the failing field; fields after it keep
            // whatever the recycled view last showed.
            e.printStackTrace();
        }

        return convertView;
    }

    /**
     * Appends countyName then details with no separator: county "A" and details "B" give "AB".
     * When neither has a value, the "暂无地址" placeholder is returned, the same text getView uses
     * when there is no address object.
     */
    private String getSchoolAddress(JSONObject data) throws JSONException {
        StringBuilder address = new StringBuilder();
        JSONObject addressObj =
                data.getJSONArray("campuses").getJSONObject(0).getJSONObject("address");
        if (JsonUtils.hasValue(addressObj,"countyName")) {
            address.append(JsonUtils.getStringValue(addressObj,"countyName"));
        }
        if (JsonUtils.hasValue(addressObj,"details")) {
            address.append(JsonUtils.getStringValue(addressObj,"details"));
        }
        if (address.length() == 0) {
            address.append("暂无地址");
        }
        return address.toString();
    }

    /**
     * Joins the entries with single spaces and adds none after the last: ["x", "y", "z"] gives "x
     * y z". If an entry cannot be read as a string, the text joined so far is returned.
     */
    private String getSchoolSubjects(JSONArray subjects) {
        StringBuilder sb = new StringBuilder();
        try {
            for (int i = 0; i < subjects.length(); i++) {
                sb.append(subjects.getString(i));
                if (i != subjects.length() - 1) {
                    sb.append(" ");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * Caches the row's child views. It is created once per inflated row and reached through the
     * view's tag.
     */
    private static class SchoolItemHolder {
        // 学校logo
        ImageView imgSchoolLogo;
        // 学校名称
        TextView txtSchoolName;
        // 学校验证标志
        ImageView imgSchoolVerifyStatus;
        // 距离
        TextView txtSchoolDistance;
        // 学校地址
        TextView txtSchoolAddress;
        // 学校电话
        TextView txtSchoolPhone;
        // 学校课程
        TextView txtSchoolSubjects;
        // 口碑个数
        TextView txtSchoolReputationCount;
        // 学校课程：
        LinearLayout llSchoolSubjectsContainer;
    }

}
