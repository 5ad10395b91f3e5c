/*
 * Parses the JSON array passed as an extra into mSites once the views are bound. The inner adapter
 * renders one row per element, reading fields through JsonUtils. If the extra fails to parse, the
 * exception is printed and mSites keeps its initial empty array, so the list shows no rows. Rows
 * are reused through a SiteHolder kept in each row view's tag.
 */
package com.dravevex.guardian.activities.city.contest;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravevex.guardian.R;
import com.dravevex.guardian.base.BaseFragmentActivity;
import com.dravevex.guardian.tools.JsonUtils;
import com.dravevex.guardian.tools.ValidateUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the sites of a contest: the contest's "sites" array, passed by ContestDetailActivity as the
 * "arraySite" extra, one row per site with its name, address and phone.
 */
@EActivity(R.layout.activity_contest_sites)
public class ContestSitesActivity extends BaseFragmentActivity {

    @ViewById
    RelativeLayout action_bar_customer;
    @ViewById(R.id.lv_contest_sites)
    ListView mLvContestSites;

    /**
     * Starts empty so that getCount is 0 when the extra cannot be parsed.
     */
    private JSONArray mSites = new JSONArray();

    @AfterViews
    public void init() {
        setCustomActionbar(action_bar_customer);
        setCustomActionBarTitle("比赛场地");
        try {
            mSites = new JSONArray(getIntent().getStringExtra("arraySite"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mLvContestSites.setAdapter(new SiteListAdapter());
    }

    private class SiteListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mSites.length();
        }

        @Override
        public Object getItem(int position) {
            // Each element is expected to be a JSONObject, since getView casts the item to one.
            return JsonUtils.getObjectValue(mSites, position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SiteHolder holder;
            // Only a new row is inflated and has its three text views looked up; a recycled row
            // gets them back from its tag.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_contest_site, null);
                holder = new SiteHolder();
                holder.txtName = (TextView) convertView.findViewById(R.id.txt_site_name);
                holder.txtAddress = (TextView) convertView.findViewById(R.id.txt_site_address);
                holder.txtTel = (TextView) convertView.findViewById(R.id.txt_site_tel);
                convertView.setTag(holder);
            } else {
                holder = (SiteHolder) convertView.getTag();
            }
            JSONObject site = (JSONObject) getItem(position);
            JSONObject address = JsonUtils.getObjectValue(site, "address");
            String tel = JsonUtils.getStringValue(site, "tel");
            holder.txtName.setText(JsonUtils.getStringValue(site, "name"));
            // County name and details are joined with no separator, so "Haidian" + "Road 1" reads
            // "HaidianRoad 1".
            holder.txtAddress.setText(JsonUtils.getStringValue(address, "countyName")
                    + JsonUtils.getStringValue(address, "details"));
            holder.txtTel.setText("电话：" + tel);
            // Hides the phone line when tel is empty, so the "电话：" label never shows on its own.
            holder.txtTel.setVisibility(ValidateUtils.isEmpty(tel) ? View.GONE : View.VISIBLE);
            return convertView;
        }
    }

    /**
     * Caches a row's three text views so rebinding a recycled row skips findViewById.
     */
    private static class SiteHolder {
        TextView txtName;
        TextView txtAddress;
        TextView txtTel;
    }
}
