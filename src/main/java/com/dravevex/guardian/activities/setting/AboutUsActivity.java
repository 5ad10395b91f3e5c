/*
 * Shows an about screen with the app version and a marker for a pending update. If the network is
 * down, it shows a blank page with a reload button instead. init runs once the injected views are
 * bound: it sets up the action bar, then either fills the version row or shows the error page. A
 * reload puts the saved content layout back and repeats the same network check, so the error page
 * can come back as often as that check fails. Tapping the version row starts the update check.
 */
package com.dravevex.guardian.activities.setting;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dravevex.guardian.App;
import com.dravevex.guardian.R;
import com.dravevex.guardian.base.BaseFragmentActivity;
import com.dravevex.guardian.bean.AppVersionUpdateInfoBean;
import com.dravevex.guardian.tools.CommonUtils;
import com.dravevex.guardian.tools.SystemInfoUtils;
import com.dravevex.guardian.view.BlankPageView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_about_us) public class AboutUsActivity extends BaseFragmentActivity {

    private static final String TAG = AboutUsActivity.class.getSimpleName();
    AppVersionUpdateInfoBean mAppVersionUpdateInfoBean;

    @ViewById(R.id.action_bar_customer) RelativeLayout action_bar_customer;
    @ViewById LinearLayout ll_content;
    @ViewById RelativeLayout rl_about_us_container;
    @ViewById(R.id.view_update_indicator) View mViewUpdateIndicator;
    @ViewById TextView txt_app_version;

    @AfterViews public void init() {
        initActionBar();
        // The version row is only filled when the network is available.
        if (!CommonUtils.isNetAvilible()) {
            Toast.makeText(App.getCon(), R.string.msg_network_error, Toast.LENGTH_SHORT).show();
            showErrorPage();
        } else {
            initAppVersion();
        }
    }

    private void initActionBar() {
        setCustomActionbar(action_bar_customer);
        setCustomActionBarTitle(getString(R.string.about_us_ab_title));
    }

    private void initAppVersion() {
        // The version prefix string and the app version are joined directly, with no separator
        // added here.
        txt_app_version.setText(getString(R.string.about_us_version_prefix_txt) + App.getApp().getVersion());
        if (SystemInfoUtils.isSystemNeedUpdate()) {
            mViewUpdateIndicator.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the marker's space in the layout, so the row does
            // not shift when the update state changes.
            mViewUpdateIndicator.setVisibility(View.INVISIBLE);
        }
    }

    @Click(R.id.rl_version) public void appUpdate() {
        // The check and any prompt it shows are handled by CommonUtils, with this activity as the
        // context.
        CommonUtils.checkVersionUpdate(this);
    }

    private void showErrorPage() {
        // The blank page is tied to rl_about_us_container, and onReload later rebuilds that
        // container from the ll_content field.
        BlankPageView mBlankPageView = new BlankPageView(rl_about_us_container, true,
                BlankPageView.BlankPageType.BlankPageTypeInvest);
        mBlankPageView.setOnReloadButtonListener(new BlankPageView.OnReloadListener() {
            @Override public void onReload() {
                // addView throws if the child still has a parent, so the container is emptied
                // first, which also clears whatever the blank page put there.
                rl_about_us_container.removeAllViews();
                rl_about_us_container.addView(ll_content);
                if (!CommonUtils.isNetAvilible()) {
                    Toast.makeText(App.getCon(), R.string.msg_network_error, Toast.LENGTH_SHORT).show();
                    // A failed retry builds a fresh blank page with its own reload listener,
                    // repeating this method.
                    showErrorPage();
                } else {
                    initAppVersion();
                }
            }
        });
        mBlankPageView.show();
    }
}
