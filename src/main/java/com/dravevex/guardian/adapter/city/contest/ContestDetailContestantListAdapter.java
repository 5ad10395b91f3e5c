/*
 * Lists contest entrants from a JSONArray, each row showing avatar, name, next-stage label, entry
 * number and level. getView binds each row from the JSONObject that getItem returns and installs
 * two click targets. The avatar opens the registration-info screen for that contestant, and the
 * whole row opens the contest web page for the contest and contestant. The national-ID flag given
 * at construction is used only as an extra for the registration-info screen.
 */
package com.dravevex.guardian.adapter.city.contest;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dravevex.guardian.R;
import com.dravevex.guardian.activities.city.contest.ContestRegisterInfoActivity_;
import com.dravevex.guardian.activities.city.contest.ContestWebViewActivity_;
import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.tools.ImageUtils;
import com.dravevex.guardian.tools.JsonUtils;
import com.dravevex.guardian.view.RoundImageView;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContestDetailContestantListAdapter extends BaseAdapter{

    private Context mContext;
    private JSONArray mData;
    /**
     * Forwarded as an extra when the avatar is tapped; it is false when the one-argument
     * constructor is used.
     */
    private boolean isNationalIdRequired;

    /**
     * Leaves mData null, so the adapter reports zero rows.
     */
    public ContestDetailContestantListAdapter(Context mContext) {
        this.mContext = mContext;
    }

    public ContestDetailContestantListAdapter(Context mContext, JSONArray mData, boolean isNationalIdRequired) {
        this(mContext);
        this.mData = mData;
        this.isNationalIdRequired = isNationalIdRequired;
    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.length();
    }

    @Override
    public Object getItem(int position) {
        // Delegates the index lookup to JsonUtils; a null array gives null.
        return mData == null ? null : JsonUtils.getObjectValue(mData, position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final JSONObject data = (JSONObject)getItem(position);

        JSONObject contestantObj = JsonUtils.getObjectValue(data, "contestant");

        JSONArray stageArr = JsonUtils.getArrayValue(data, "timeline");

        ItemHolder holder;

        if (convertView == null) {

            convertView = LayoutInflater.from(mContext).inflate(R.layout.common_contestant_list_item, null);

            holder = new ItemHolder();

            holder.roundImgAvatar = (RoundImageView)convertView.findViewById(R.id.img_contestant_avatar);
            holder.txtContestantName = (TextView)convertView.findViewById(R.id.txt_child_name);
            holder.txtNextStepTip = (TextView)convertView.findViewById(R.id.txt_next_step_tip);
            holder.txtContestNo = (TextView)convertView.findViewById(R.id.txt_contest_no);
            holder.txtLevel = (TextView)convertView.findViewById(R.id.txt_level);

            convertView.setTag(holder);

        } else {

            holder = (ItemHolder) convertView.getTag();

        }

        // The photo value is appended to the API base URL, with the default child avatar mipmap
        // passed alongside.
        ImageUtils.showNetWorkImageByImageLoader(holder.roundImgAvatar, R.mipmap.default_child_avatar, ApiConstant.BASE_URL + JsonUtils.getStringValue(data, "photo"));
        // Listeners are reset on every bind so they capture the current row's data; a recycled row
        // would otherwise keep acting on the previous contestant.
        holder.roundImgAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The contestant's _id is passed as contestantId, together with the national-ID
                // flag.
                ContestRegisterInfoActivity_.intent(mContext)
                        .extra("contestantId", JsonUtils.getStringValue(data, "_id"))
                        .extra("isNationalIdRequired", isNationalIdRequired)
                        .start();
            }
        });
        holder.txtContestantName.setText(JsonUtils.getStringValue(data, "name"));

        JSONObject nextStage = JsonUtils.getObjectValue(data, "nextStage");
        // The next-stage label is read from a nested nextStage object.
        holder.txtNextStepTip.setText(JsonUtils.getStringValue(nextStage, "label"));

        // Only the status "unsubmitted" shows a "--" placeholder after the number label; any other
        // status shows contestantNo after it.
        switch (JsonUtils.getStringValue(data, "status")) {

            case "unsubmitted":
                holder.txtContestNo.setText("编号：--");
                break;
            default:
                holder.txtContestNo.setText("编号：" + JsonUtils.getStringValue(data, "contestantNo"));
                break;

        }

        holder.txtLevel.setText(JsonUtils.getStringValue(data, "level"));

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("test", "contestId:" + JsonUtils.getStringValue(data, "contestId"));
                Log.d("test", "contestantId:" + JsonUtils.getStringValue(data, "_id"));

                // Opens the contest web page URL with contestId and this contestant's _id as
                // extras.
                ContestWebViewActivity_.intent(mContext).extra("url", ApiConstant.BASE_JXB_CONTEST_URL)
                        .extra("contestId", JsonUtils.getStringValue(data, "contestId"))
                        .extra("contestantId", JsonUtils.getStringValue(data, "_id")).start();

            }
        });

        return convertView;
    }

    private static class ItemHolder{
        RoundImageView roundImgAvatar;
        TextView txtContestantName;
        TextView txtNextStepTip;
        TextView txtContestNo;
        TextView txtLevel;
    }
}
