/*
 * Shows one news item, found by the newsId extra, under the same cover and logo header as the list
 * screen. init reads the extras, draws the header and requests the item. On success the title and
 * the publish date are set, and the "content" array of paragraph and image blocks is turned into
 * an HTML string for the WebView. A failed or unparsable response leaves the title, date and body
 * empty.
 */
package com.dravevex.guardian.activities.city.activity;

import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.dravevex.guardian.R;
import com.dravevex.guardian.base.BaseFragmentActivity;
import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.request.ReqActivityNews;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;
import com.dravevex.guardian.tools.ImageUtils;
import com.dravevex.guardian.tools.JsonUtils;
import com.dravevex.guardian.view.RoundImageView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_promote_activity_news_detail)
public class ActivityNewsDetailActivity extends BaseFragmentActivity {
    private static final String TAG = ActivityNewsDetailActivity.class.getSimpleName();

    @ViewById(R.id.action_bar_customer)
    RelativeLayout mActionBar;

    /**
     * Extras from the news list screen; the cover and logo values are relative paths appended to
     * ApiConstant.BASE_URL.
     */
    private String mNewsId;
    private String mCoverPath;
    private String mLogoThumbnailPath;

    /**
     * The "result" object of the response, read by initActivityNewsView.
     */
    private JSONObject mNewsData;

    @ViewById(R.id.img_activity_bg_picture)
    ImageView mImgActivityCover;
    @ViewById(R.id.round_img_activity_logo)
    RoundImageView mRimgActivityLogo;
    @ViewById(R.id.txt_news_title)
    TextView mTvNewsTitle;
    @ViewById(R.id.txt_news_date)
    TextView mTvNewsDate;
    @ViewById(R.id.wv_news_content)
    WebView mWvNewsContent;

    /**
     * Runs once the annotated views are bound, so every view field is usable here.
     */
    @AfterViews
    public void init() {
        mNewsId = getIntent().getStringExtra("newsId");
        mCoverPath = getIntent().getStringExtra("cover");
        mLogoThumbnailPath = getIntent().getStringExtra("logoThumbnail");
        initActionBar();
        initCoverAndLogo();
        initActivityNews();
    }

    private void initActionBar() {
        setCustomActionbar(mActionBar);
        setCustomActionBarTitle(getString(R.string.promote_activity_news_ab_title));
    }

    private void initCoverAndLogo() {
        ImageUtils.showNetWorkImageByImageLoader(mImgActivityCover,
                R.mipmap.promote_activity_detail_cover_default,
                ApiConstant.BASE_URL + mCoverPath);

        ImageUtils.showNetWorkImageByImageLoader(mRimgActivityLogo,
                R.mipmap.favorite_default,
                ApiConstant.BASE_URL + mLogoThumbnailPath);
    }

    private void initActivityNews() {
        ReqActivityNews reqActivityNews = new ReqActivityNews();
        reqActivityNews.setNewsId(mNewsId);
        reqActivityNews.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
            @Override
            public void onStarted(BaseRequestWithVolley request) {
                showLoadingDialog();
            }

            @Override
            public void onCompleted(String response) {
                // Hidden first, so a JSONException during parsing cannot leave the dialog showing.
                hideLoadingDialog();
                try {
                    JSONObject resp = new JSONObject(response);
                    if (resp.getBoolean("success")) {
                        // A success without "result" throws here and is only logged, so the view
                        // stays empty.
                        mNewsData = resp.getJSONObject("result");
                        initActivityNewsView();
                    } else {
                        if (JsonUtils.hasErrorMsg(resp))
                            Toast.makeText(ActivityNewsDetailActivity.this,
                                    JsonUtils.getErrorMsg(resp),
                                    Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onEndedWithError(VolleyError error) {
                hideLoadingDialog();
                Log.e(TAG, error.toString());
            }
        });
        reqActivityNews.startRequest();
    }

    private void initActivityNewsView() {
        mTvNewsTitle.setText(JsonUtils.getStringValue(mNewsData, "title"));
        // The publish time is formatted with the pattern yyyy-MM-dd.
        mTvNewsDate.setText(JsonUtils.getDateValue(mNewsData, "publishTime", "yyyy-MM-dd"));
        // The content blocks are collected here in their array order into one HTML fragment.
        StringBuilder sbNewsContentData = new StringBuilder();
        try {
            JSONArray contents = mNewsData.getJSONArray("content");
            for (int i = 0; i < contents.length(); i++) {
                JSONObject content = contents.getJSONObject(i);
                if ("paragraph".equals(JsonUtils.getStringValue(content,"type"))) {
                    // Paragraph text is HTML-escaped, so characters such as < and & show literally
                    // instead of being read as markup.
                    sbNewsContentData.append(TextUtils.htmlEncode(JsonUtils.getStringValue(content,"text")));
                } else if ("image".equals(JsonUtils.getStringValue(content,"type"))
                        && !"".equals(JsonUtils.getStringValue(content,"url"))) {
                    sbNewsContentData.append("<img style='width:100%;height:auto;' src='" + TextUtils.htmlEncode(ApiConstant.BASE_URL + JsonUtils.getStringValue(content,"url")) + "'/>");
                }
                // Blocks are separated by <br> with none after the last. For example, paragraph,
                // image, paragraph gives text<br><img/><br>text. A skipped image or an unknown
                // type still adds its <br>.
                if (i != contents.length() - 1) {
                    sbNewsContentData.append("<br>");
                }
            }
        } catch (JSONException e) {
            // If the array is missing or a block is malformed, the HTML built before the error is
            // still loaded below.
            e.printStackTrace();
        }
        // No base URL is given, since each image src already includes BASE_URL.
        mWvNewsContent.loadDataWithBaseURL(null, sbNewsContentData.toString(), "text/html", "utf-8", null);
        mWvNewsContent.getSettings().setJavaScriptEnabled(true);
        mWvNewsContent.setWebChromeClient(new WebChromeClient());

    }
}
