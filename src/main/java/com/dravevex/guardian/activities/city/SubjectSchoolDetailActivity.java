/*
 * Loads one school's details from the server and shows them as a header with banner, logo, name
 * and a collapsible description, a course grid, a photo grid and a campus list. init runs once
 * views are bound: it sets the action bar, checks the network, hides the container and calls
 * getSchoolDetailsData, which requests the school named by the "schoolId" intent extra. On a
 * response with "success" true, the body is parsed into mSchoolDetailsBean, then the four init
 * methods fill the screen from it. Request or parse failures call showErrorPage, whose reload
 * button puts ll_content back into the container and runs init again.
 */
package com.dravevex.guardian.activities.city;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.dravevex.guardian.App;
import com.dravevex.guardian.R;
import com.dravevex.guardian.activities.system.ImagePagerActivity;
import com.dravevex.guardian.adapter.city.SubjectSchoolDetailAllCoursesGvAdapter;
import com.dravevex.guardian.adapter.city.SubjectSchoolDetailCampusesLvAdapter;
import com.dravevex.guardian.adapter.city.SubjectSchoolDetailParentSaidImgGvAdapter;
import com.dravevex.guardian.adapter.city.SubjectSchoolDetailSchoolPhotosImgGvAdapter;
import com.dravevex.guardian.adapter.city.SubjectSchoolDetailTeacherSaidImgGvAdapter;
import com.dravevex.guardian.base.BaseFragmentActivity;
import com.dravevex.guardian.bean.SchoolDetailsBean;
import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.request.ReqGetSchoolDetails;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;
import com.dravevex.guardian.tools.CommonUtils;
import com.dravevex.guardian.tools.ImageUtils;
import com.dravevex.guardian.tools.JsonUtils;
import com.dravevex.guardian.view.BlankPageView;
import com.dravevex.guardian.view.CustomGridView;
import com.dravevex.guardian.view.CustomListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 某地区学校详细信息
 */
@EActivity(R.layout.activity_subjectschooldetail)
public class SubjectSchoolDetailActivity extends BaseFragmentActivity {
    private static final String TAG = SubjectSchoolDetailActivity.class.getSimpleName();
    @ViewById
    RelativeLayout action_bar_customer;//标题栏自定义
    @ViewById
    RelativeLayout rl_subjectschool_container;//容器
    @ViewById
    LinearLayout ll_content;//内容，用于作重新加载再次点击时候的填充

    @ViewById(R.id.rl_subject_school_header)
    RelativeLayout mRlSubjectSchoolHeader;//背景容器
    @ViewById
    ImageView imgView_city_school_head_img;//背景图片
    @ViewById
    RelativeLayout rl_school_details;//背景内容
    @ViewById
    ImageView roundImgView_city_school_detail_school_logo;//logo头像

    @ViewById
    TextView txt_city_school_detail_school_name;//学校名称
    @ViewById(R.id.img_arrow_down)
    ImageView mImageArrowDown;//箭头图标
    @ViewById
    TextView txt_city_school_description;//简介
    @ViewById
    LinearLayout ll_school_description;
    @ViewById
    LinearLayout ll_city_subject_school_detail_school_photos_container;//学校照片容器LinearLayout


    @ViewById
    CustomGridView gv_city_school_detail_course_list;//课程列表

    @ViewById(R.id.txt_city_school_detail_all_courses)
    TextView mTxtAllCourseListTilte;//所有课程列表标题

    @ViewById
    CustomGridView gv_city_school_detail_school_photo_list;//学校图片列表

    @ViewById
    CustomListView lVi_city_school_detail_campuses;//学校校区列表

    @ViewById(R.id.sv_school_detail)
    ScrollView mSvSchoolDetail;//滚动布局


    private ImageLoader mImageLoader;
    private DisplayImageOptions mImageOptions;

    SubjectSchoolDetailCampusesLvAdapter mSubjectSchoolDetailCampusesLvAdapter;
    SubjectSchoolDetailSchoolPhotosImgGvAdapter mSubjectSchoolDetailSchoolPhotosImgGvAdapter;
    private SubjectSchoolDetailParentSaidImgGvAdapter mSubjectSchoolDetailParentSaidImgGvAdapter;
    private SubjectSchoolDetailTeacherSaidImgGvAdapter mSubjectSchoolDetailTeacherSaidImgGvAdapter;
    private SubjectSchoolDetailAllCoursesGvAdapter mSubjectSchoolDetailAllCoursesGvAdapter;

    /**
     * Parsed response shared by every fill method and by the click listeners; it is set only in
     * onCompleted, before any fill method runs, so none of them can see it unset.
     */
    private SchoolDetailsBean mSchoolDetailsBean;


    @AfterViews
    public void init() {
        //初始化标题栏
        initActionBar();

        //检查网络
        if (!CommonUtils.isNetAvilible()) {
            // The toast uses the application context from App.getCon() rather than this activity,
            // and the error page gives the user a reload button that reruns init.
            Toast.makeText(App.getCon(), R.string.msg_network_error, Toast.LENGTH_SHORT).show();
            showErrorPage();
        } else {
            // The container stays hidden from here until a response arrives with "success" true,
            // or an error page is shown. Only those paths make it visible again, so the
            // half-filled layout is never shown while loading.
            rl_subjectschool_container.setVisibility(View.INVISIBLE);

            //避免列表抢占焦点
            gv_city_school_detail_course_list.setFocusable(false);//所有课程
            gv_city_school_detail_school_photo_list.setFocusable(false);//学校图片
            lVi_city_school_detail_campuses.setFocusable(false);//校区

            //获取学校详细信息（包含了学校基本信息、所有校区、所有课程、回调）
            getSchoolDetailsData();
        }


    }

    /**
     * Wires the bound custom bar view into the base activity first, so the title set after it has
     * a bar to show in.
     */
    private void initActionBar() {
        setCustomActionbar(action_bar_customer);
        String abTitle = getString(R.string.city_school_detail_ab_title);
        setCustomActionBarTitle(abTitle);
    }

    /**
     * 显示学校基本信息
     */
    private void initSchoolBaseInfo() {
        // Both params objects are changed in place and no layout request follows, so the new
        // heights apply on the next layout pass of the freshly shown container.
        ViewGroup.LayoutParams lpHeaderContainer = mRlSubjectSchoolHeader.getLayoutParams();
        ViewGroup.LayoutParams lpHeaderBgImg = imgView_city_school_head_img.getLayoutParams();
        // The banner is two fifths of the screen width and the container adds 40dp (converted by
        // dip2px) below it for the overlapping logo row; for a 1080px width the image is 1080*2/5
        // = 432px, and multiplying before dividing keeps the integer result exact.
        lpHeaderContainer.height = (App.sWidthPix * 2 / 5 + CommonUtils.dip2px(this, 40));
        lpHeaderBgImg.height = (App.sWidthPix * 2 / 5);

        // The loader and options are built here on each successful load rather than once, so a
        // reload builds them again.
        initImageLoader();
        mImageLoader.displayImage(ApiConstant.BASE_URL + mSchoolDetailsBean.getBanner(), imgView_city_school_head_img,
                mImageOptions);

        ImageUtils.showNetworkImageByCustomerCache(roundImgView_city_school_detail_school_logo,
                R.mipmap.default_course_subject,
                ApiConstant.BASE_URL + mSchoolDetailsBean.getLogoThumbnail(), null);


        txt_city_school_detail_school_name.setText(mSchoolDetailsBean.getName());//学校名称

        txt_city_school_description.setText(mSchoolDetailsBean.getDescription());//描述


        // Tapping the header row toggles the description; setting the listener again on a reload
        // replaces the earlier one instead of adding a second.
        rl_school_details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first tap's direction depends on the visibility the layout gives
                // ll_school_description; rotation 180 flips the arrow, and 360 draws it the same
                // as 0, its unrotated pose.
                if (ll_school_description.getVisibility() == View.GONE) {
                    ll_school_description.setVisibility(View.VISIBLE);
                    mImageArrowDown.setRotation(180);
                } else {
                    ll_school_description.setVisibility(View.GONE);
                    mImageArrowDown.setRotation(360);
                }
            }
        });

    }

    /**
     * 显示学校所有课程列表
     */
    private void initAllSubjects() {
        SchoolDetailsBean.Subject[] subjects = mSchoolDetailsBean.getSubjects();

        // The title count is the sum of every subject's count, so subjects with counts 3, 5 and 2
        // give 10, wrapped in the two bracket strings; an empty array gives 0.
        int courseTotalCount = 0;
        for (SchoolDetailsBean.Subject subject : subjects) {
            courseTotalCount += subject.getCount();
        }
        mTxtAllCourseListTilte.setText(getString(R.string.city_school_detail_school_all_courses_title) + getString
                (R.string.city_school_detail_school_all_courses_brackets_left) + courseTotalCount + getString(R
                .string.city_school_detail_school_all_courses_brackets_right));

        // The adapter and the click handler read the same getSubjects() array, so a grid position
        // maps straight to an index of that array.
        mSubjectSchoolDetailAllCoursesGvAdapter = new SubjectSchoolDetailAllCoursesGvAdapter(this, mSchoolDetailsBean
                .getSubjects());
        gv_city_school_detail_course_list.setAdapter(mSubjectSchoolDetailAllCoursesGvAdapter);

        gv_city_school_detail_course_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Opens the course screen with the school id and the tapped subject's id, taken
                // from the bean at tap time.
                CitySchoolCourseDetailActivity_
                        .intent(SubjectSchoolDetailActivity.this)
                        .extra("schoolId", SubjectSchoolDetailActivity.this.mSchoolDetailsBean.get_id())
                        .extra("subjectId", SubjectSchoolDetailActivity.this.mSchoolDetailsBean.getSubjects()[position]
                                .get_id())
                        .start();
            }
        });
    }

    private JSONObject getParentSaidData() {
        JSONObject data = new JSONObject();
        try {
            data.put("totalAmount", "478");
            data.put("parentName", "Emma家长");
            data.put("parentSaidTime", "2015-7-25");
            data.put("parentSaidContent", "晨曦的小伙伴们还记得六一歌会么？嗨过乐过成就过……现在又收礼物啦");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    private JSONObject getTeacherSaidData() {
        JSONObject data = new JSONObject();
        try {
            data.put("totalAmount", "878");
            data.put("teacherName", "Oliver");
            data.put("teacherSaidTime", "2015-7-25");
            data.put("teacherSaidContent", "由四人班渐渐变成八人班，却还是那么整齐有序，大家互相帮助，可见一起玩hanging " +
                    "man，课上积极举手发言，生怕我没叫到。默写上次课的内容，都在家复习得很充分。一回家，大家就争先恐后第发微信语音作业，学了一年多了，从来都是一个不落，你们真是棒棒哒！");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }


    /**
     * 显示学校照片
     */
    private void initSchoolPhotos() {
        // A null gallery leaves the photo section untouched; an empty one hides its container with
        // INVISIBLE, so the section still takes its space in the layout.
        if (mSchoolDetailsBean.getGallery() != null) {
            if (mSchoolDetailsBean.getGallery().length > 0) {
                mSubjectSchoolDetailSchoolPhotosImgGvAdapter = new SubjectSchoolDetailSchoolPhotosImgGvAdapter(this,
                        mSchoolDetailsBean.getGallery());
                gv_city_school_detail_school_photo_list.setAdapter(mSubjectSchoolDetailSchoolPhotosImgGvAdapter);

                gv_city_school_detail_school_photo_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The URL list is rebuilt on each tap from the whole gallery in adapter
                        // order, so the tapped position is a valid index into it and the pager can
                        // open at that photo while allowing swipes to the rest.
                        ArrayList<String> photoUrls = new ArrayList<String>();
                        for (SchoolDetailsBean.Gallery galleryItem : mSchoolDetailsBean.getGallery()) {
                            photoUrls.add(ApiConstant.BASE_URL + galleryItem.getPath());
                        }
                        imageBrowser(position, photoUrls);
                    }
                });

            } else {
                ll_city_subject_school_detail_school_photos_container.setVisibility(View.INVISIBLE);
            }
        }


    }


    /**
     * Passes the full URL list under "image_urls" and the start index under "image_index" to the
     * image pager screen.
     */
    protected void imageBrowser(int position, ArrayList<String> photoUrls) {
        Intent intent = new Intent(this, ImagePagerActivity.class);
        intent.putExtra("image_urls", photoUrls);
        intent.putExtra("image_index", position);
        startActivity(intent);
    }

    /**
     * 显示学校所有分校->校区
     */
    private void initAllCampuses() {
        // Unlike the photo section, campuses get no null or empty check here; whatever getCampuses
        // returns goes straight to the adapter.
        mSubjectSchoolDetailCampusesLvAdapter = new SubjectSchoolDetailCampusesLvAdapter(this, mSchoolDetailsBean
                .getCampuses());
        //listview填充
        lVi_city_school_detail_campuses.setAdapter(mSubjectSchoolDetailCampusesLvAdapter);


    }

    /**
     * 获得学校详情（包含了所有课程、校区信息等）
     */
    private void getSchoolDetailsData() {
        // Repeats the network check so this method can be called on its own, with the same toast
        // and error page as init.
        if (!CommonUtils.isNetAvilible()) {
            Toast.makeText(App.getCon(), R.string.msg_network_error, Toast.LENGTH_SHORT).show();
            showErrorPage();
        } else {
            // The caller must put the school id in the intent under "schoolId"; it is read again
            // on every reload.
            String schoolId = getIntent().getStringExtra("schoolId");
            ReqGetSchoolDetails reqGetSchoolDetails = new ReqGetSchoolDetails();
            reqGetSchoolDetails.setSchoolId(schoolId);
            reqGetSchoolDetails.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
                @Override
                public void onStarted(BaseRequestWithVolley request) {
                    // The loading dialog opened here is closed on each path out of onCompleted and
                    // in onEndedWithError.
                    showLoadingDialog();
                }

                @Override
                public void onCompleted(String strResult) {

                    try {
                        // A body that is not JSON, or lacks a boolean "success" or, on success, a
                        // "result" object, throws JSONException and ends on the error page.
                        JSONObject result = new JSONObject(strResult);

                        if (result.getBoolean("success")) {
                            // The container is made visible before filling so the views are shown
                            // as the four init steps populate them.
                            rl_subjectschool_container.setVisibility(View.VISIBLE);
                            // The bean must be assigned before the init calls below, since each of
                            // them reads it; their order matches the top-to-bottom layout of the
                            // screen.
                            mSchoolDetailsBean = JsonUtils.convertJsonObjToBean(result.getJSONObject("result"),
                                    SchoolDetailsBean.class);
                            initSchoolBaseInfo();// 顶部基本信息
                            initAllSubjects();// 所有课程列表
                            initSchoolPhotos();// 学校照片
                            initAllCampuses();// 所有校区信息
                        }
                        hideLoadingDialog();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        hideLoadingDialog();
                        showErrorPage();
                    }


                }

                @Override
                public void onEndedWithError(VolleyError error) {
                    // Volley reports network and HTTP failures here; the dialog is closed first so
                    // the error page is not covered.
                    hideLoadingDialog();
                    showErrorPage();
                }
            });
            reqGetSchoolDetails.startRequest();
        }


    }

    private void initImageLoader() {
        // The current loader field is handed to ImageUtils and replaced by whatever it returns.
        this.mImageLoader = ImageUtils.initImageLoader(mImageLoader, this);
        // One placeholder covers loading, empty URL and failure; RGB_565 stores 2 bytes per pixel
        // instead of 4 for ARGB_8888, EXACTLY_STRETCHED scales the decode to the banner's exact
        // size, and images fade in over 100ms.
        mImageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.city_ad_lose)
                .showImageForEmptyUri(R.mipmap.city_ad_lose)
                .showImageOnFail(R.mipmap.city_ad_lose)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .resetViewBeforeLoading(true)
                .displayer(new FadeInBitmapDisplayer(100))
                .build();
    }

    private void showErrorPage() {
        // The container may still be INVISIBLE from init, so it is shown first or the blank page
        // would not appear.
        rl_subjectschool_container.setVisibility(View.VISIBLE);

        // The blank page is built on the container itself, so it covers the normal content held in
        // that container.
        BlankPageView mBlankPageView = new BlankPageView(rl_subjectschool_container, true,
                BlankPageView.BlankPageType.BlankPageTypeInvest);
        mBlankPageView.setOnReloadButtonListener(new BlankPageView.OnReloadListener() {
            @Override
            public void onReload() {
                // removeAllViews detaches the blank page and ll_content alike; ll_content must
                // lose its parent before addView, which throws for a view that already has one.
                rl_subjectschool_container.removeAllViews();
                rl_subjectschool_container.addView(ll_content);
                // Running init again repeats the whole flow: action bar, network check, hidden
                // container and a new request.
                init();
            }
        });
        mBlankPageView.show();
    }
}
