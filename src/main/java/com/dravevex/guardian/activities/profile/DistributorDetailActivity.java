/*
 * Shows the name passed from the list as a provisional title, or a fixed title when there is none,
 * then requests the distributor by its id. On success, showDistributor replaces the title with the
 * returned name and fills in the banner, address, phones and description. The listener hides the
 * loading dialog on both completion and network error. A failed answer toasts the server's message
 * if present, and JSON errors are only printed.
 */
package com.dravevex.guardian.activities.profile;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.dravevex.guardian.R;
import com.dravevex.guardian.base.BaseFragmentActivity;
import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.request.ReqDistributorDetail;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;
import com.dravevex.guardian.tools.ImageUtils;
import com.dravevex.guardian.tools.JsonUtils;
import com.dravevex.guardian.tools.ValidateUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One distributor: banner, name, address, phones and description. Extras "distributorId" and,
 * from the list, "distributorName" (the title until the answer comes).
 */
@EActivity(R.layout.activity_distributor_detail)
public class DistributorDetailActivity extends BaseFragmentActivity {

    @ViewById(R.id.action_bar_customer)
    RelativeLayout action_bar_customer;
    /**
     * The view with the logo id displays the distributor's banner.
     */
    @ViewById(R.id.img_distributor_logo)
    ImageView mImgBanner;
    @ViewById(R.id.txt_distributor_name)
    TextView mTxtName;
    @ViewById(R.id.txt_distributor_address)
    TextView mTxtAddress;
    @ViewById(R.id.txt_distributor_tel)
    TextView mTxtTel;
    @ViewById(R.id.txt_description)
    TextView mTxtDescription;

    @AfterViews
    public void init() {
        setCustomActionbar(action_bar_customer);
        String name = getIntent().getStringExtra("distributorName");
        // A missing or empty name falls back to the fixed title, so the bar is not blank while the
        // request runs.
        setCustomActionBarTitle(ValidateUtils.isEmpty(name) ? "分销商详情" : name);
        getDistributorDetail();
    }

    private void getDistributorDetail() {
        ReqDistributorDetail reqDistributorDetail = new ReqDistributorDetail();
        reqDistributorDetail.setDistributorId(getIntent().getStringExtra("distributorId"));
        reqDistributorDetail.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
            @Override
            public void onStarted(BaseRequestWithVolley request) {
                showLoadingDialog();
            }

            @Override
            public void onCompleted(String response) {
                hideLoadingDialog();
                try {
                    JSONObject result = new JSONObject(response);
                    // getBoolean throws when "success" is absent, and that exception is caught and
                    // printed below.
                    if (result.getBoolean("success")) {
                        showDistributor(JsonUtils.getObjectValue(result, "result"));
                    } else if (JsonUtils.hasErrorMsg(result)) {
                        Toast.makeText(DistributorDetailActivity.this, JsonUtils.getErrorMsg(result), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onEndedWithError(VolleyError error) {
                hideLoadingDialog();
                Toast.makeText(DistributorDetailActivity.this, R.string.msg_network_load_error, Toast.LENGTH_SHORT).show();
            }
        });
        reqDistributorDetail.startRequest();
    }

    private void showDistributor(JSONObject distributor) throws JSONException {
        String name = JsonUtils.getStringValue(distributor, "name");
        // The returned name overrides the title that init set.
        setCustomActionBarTitle(name);
        mTxtName.setText(name);
        // The banner loads only when the value is non-empty; otherwise the view keeps its laid-out
        // image. The value is appended to BASE_URL exactly as given.
        if (!ValidateUtils.isEmpty(JsonUtils.getStringValue(distributor, "banner"))) {
            ImageUtils.showNetWorkImageByImageLoader(mImgBanner, R.mipmap.default_image, ApiConstant.BASE_URL + JsonUtils.getStringValue(distributor, "banner"));
        }
        // Shows only the address details, without the county name that the contest and certificate
        // screens prepend.
        mTxtAddress.setText(JsonUtils.getStringValue(JsonUtils.getObjectValue(distributor, "address"), "details"));
        // Phones come as an array, shown side by side as in the activity's distributor list.
        JSONArray tels = JsonUtils.getArrayValue(distributor, "tel");
        StringBuilder sbTel = new StringBuilder();
        // Each phone is followed by two spaces, and trim then drops the last pair: ["123","456"]
        // becomes "123  456".
        for (int i = 0; i < tels.length(); i++) {
            sbTel.append(tels.getString(i)).append("  ");
        }
        mTxtTel.setText(sbTel.toString().trim());
        mTxtDescription.setText(JsonUtils.getStringValue(distributor, "description"));
    }
}
