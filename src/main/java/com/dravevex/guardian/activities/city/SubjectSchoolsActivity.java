/*
 * Shows the schools for one subject in a province and city as a paged list under an advertisement
 * banner, with pull-to-refresh and load-more footers. init checks the network, sets the action bar
 * title, prepares the footers, then sends the first request. Its completion either builds the
 * banner header and the list (first load) or swaps the list data in place (when isPullToRefresh is
 * set). Load-more runs startLoadMore to show the loading footer, then endLoadMore, which requests
 * the next page using the fromId and maxDistance of the last parsed response and appends the
 * results to mSchools. When there is no network, the content is replaced by a blank page whose
 * reload button calls init again.
 */
package com.dravevex.guardian.activities.city;

import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.dravevex.guardian.App;
import com.dravevex.guardian.R;
import com.dravevex.guardian.adapter.city.SubjectSchoolsBannerAdapter;
import com.dravevex.guardian.adapter.city.SubjectSchoolsListAdapter;
import com.dravevex.guardian.base.BaseFragmentActivity;
import com.dravevex.guardian.bean.SubjectSchoolsBannerInfoBean;
import com.dravevex.guardian.bean.city.SubjectSchoolsInfoBean;
import com.dravevex.guardian.constant.AppConstant;
import com.dravevex.guardian.request.ReqSpecifySubjectSchoolList;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;
import com.dravevex.guardian.tools.CommonUtils;
import com.dravevex.guardian.tools.JsonUtils;
import com.dravevex.guardian.tools.RefreshUtils;
import com.dravevex.guardian.tools.SPUtils;
import com.dravevex.guardian.view.BlankPageView;
import com.dravevex.guardian.view.ListFooterView;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_subjectschools)
public class SubjectSchoolsActivity extends BaseFragmentActivity {

    private static final String TAG = SubjectSchoolsActivity.class.getSimpleName();

    @ViewById
    RelativeLayout action_bar_customer;
    @ViewById
    ListView lVi_subject_schools;
    @ViewById
    LinearLayout ll_content;
    @ViewById
    RelativeLayout rl_subject_school_container;
    @ViewById
    SwipeRefreshLayout srl_subject_schools_list_refresh_layout;

    /**
     * Header that holds the banner; it is inflated once and kept, so later initBanner calls reuse
     * it instead of stacking another header.
     */
    View mListViewHeader;
    /**
     * True from a swipe refresh until its response is handled; it decides whether onStarted shows
     * the dialog and whether onCompleted updates data in place or builds the views.
     */
    private boolean isPullToRefresh;
    LinearLayout ll_subject_schools_banner_indicator_container;
    /**
     * Has one slot per banner image, but the slots are filled with dots only when there are two or
     * more images.
     */
    private ImageView[] mDotsView;
    ViewPager vp_subject_schools_banner;
    /**
     * Set by the page listener: the current banner page, and whether the pager is idle (true) or
     * being dragged or settling (false).
     */
    private int mCurrentBannerImgItem;
    private boolean mIsBannerImgAutoPlay;
    private ArrayList<ImageView> mBannerImgList;
    /**
     * Paging footers; the footer helpers remove all three before adding one, so at most one of
     * them is attached at a time.
     */
    public LinearLayout loadMoreFooterView;
    public LinearLayout loadEndFooterView;
    public LinearLayout loadingFooterView;
    /**
     * Latest parsed response; its fromId and maxDistance are the cursor for the next page request,
     * and a null value makes endLoadMore show the end footer.
     */
    private SubjectSchoolsInfoBean mSubjectSchoolsInfoBean;
    private OnSubjectSchoolsListLoadMoreListener mOnSubjectSchoolsListLoadMoreListener;
    /**
     * Every school loaded so far; a refresh replaces it and each later page is appended to it.
     */
    private ArrayList<SubjectSchoolsInfoBean.School> mSchools;
    /**
     * Created only when the first load returns no schools; a refresh that brings schools removes
     * it.
     */
    public View mVFooterNoData;
    SubjectSchoolsListAdapter mSubjectSchoolsListAdapter;
    /**
     * Ads from the latest response; their count sets how many banner pages and dots initBanner
     * builds.
     */
    private SubjectSchoolsInfoBean.Advertisement[] mAdvertisements;

    /**
     * Runs once the views are injected and again from the error page's reload button, so each step
     * has to tolerate a second call.
     */
    @AfterViews
    public void init() {

        initActionBar();

        // With no network, no request is sent and the blank page stays until reload runs init
        // again.
        if(!CommonUtils.isNetAvilible()){
            Toast.makeText(App.getCon(), R.string.msg_network_error, Toast.LENGTH_SHORT)
                    .show();
            showErrorPage();
            return;
        } else {
            initUI();
            getSpecifySubjectSchoolListData();
        }

    }

    private void initActionBar() {
        setCustomActionbar(action_bar_customer);
        final String abTitle = getIntent().getStringExtra("name");
        setCustomActionBarTitle(abTitle);
    }

    /**
     * On the first call this only creates the footers without attaching any; initSchoolList and
     * the paging helpers attach them later.
     */
    private void initUI() {
        //初始化ListView的加载更多 视图
        // Footers made before a reload are kept, and a loading footer left from then goes back to
        // the load-more footer.
        if (loadEndFooterView != null) {
            if (lVi_subject_schools.removeFooterView(loadingFooterView)) {
                lVi_subject_schools.addFooterView(loadMoreFooterView, null, false);
            }
            return;
        }
        loadEndFooterView = (LinearLayout) getLayoutInflater().inflate(R.layout.fragment_course_evaluation_list_more_footer, null);
        loadingFooterView = new ListFooterView(this);
        loadMoreFooterView = new ListFooterView(this, true);
        // The loading footer is made unclickable, so taps while a page is loading do nothing.
        loadingFooterView.setClickable(false);
        lVi_subject_schools.setFooterDividersEnabled(false);
    }

    /**
     * Called only on a first load. It adds the header, builds one pager page per ad, and adds
     * indicator dots when there are two or more pages.
     */
    private void initBanner() {
        // 1、设置一下HeaderView的列表
        if(lVi_subject_schools.getHeaderViewsCount() == 0) {
            mListViewHeader = LayoutInflater.from(this).inflate(R.layout.common_subjectschools_list_header, null);
            lVi_subject_schools.addHeaderView(mListViewHeader);
        }
        // 2、banner初始化
        // 2-1、定义变量
        vp_subject_schools_banner = (ViewPager)mListViewHeader.findViewById(R.id.vp_subject_schools_banner);
        ll_subject_schools_banner_indicator_container = (LinearLayout)mListViewHeader.findViewById(R.id.ll_subject_schools_banner_indicator_container);

        // Every build starts on page 0, which matches the dot marked selected below.
        mCurrentBannerImgItem = 0;
        mIsBannerImgAutoPlay = true;
        // 2-2、获取数据并设置

        mBannerImgList = getBannerImgs();
        // 2-2-1、生成线性布局参数用于设置小圆点的布局
        LinearLayout.LayoutParams params;
        params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Margins are in pixels: 10 on each side, so neighbouring dots end up 20 apart.
        params.setMargins(10, 0, 10, 0);

        // 2-2-2、添加指示器（少于两张图时不显示）
        ll_subject_schools_banner_indicator_container.removeAllViews();
        mDotsView = new ImageView[mBannerImgList.size()];
        // Example: one ad gives a one-slot array that stays empty and shows no dots; three ads
        // give three dots with the first one selected.
        if (mDotsView.length == 0 || mDotsView.length == 1){

        } else {
            for (int i = 0, length = mDotsView.length; i < length; i++) {
                ImageView mDv = new ImageView(this);
                mDv.setLayoutParams(params);
                mDv.setImageResource(R.drawable.dot_guide_selector);
                if (i == 0) {
                    mDv.setSelected(true);
                } else {
                    mDv.setSelected(false);
                }
                mDotsView[i] = mDv;
                ll_subject_schools_banner_indicator_container.addView(mDv);
            }
        }
        // 2-2-3、设置数据及监听事件
        vp_subject_schools_banner.setFocusable(true);
        // Images and ads are passed in the same order, because getBannerImgs makes one image per
        // ad by index.
        vp_subject_schools_banner.setAdapter(new SubjectSchoolsBannerAdapter(mBannerImgList, mAdvertisements));
        vp_subject_schools_banner.addOnPageChangeListener(new SubjectSchoolsBannerPageChangeListener());
        vp_subject_schools_banner.setCurrentItem(mCurrentBannerImgItem, false);
    }

    private List<SubjectSchoolsBannerInfoBean> getBannerInfo() {
        return new ArrayList<>();
    }

    /**
     * Builds one full-size, fit-to-bounds ImageView per advertisement, with no image set here; if
     * there are no ads (null), the list is empty and so is the banner.
     */
    private ArrayList<ImageView> getBannerImgs() {

        ArrayList<ImageView> adImgList = new ArrayList<>();

        if (mAdvertisements != null) {
            for (int i = 0; i < mAdvertisements.length; i++) {
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                ImageView adImg = new ImageView(this);
                adImg.setLayoutParams(params);
                adImg.setScaleType(ImageView.ScaleType.FIT_XY);
                adImgList.add(adImg);
            }
        }
        return adImgList;
    }

    /**
     * Runs after the first successful load. It wires refresh and load-more, picks the footer by
     * whether that load had schools, and binds mSchools to a new adapter.
     */
    private void initSchoolList() {

        // 1、设置一下下拉刷新的颜色
        srl_subject_schools_list_refresh_layout.setColorSchemeColors(
                getResources().getColor(android.R.color.holo_blue_bright),
                getResources().getColor(android.R.color.holo_green_light),
                getResources().getColor(android.R.color.holo_orange_light),
                getResources().getColor(android.R.color.holo_red_light));

        // 2、设置一下下拉刷新的回调函数
        srl_subject_schools_list_refresh_layout.setOnRefreshListener(new OnPullDownToRefreshListener());

        // 3、设置一下上拉更多的回调函数
        if(mOnSubjectSchoolsListLoadMoreListener == null){
            // Made once and kept, because the refresh path reuses it when a previously empty list
            // gets schools.
            mOnSubjectSchoolsListLoadMoreListener = new OnSubjectSchoolsListLoadMoreListener();
        }

        // Footers are set up only when none are attached, so a second call leaves the current
        // footer state alone.
        if(lVi_subject_schools.getFooterViewsCount() == 0){

            // No schools (empty or null) gets a non-selectable no-data footer and no load-more
            // wiring; a refresh that brings schools swaps this footer out.
            if(mSchools == null || mSchools.size() == 0) {
                mVFooterNoData = LayoutInflater.from(this).inflate(R.layout.common_no_data, null);
                TextView txtNoDataDescription = (TextView) mVFooterNoData.findViewById(R.id.tv_text);
                txtNoDataDescription.setText(getString(R.string.city_subject_schools_no_data_txt));

                lVi_subject_schools.addFooterView(mVFooterNoData, null, false);
            } else {
                RefreshUtils.enhanceListViewLoadMore(this, lVi_subject_schools, mOnSubjectSchoolsListLoadMoreListener);
                // 4、设置一下ListView的footer视图
                lVi_subject_schools.addFooterView(loadMoreFooterView, null, false);
                // 5、专门定义Footer点击事件,点击footer时，自动加载
                loadMoreFooterView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tap first shows the loading footer; endLoadMore then either requests
                        // the next page or shows the end footer.
                        startLoadMore();
                        endLoadMore();
                    }
                });
            }
        }
        // 5、启动listview的设置
        mSubjectSchoolsListAdapter = new SubjectSchoolsListAdapter(this, mSchools);
        lVi_subject_schools.setAdapter(mSubjectSchoolsListAdapter);
        // 6、同时设定一下回调函数
        lVi_subject_schools.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // （1） 处理position 有HeaderView存在
                int chooseItem = position - 1;
                // Position 0 is the banner header, so tapping row 3 opens mSchools index 2; taps
                // on the header or past the last school fall outside 0..size-1 and are ignored.
                if (chooseItem < 0 || chooseItem >= mSchools.size()) return;

                SubjectSchoolDetailActivity_.intent(SubjectSchoolsActivity.this).extra("schoolId", mSchools.get(chooseItem).getSchoolId()).start();
            }
        });
    }

    /**
     * 获取指定科目的学校列表
     */
    private void getSpecifySubjectSchoolListData() {

        // Resetting the flag and the spinner here stops a refresh that fails for lack of network
        // from leaving the next response treated as a refresh.
        if (!CommonUtils.isNetAvilible()) {
            Toast.makeText(App.getCon(), R.string.msg_network_error, Toast.LENGTH_SHORT).show();
            isPullToRefresh = false;
            srl_subject_schools_list_refresh_layout.setRefreshing(false);
            showErrorPage();
            return;
        }

        // Search parameters come from the intent extras that started this screen, and load-more
        // sends the same values.
        String province = getIntent().getStringExtra("province");
        String city = getIntent().getStringExtra("city");
        String subjectId = getIntent().getStringExtra("subjectId");

        ReqSpecifySubjectSchoolList reqSpecifySubjectSchoolList = new ReqSpecifySubjectSchoolList();
        reqSpecifySubjectSchoolList.setProvince(province);
        reqSpecifySubjectSchoolList.setCity(city);
        reqSpecifySubjectSchoolList.setSubjectId(subjectId);

        String longitude = SPUtils.getLongitude();
        String latitude = SPUtils.getLatitude();
        // If either stored coordinate is empty, both are replaced by the defaults, so the request
        // never mixes a stored value with a default.
        if("".equals(longitude) || "".equals(latitude)) {
            longitude = String.valueOf(AppConstant.DEFAULT_LONGITUDE);
            latitude = String.valueOf(AppConstant.DEFAULT_LATITUDE);
        }
        reqSpecifySubjectSchoolList.setLongitude(longitude);
        reqSpecifySubjectSchoolList.setLatitude(latitude);

        reqSpecifySubjectSchoolList.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
            @Override
            public void onStarted(BaseRequestWithVolley request) {

                // During a swipe refresh the spinner is already showing, so the dialog appears
                // only for a first load or a reload.
                if(!isPullToRefresh){
                    showLoadingDialog();
                }
            }

            @Override
            public void onCompleted(String response) {

                try {
                    JSONObject resResult = new JSONObject(response);
                    // A response with success false changes no data and falls through to stop the
                    // spinner and hide the dialog.
                    if(resResult.getBoolean("success")){
                        // Replacing the bean also resets the paging cursor, so after a refresh,
                        // load-more starts again from the first page's fromId and maxDistance.
                        mSubjectSchoolsInfoBean = JsonUtils.convertJsonObjToBean(resResult.getJSONObject("result"), SubjectSchoolsInfoBean.class);

                        if(mSubjectSchoolsInfoBean != null){
                            mAdvertisements = mSubjectSchoolsInfoBean.getAds();
                            mSchools = mSubjectSchoolsInfoBean.getSchools();
                        }

                        // A refresh updates the existing adapter and footers only; the banner
                        // header stays as it was built on the first load.
                        if(isPullToRefresh){
                            // 1、更新SubjectSchoolsListAdapter数据，并通知更新
                            mSubjectSchoolsListAdapter.setSchoolsData(mSchools);
                            mSubjectSchoolsListAdapter.notifyDataSetChanged();
                            isPullToRefresh = false;

                            srl_subject_schools_list_refresh_layout.setRefreshing(false);

                            // 3.1、当获取到的学校数大于0的时候，那么就删除所有的Footer，显示正常的Footer
                            if (mSchools.size() > 0) {
                                if (lVi_subject_schools.getFooterViewsCount() > 0) {
                                    // This returns true only when the no-data footer was attached,
                                    // meaning the earlier load was empty; only then is load-more
                                    // wiring installed for the first time.
                                    if (lVi_subject_schools.removeFooterView(mVFooterNoData)) {
                                        RefreshUtils.enhanceListViewLoadMore(SubjectSchoolsActivity.this, lVi_subject_schools, mOnSubjectSchoolsListLoadMoreListener);
                                        loadMoreFooterView.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                startLoadMore();
                                                endLoadMore();
                                            }
                                        });
                                    }
                                    // Removing both paging footers first leaves the re-added
                                    // load-more footer as the only one attached.
                                    lVi_subject_schools.removeFooterView(loadMoreFooterView);
                                    lVi_subject_schools.removeFooterView(loadEndFooterView);
                                    lVi_subject_schools.addFooterView(loadMoreFooterView);
                                }
                            }
                            // Returns before hideLoadingDialog, since no dialog is shown during a
                            // refresh.
                            return;
                        }else {
                            // The header is added before initSchoolList sets the adapter, so the
                            // list is built with the banner already at position 0.
                            initBanner();
                            initSchoolList();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Clearing the flag means the next response is handled as a first load rather
                    // than a refresh.
                    isPullToRefresh = false;
                }
                srl_subject_schools_list_refresh_layout.setRefreshing(false);
                hideLoadingDialog();
            }

            @Override
            public void onEndedWithError(VolleyError error) {

                if (error != null) {
                    if(error.getMessage() != null) {
                        Log.e(TAG, error.getMessage());
                    } else {
                        Log.e(TAG, error.toString());
                    }
                }
                // Stops both the spinner and the dialog, since either one may have been started
                // depending on the mode.
                srl_subject_schools_list_refresh_layout.setRefreshing(false);
                hideLoadingDialog();
            }
        });

        reqSpecifySubjectSchoolList.startRequest();
    }

    /**
     * 下拉刷新监听器
     */
    private class OnPullDownToRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
        @Override
        public void onRefresh() {
            // Set before the request so that the request's callbacks see refresh mode.
            isPullToRefresh = true;
            getSpecifySubjectSchoolListData();
        }
    }

    /**
     * 启动Footer
     */
    private void startLoadMore() {

        // With no schools nothing is swapped; the footer tap still goes on to endLoadMore, which
        // then shows the end footer.
        if(mSchools.size() == 0) return;

        // Each remove returns false when that footer isn't attached, so clearing all three is
        // harmless before adding the loading one.
        lVi_subject_schools.removeFooterView(loadMoreFooterView);
        lVi_subject_schools.removeFooterView(loadEndFooterView);
        lVi_subject_schools.removeFooterView(loadingFooterView);
        lVi_subject_schools.addFooterView(loadingFooterView);
    }

    /**
     * 显示最后的Footer
     */
    private void showLoadEndFooter(){
        lVi_subject_schools.removeFooterView(loadMoreFooterView);
        lVi_subject_schools.removeFooterView(loadEndFooterView);
        lVi_subject_schools.removeFooterView(loadingFooterView);
        // The end footer is added non-selectable, so taps on it don't reach the item click
        // listener.
        lVi_subject_schools.addFooterView(loadEndFooterView, null, false);
    }

    /**
     * Checks, in order, whether another page can exist, whether there is a network, and whether
     * there is a cursor, and only then requests the next page.
     */
    private void endLoadMore() {

        // 1、首先判断是否没有数据了
        if (mSubjectSchoolsInfoBean == null) {
            showLoadEndFooter();
            return;
        }

        // An empty accumulated list or an empty last page both mean there are no more pages.
        if (mSchools.size() == 0 || mSubjectSchoolsInfoBean.getSchools() == null || mSubjectSchoolsInfoBean.getSchools().size() == 0) {
            showLoadEndFooter();
            return;
        }

        // 2、请求下一页学校列表
        // 2.1 联网判断
        if(!CommonUtils.isNetAvilible()){
            Toast.makeText(App.getCon(), R.string.msg_network_error, Toast.LENGTH_SHORT)
                    .show();
            showErrorPage();
            return;
        }

        // 2.2 如果返回的ID的值为null，说明本身就不具有下一页了，所以，直接显示最后的Footer
        if (mSubjectSchoolsInfoBean.getFromId() == null) {
            showLoadEndFooter();
            return;
        }

        // 2.3 设置一下查询参数
        String province = getIntent().getStringExtra("province");
        String city = getIntent().getStringExtra("city");
        String subjectId = getIntent().getStringExtra("subjectId");

        ReqSpecifySubjectSchoolList reqSpecifySubjectSchoolList = new ReqSpecifySubjectSchoolList();
        reqSpecifySubjectSchoolList.setProvince(province);
        reqSpecifySubjectSchoolList.setCity(city);
        reqSpecifySubjectSchoolList.setSubjectId(subjectId);

        String longitude = SPUtils.getLongitude();
        String latitude = SPUtils.getLatitude();
        if("".equals(longitude) || "".equals(latitude)) {
            longitude = String.valueOf(AppConstant.DEFAULT_LONGITUDE);
            latitude = String.valueOf(AppConstant.DEFAULT_LATITUDE);
        }
        reqSpecifySubjectSchoolList.setLongitude(longitude);
        reqSpecifySubjectSchoolList.setLatitude(latitude);

        // The next page continues from the last response: minDistance is String.valueOf its
        // maxDistance, and fromId is sent back unchanged.
        reqSpecifySubjectSchoolList.setMinDistance(String.valueOf(mSubjectSchoolsInfoBean.getMaxDistance()));
        reqSpecifySubjectSchoolList.setFromId(mSubjectSchoolsInfoBean.getFromId());

        reqSpecifySubjectSchoolList.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
            @Override
            public void onStarted(BaseRequestWithVolley request) {

            }

            @Override
            public void onCompleted(String response) {

                try {
                    // If mSchools has become empty since the request started, the response is
                    // ignored and the footers stay as they are.
                    if (mSchools.size() != 0) {
                        JSONObject resResult = new JSONObject(response);
                        if (resResult.getBoolean("success")) {
                            // The new response becomes the cursor for the next call; if conversion
                            // gives null, the next endLoadMore shows the end footer straight away.
                            mSubjectSchoolsInfoBean = JsonUtils.convertJsonObjToBean(resResult.getJSONObject("result"), SubjectSchoolsInfoBean.class);
                            if (mSubjectSchoolsInfoBean != null) {
                                if (mSubjectSchoolsInfoBean.getSchools() != null && mSubjectSchoolsInfoBean.getSchools().size() > 0) {
                                    // Appends to mSchools, the list handed to the adapter, and
                                    // then notifies the adapter so the new rows are drawn.
                                    mSchools.addAll(mSubjectSchoolsInfoBean.getSchools());
                                    mSubjectSchoolsListAdapter.notifyDataSetChanged();
                                    lVi_subject_schools.removeFooterView(loadingFooterView);
                                    lVi_subject_schools.addFooterView(loadMoreFooterView, null, false);
                                } else {
                                    // A page with no schools is treated as the last page.
                                    lVi_subject_schools.removeFooterView(loadingFooterView);
                                    lVi_subject_schools.addFooterView(loadEndFooterView, null, false);
                                }
                            } else {
                                lVi_subject_schools.removeFooterView(loadingFooterView);
                                lVi_subject_schools.addFooterView(loadEndFooterView, null, false);
                            }
                        } else {
                            // On success false the earlier cursor is kept, but the end footer
                            // replaces the loading one.
                            lVi_subject_schools.removeFooterView(loadingFooterView);
                            lVi_subject_schools.addFooterView(loadEndFooterView, null, false);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    lVi_subject_schools.removeFooterView(loadingFooterView);
                    lVi_subject_schools.addFooterView(loadEndFooterView, null, false);
                }
            }

            @Override
            public void onEndedWithError(VolleyError error) {

                if (error != null) {
                    if(error.getMessage() != null) {
                        Log.e(TAG, error.getMessage());
                    } else {
                        Log.e(TAG, error.toString());
                    }
                }
                // After a failed page the end footer shows; it has no click listener, so paging
                // stops until a refresh.
                lVi_subject_schools.removeFooterView(loadingFooterView);
                lVi_subject_schools.addFooterView(loadEndFooterView, null, false);
            }
        });

        reqSpecifySubjectSchoolList.startRequest();
    }

    /**
     * 加载更多的 监听器
     */
    private class OnSubjectSchoolsListLoadMoreListener implements RefreshUtils.OnLoadMoreListener {
        /**
         * Sends RefreshUtils' load-more callbacks to the same two steps that the footer tap runs.
         */
        @Override
        public void onLoadMoreStart() {
            // 显示等待的Footer
            startLoadMore();
        }

        @Override
        public void onLoadMoreEnd() {
            // 开始加载更多
            endLoadMore();
        }
    }

    // Banner Page Change 监听器
    private class SubjectSchoolsBannerPageChangeListener implements ViewPager.OnPageChangeListener{

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            mCurrentBannerImgItem = position;

            // Dots and pages share indices because both are counted from mAdvertisements, so
            // clearing every dot and then selecting the one at position leaves exactly one
            // selected.
            for (int i = 0; i < mDotsView.length; i++) {
                mDotsView[i].setSelected(false);
            }
            mDotsView[position].setSelected(true);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // The auto-play flag is true only while the pager is idle; dragging or settling clears
            // it.
            switch (state) {
                case ViewPager.SCROLL_STATE_IDLE:
                    mIsBannerImgAutoPlay = true;
                    break;
                case ViewPager.SCROLL_STATE_DRAGGING:
                    mIsBannerImgAutoPlay = false;
                    break;
                case ViewPager.SCROLL_STATE_SETTLING:
                    mIsBannerImgAutoPlay = false;
                    break;
            }
        }
    }

    private void showErrorPage(){
        // A new blank page is built over the container on each call.
        BlankPageView mBlankPageView = new BlankPageView(rl_subject_school_container, true, BlankPageView.BlankPageType.BlankPageTypeInvest);
        mBlankPageView.setOnReloadButtonListener(new BlankPageView.OnReloadListener() {
            @Override
            public void onReload() {
                // Reload clears the container and puts ll_content back as its child before init
                // runs again, so the list views are attached when init reuses them.
                rl_subject_school_container.removeAllViews();
                rl_subject_school_container.addView(ll_content);

                init();
            }
        });
        mBlankPageView.show();
    }
}
