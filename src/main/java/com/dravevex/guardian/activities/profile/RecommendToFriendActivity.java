/*
 * Shows a QR code image loaded from the system info's QR URL, and a button that opens a share
 * dialog with the app download link. init sets up the action bar and then calls initPost when a
 * network is available; without one it shows a blank error page whose reload button restores
 * ll_content and calls initPost again. The share dialog is built on first use and reused
 * afterwards.
 */
package com.dravevex.guardian.activities.profile;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dravevex.guardian.App;
import com.dravevex.guardian.R;
import com.dravevex.guardian.base.BaseFragmentActivity;
import com.dravevex.guardian.tools.CommonUtils;
import com.dravevex.guardian.tools.ImageUtils;
import com.dravevex.guardian.tools.SystemInfoUtils;
import com.dravevex.guardian.view.BlankPageView;
import com.dravevex.guardian.view.dialog.DialogShareTwoDimensionCode;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_recommend_to_friend)
public class RecommendToFriendActivity extends BaseFragmentActivity {

    private static final String TAG = RecommendToFriendActivity.class.getSimpleName();

    @ViewById
    RelativeLayout action_bar_customer;

    @ViewById
    RelativeLayout rl_recommendtofriend_container;

    @ViewById
    LinearLayout ll_content;

    @ViewById
    ImageView imgView_recommend_qr_code;

    /**
     * Created lazily in share and kept for the activity's lifetime, so later taps reopen the same
     * dialog.
     */
    private DialogShareTwoDimensionCode dialogShareTwoDimensionCode = null;

    @AfterViews
    public void init() {

        initActionBar();

        if (!CommonUtils.isNetAvilible()) {
            Toast.makeText(App.getCon(), R.string.msg_network_error, Toast.LENGTH_SHORT).show();
            showErrorPage();
            return;
        }
        initPost();
    }


    private void initActionBar() {
        setCustomActionbar(action_bar_customer);
        setCustomActionBarTitle(getString(R.string.recommend_friend_ab_title));
    }

    private void initPost() {
        // Repeats the network check because the error page's reload path calls initPost directly,
        // without going through init.
        if (!CommonUtils.isNetAvilible()) {
            Toast.makeText(App.getCon(), R.string.msg_network_error, Toast.LENGTH_SHORT).show();
            showErrorPage();
            return;
        }

        // The image URL comes from SystemInfoUtils.getSystemInfo(), with a default mipmap passed
        // to ImageUtils alongside it.
        ImageUtils.showNetworkImageByCustomerCache(imgView_recommend_qr_code, R.mipmap.default_jxb_image, SystemInfoUtils.getSystemInfo().getDownloadQRCodeUrl(), null);

        // The button is looked up here rather than bound with @ViewById, and its listener is set
        // again each time initPost runs.
        Button recommond = (Button) findViewById(R.id.btn_recommend_to_friend);
        recommond.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                share();
            }
        });


    }

    private void showErrorPage() {

        BlankPageView mBlankPageView = new BlankPageView(rl_recommendtofriend_container, true, BlankPageView.BlankPageType.BlankPageTypeInvest);
        mBlankPageView.setOnReloadButtonListener(new BlankPageView.OnReloadListener() {
            @Override
            public void onReload() {
                // Removing all views drops the blank page, and re-adding ll_content restores the
                // original content before initPost fills it again; the action bar is not set up
                // again on this path.
                rl_recommendtofriend_container.removeAllViews();
                rl_recommendtofriend_container.addView(ll_content);
                initPost();
            }
        });
        mBlankPageView.show();


    }

    private void share() {
        if (null == dialogShareTwoDimensionCode) {
            dialogShareTwoDimensionCode = new DialogShareTwoDimensionCode(this);
            // The dialog is filled once with the title, the text and the download URL; the last
            // three arguments are empty strings.
            dialogShareTwoDimensionCode.dialogShareInit(getString(R.string.recommend_friend_recommend_title_str),
                    getString(R.string.recommend_friend_recommend_content_str), SystemInfoUtils.getSystemInfo().getDownloadUrl(), "", "", "");
            dialogShareTwoDimensionCode.show();
        } else {
            dialogShareTwoDimensionCode.show();
        }
    }
}
