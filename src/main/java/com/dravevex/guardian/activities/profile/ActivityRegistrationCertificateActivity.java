/*
 * Requests the tickets of one activity for one owner when the views are bound, and fills the
 * certificate from the answer. getTickets attaches a listener that shows a loading dialog at start
 * and hides it on either completion or network error. A successful answer goes to showTickets. A
 * failed answer toasts the server's message if there is one, and malformed JSON is only printed.
 * showTickets fills the header from the first ticket and rebuilds the list of ticket codes.
 */
package com.dravevex.guardian.activities.profile;

import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.dravevex.guardian.R;
import com.dravevex.guardian.base.BaseFragmentActivity;
import com.dravevex.guardian.request.ReqActivityTicketSearch;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;
import com.dravevex.guardian.tools.JsonUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registration certificate of one activity for one registrant: the activity, the registrant and
 * the code of every ticket they hold. Extras "activityId" and "ownerId".
 */
@EActivity(R.layout.activity_registration_certificate)
public class ActivityRegistrationCertificateActivity extends BaseFragmentActivity {

    @ViewById(R.id.action_bar_customer)
    RelativeLayout action_bar_customer;
    @ViewById(R.id.txt_activity_name)
    TextView mTxtActivityName;
    @ViewById(R.id.txt_sponsor_name)
    TextView mTxtSponsorName;
    @ViewById(R.id.txt_date)
    TextView mTxtDate;
    @ViewById(R.id.txt_address)
    TextView mTxtAddress;
    @ViewById(R.id.txt_name)
    TextView mTxtName;
    @ViewById(R.id.txt_mobile)
    TextView mTxtMobile;
    /**
     * Holds one generated TextView per ticket code and is cleared before each fill.
     */
    @ViewById(R.id.ll_content_container)
    LinearLayout mLlTickets;

    @AfterViews
    public void init() {
        setCustomActionbar(action_bar_customer);
        setCustomActionBarTitle("报名凭证");
        getTickets();
    }

    private void getTickets() {
        ReqActivityTicketSearch reqActivityTicketSearch = new ReqActivityTicketSearch();
        // Both ids come straight from the extras; a missing extra is passed on as null.
        reqActivityTicketSearch.setActivityId(getIntent().getStringExtra("activityId"));
        reqActivityTicketSearch.setOwnerId(getIntent().getStringExtra("ownerId"));
        reqActivityTicketSearch.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
            @Override
            public void onStarted(BaseRequestWithVolley request) {
                showLoadingDialog();
            }

            @Override
            public void onCompleted(String response) {
                hideLoadingDialog();
                try {
                    JSONObject result = new JSONObject(response);
                    // getBoolean throws when "success" is missing or not a boolean, which lands in
                    // the catch with the dialog already hidden.
                    if (result.getBoolean("success")) {
                        showTickets(JsonUtils.getArrayValue(result, "result"));
                    } else if (JsonUtils.hasErrorMsg(result)) {
                        Toast.makeText(ActivityRegistrationCertificateActivity.this, JsonUtils.getErrorMsg(result), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onEndedWithError(VolleyError error) {
                hideLoadingDialog();
                // Network failures show a generic load-error toast instead of the server's
                // message.
                Toast.makeText(ActivityRegistrationCertificateActivity.this, R.string.msg_network_load_error, Toast.LENGTH_SHORT).show();
            }
        });
        reqActivityTicketSearch.startRequest();
    }

    /**
     * Every ticket of the answer belongs to the same activity and owner, so those are read from the
     * first one; each ticket adds one line with its code.
     */
    private void showTickets(JSONArray tickets) throws JSONException {
        // An empty result leaves every field as laid out and lists no codes.
        if (tickets.length() == 0) {
            return;
        }
        JSONObject first = tickets.getJSONObject(0);
        JSONObject activity = JsonUtils.getObjectValue(first, "activity");
        JSONObject address = JsonUtils.getObjectValue(activity, "address");
        JSONObject owner = JsonUtils.getObjectValue(first, "owner");
        mTxtActivityName.setText(JsonUtils.getStringValue(activity, "name"));
        // The sponsor comes from the ticket itself, not from its activity object.
        mTxtSponsorName.setText(JsonUtils.getStringValue(JsonUtils.getObjectValue(first, "sponsor"), "shortName"));
        // Shows dateFrom to the minute, as year-month-day then hour:minute.
        mTxtDate.setText(JsonUtils.getDateValue(activity, "dateFrom", "yyyy-MM-dd HH:mm"));
        // County name and details are joined with no separator, as on the contest sites list.
        mTxtAddress.setText(JsonUtils.getStringValue(address, "countyName") + JsonUtils.getStringValue(address, "details"));
        mTxtName.setText(JsonUtils.getStringValue(owner, "name"));
        mTxtMobile.setText(JsonUtils.getStringValue(owner, "mobile"));

        // Clearing first makes a repeated fill replace the codes instead of appending to them.
        mLlTickets.removeAllViews();
        for (int i = 0; i < tickets.length(); i++) {
            TextView txtCode = new TextView(this);
            // setPadding takes raw pixels, so this is 24 px above and below regardless of screen
            // density; setTextSize(16) is in sp.
            txtCode.setPadding(0, 24, 0, 24);
            txtCode.setTextSize(16);
            txtCode.setTextColor(getResources().getColor(R.color.common_font_color1));
            // Each ticket adds one line with the "凭证码：" label followed by its code.
            txtCode.setText("凭证码：" + JsonUtils.getStringValue(tickets.getJSONObject(i), "code"));
            mLlTickets.addView(txtCode);
        }
    }
}
