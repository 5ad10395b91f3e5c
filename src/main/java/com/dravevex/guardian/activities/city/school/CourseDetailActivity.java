/*
 * Shows one course, named by the "courseId" intent extra, and lets the user favorite it or mark
 * interest in it. init fills the header, then starts a ReqCourse fetch whose callback writes the
 * course fields into the views and stores the school's phone number and id for the call and
 * school-detail clicks. If the user is logged in, init also starts two ReqCheckUserRate lookups
 * that set mIsFavorite and mIsInterest and the matching icon and label. The click handlers post a
 * ReqRatingRate only while the matching flag is false, and the post's callback sets that flag to
 * true. mCourseId must be read before any request is built, and mUserInfo must be set before any
 * check or post runs, because those requests read the user id from it.
 */
package com.dravevex.guardian.activities.city.school;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.dravevex.guardian.R;
import com.dravevex.guardian.activities.auth.LoginActivity_;
import com.dravevex.guardian.base.BaseFragmentActivity;
import com.dravevex.guardian.bean.UserInfoBean;
import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.request.ReqCheckUserRate;
import com.dravevex.guardian.request.ReqCourse;
import com.dravevex.guardian.request.ReqRatingRate;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;
import com.dravevex.guardian.tools.ImageUtils;
import com.dravevex.guardian.tools.UserInfoUtils;
import com.dravevex.guardian.tools.ValidateUtils;
import com.dravevex.guardian.view.RoundImageView;
import com.dravevex.guardian.view.dialog.CallMobileDialog;

import java.util.Random;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
@EActivity(R.layout.activity_course_detail)
public class CourseDetailActivity extends BaseFragmentActivity {
    private static final String TAG = CourseDetailActivity.class.getSimpleName();

    /**
     * Custom action bar container, handed to the base class in initActionbar so it can set the
     * title.
     */
    @ViewById(R.id.action_bar_customer)
    RelativeLayout mActionBar;
    @ViewById(R.id.img_course_bg_picture)
    ImageView mCourseBgPicture;
    @ViewById(R.id.rod_course_logo)
    RoundImageView mCourseLogo;
    @ViewById(R.id.txt_course_name)
    TextView mCourseName;
    @ViewById(R.id.txt_school_name)
    TextView mSchoolName;
    @ViewById(R.id.txt_school_address)
    TextView mSchoolAddress;

    /**
     * These three views get the units, the duration and the joined age grades, each with a fixed
     * suffix or separator added in getCourseInfo.
     */
    @ViewById(R.id.txt_course_units)
    TextView mCourseUnits;
    @ViewById(R.id.txt_unit_duration)
    TextView mUnitDuration;
    @ViewById(R.id.txt_age)
    TextView mAge;

    /**
     * mBrief holds the description, and the show-or-hide container, arrow and label switch it
     * between three lines and its full length; the container is made visible only when the
     * description runs past three lines.
     */
    @ViewById(R.id.txt_brief)
    TextView mBrief;
    @ViewById(R.id.img_show_or_hide)
    ImageView mImgShowOrHide;
    @ViewById(R.id.txt_show_or_hide)
    TextView mTxtShowOrHide;
    @ViewById(R.id.rl_show_or_hide_container)
    RelativeLayout mShowOrHideContainer;

    @ViewById(R.id.txt_interest)
    TextView mTxtInterest;

    /**
     * Each of these three containers is made visible only when its array under "publish" is
     * present and not empty.
     */
    @ViewById(R.id.rl_course_target_container)
    RelativeLayout mCourseTargetContainer;
    @ViewById(R.id.txt_course_target)
    TextView mCourseTarget;

    @ViewById(R.id.rl_course_book_container)
    RelativeLayout mCourseBookContainer;
    @ViewById(R.id.txt_course_book)
    TextView mCourseBook;

    @ViewById(R.id.rl_course_feature_container)
    RelativeLayout mCourseFeatureContainer;
    @ViewById(R.id.txt_course_feature)
    TextView mCourseFeature;

    /**
     * The favorite icon both shows the saved state and receives the favorite click.
     */
    @ViewById(R.id.img_favorite_icon)
    ImageView mFavoriteIcon;
    @ViewById(R.id.rl_interested)
    RelativeLayout mRlInterested;

    /**
     * Read from the intent in init and sent with every request; getStringExtra gives null when the
     * extra is absent.
     */
    private String mCourseId;
    /**
     * Filled only from the course response and never displayed; until it arrives, the dialog's
     * left button does nothing.
     */
    private String mSchoolTel;
    /**
     * Filled only from the course response; goSchoolDetailActivity ignores clicks until it is set.
     */
    private String mSchoolId;
    /**
     * True while the description is expanded; the collapse branch of showOrHide and the three-line
     * check in getCourseInfo both set it back to false.
     */
    private boolean mShowOrHideMark = false;
    /**
     * Both flags start false and are set by the check responses or by a successful post; once a
     * flag is true, its click handler does nothing, so nothing in this class clears it again.
     */
    private boolean mIsFavorite = false;
    private boolean mIsInterest = false;
    /**
     * Set only when a user is logged in, either in init or again in a click handler; the check and
     * post methods read its id and need it to be non-null.
     */
    private UserInfoBean mUserInfo;

    /**
     * Runs after AndroidAnnotations has bound the views, so the view fields used below are not
     * null here.
     */
    @AfterViews
    public void init() {
        initActionbar();
        initCourseBgPicture();

        Intent intent = getIntent();

        // course id
        mCourseId = intent.getStringExtra("courseId");
        Log.d(TAG, "mCourseId ======= " + mCourseId);

        // The course details load whether or not a user is logged in.
        getCourseInfo();

        // The two status checks need a user id, so they run only for a logged-in user; otherwise
        // both flags stay false and the views keep their layout defaults.
        if (UserInfoUtils.isLogined()) {
            mUserInfo = UserInfoUtils.getUserInfo();

            checkUserIsFavorite();
            checkUserIsInterest();
        }
    }

    private void initActionbar() {
        setCustomActionbar(mActionBar);
        setCustomActionBarTitle(getString(R.string.promote_course_detail_ab_title));
    }

    /**
     * Picks one of five background images at random on each open.
     */
    private void initCourseBgPicture() {
        // 0 - 4
        int randomResult = new Random().nextInt(5);
        Log.d(TAG, "randomResult ====== " + randomResult);
        switch (randomResult) {
            case 0:
                mCourseBgPicture.setImageResource(R.mipmap.bg01);
                break;
            case 1:
                mCourseBgPicture.setImageResource(R.mipmap.bg02);
                break;
            case 2:
                mCourseBgPicture.setImageResource(R.mipmap.bg03);
                break;
            case 3:
                mCourseBgPicture.setImageResource(R.mipmap.bg04);
                break;
            case 4:
                mCourseBgPicture.setImageResource(R.mipmap.bg05);
                break;
            default:
                break;
        }
    }

    /**
     * Toggles the description between its three-line preview and its full text, and flips the
     * arrow and label to match.
     */
    @Click(R.id.rl_show_or_hide_container)
    public void showOrHide() {
        if (mShowOrHideMark == false) {
            mTxtShowOrHide.setText("收起");
            // Setting a cap of 100 lines lifts the three-line limit for any realistic description.
            mBrief.setMaxLines(100);
            mImgShowOrHide.setRotation(180);
            mShowOrHideMark = true;
        } else {
            // Setting ellipsize, multi-line and a cap of three again makes the collapsed text end
            // with an ellipsis instead of being clipped.
            mBrief.setEllipsize(TextUtils.TruncateAt.END);
            mBrief.setSingleLine(false);
            mBrief.setMaxLines(3);
            mTxtShowOrHide.setText("展开");
            // A rotation of 360 degrees looks the same as 0, so the arrow points back to where it
            // was before expanding.
            mImgShowOrHide.setRotation(360);
            mShowOrHideMark = false;
        }
    }

    /**
     * Posts an interest only when none is recorded yet; a logged-out user is sent to the login
     * screen instead, and an already-interested user's click is ignored.
     */
    @Click(R.id.rl_interested)
    public void interestedClick() {
        if (UserInfoUtils.isLogined() && !mIsInterest) {
            // User info is read again because the user may have logged in after init, when
            // mUserInfo was left null.
            mUserInfo = UserInfoUtils.getUserInfo();
            interestPost();
        } else if (!UserInfoUtils.isLogined() && !mIsInterest) {
            Intent loginIntent = new Intent(this, LoginActivity_.class);
            startActivity(loginIntent);
        }
    }

    /**
     * Same rule as interestedClick: favorite once while logged in, otherwise go to the login
     * screen; nothing happens once the course is a favorite.
     */
    @Click(R.id.img_favorite_icon)
    public void favoriteIconClick() {
        if (UserInfoUtils.isLogined() && !mIsFavorite) {
            mUserInfo = UserInfoUtils.getUserInfo();
            ratePost();
        } else if (!UserInfoUtils.isLogined() && !mIsFavorite) {
            Intent loginIntent = new Intent(this, LoginActivity_.class);
            startActivity(loginIntent);
        }
    }

    /**
     * Does nothing until the course response has supplied the school's _id.
     */
    @Click(R.id.rl_school_detail_container)
    public void goSchoolDetailActivity() {
        if (ValidateUtils.isStrNotEmpty(mSchoolId)) {
            SchoolDetailActivity_.intent(this).extra("schoolId", mSchoolId).start();
        }
    }

    /**
     * Opens the call dialog; only its left button does anything beyond logging.
     */
    @Click(R.id.img_call_icon)
    public void callMobile() {
        CallMobileDialog callMobileDialog = new CallMobileDialog(this);
        callMobileDialog.setLeftBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "leftBtnListener ===");
                // mobile call
                if (ValidateUtils.isStrNotEmpty(mSchoolTel)) {
                    // ACTION_CALL dials right away with a "tel:" URI and needs the platform's
                    // call-phone permission, unlike ACTION_DIAL.
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mSchoolTel));
                    startActivity(intent);
                }
            }
        });
        callMobileDialog.setRightBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "rightBtnListener ===");
            }
        });
        callMobileDialog.show();
    }

    /**
     * Fetches the course, fills each view only when its key is present, and stores the school's
     * phone number and id; missing keys leave the layout defaults.
     */
    private void getCourseInfo() {
        ReqCourse reqCourse = new ReqCourse();
        reqCourse.setCourseId(mCourseId);
        reqCourse.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
            @Override
            public void onStarted(BaseRequestWithVolley request) {
                // The loading dialog opened here is closed on every ending: success, a JSON parse
                // error, or a network error.
                showLoadingDialog();
            }

            @Override
            public void onCompleted(String response) {
                try {
                    JSONObject resultCourseInfo = new JSONObject(response);
                    Log.d(TAG, "resultCourseInfo ======= " + resultCourseInfo);
                    // getBoolean throws when "success" is missing; the catch block below still
                    // closes the dialog.
                    if (resultCourseInfo.getBoolean("success")) {

                        JSONObject result = resultCourseInfo.getJSONObject("result");

                        // course logo
                        if (result.has("coverThumbnail")) {
                            // The thumbnail is a path relative to ApiConstant.BASE_URL, and
                            // favorite_default is shown until the image loads or if it fails.
                            ImageUtils.showNetWorkImageByImageLoader(
                                    mCourseLogo,
                                    R.mipmap.favorite_default,
                                    ApiConstant.BASE_URL + result.getString("coverThumbnail"));
                        }

                        // course name
                        if (result.has("name")) {
                            mCourseName.setText(result.getString("name"));
                        }

                        // school
                        if (result.has("school")) {
                            if (result.getJSONObject("school").has("name")) {
                                mSchoolName.setText(result.getJSONObject("school").getString("name"
                                ));
                            }
                            if (result.getJSONObject("school").has("address")) {
                                if (result.getJSONObject("school").getJSONObject("address").has("fullAddress")) {
                                    mSchoolAddress.setText(result.getJSONObject("school").
                                            getJSONObject("address").getString("fullAddress"));
                                }
                            }

                            // The phone number is only stored here; callMobile reads it when the
                            // user confirms the call.
                            if (result.getJSONObject("school").has("contact")) {
                                if (result.getJSONObject("school").getJSONObject("contact").has("tel")) {
                                    mSchoolTel = result.getJSONObject("school").
                                            getJSONObject("contact").getString("tel");
                                }
                            }

                            if (result.getJSONObject("school").has("_id")) {
                                mSchoolId = result.getJSONObject("school").getString("_id");
                            }
                        }

                        // course units
                        if (result.has("courseUnits")) {
                            // The server value is shown with a units suffix; for example, "12"
                            // becomes "12课时".
                            mCourseUnits.setText(result.getString("courseUnits") + "课时");
                        }

                        // unit duration
                        if (result.has("unitDuration")) {
                            mUnitDuration.setText(result.getString("unitDuration") + "分钟/课时");
                        }

                        // age
                        if (result.has("ageGrades")) {
                            // ageGrades is an array of objects, each with a "text" field, joined
                            // by formatAgeGrades.
                            mAge.setText(formatAgeGrades(result.getJSONArray("ageGrades")));
                        }

                        // brief
                        if (result.has("description")) {
                            // The check is posted to the view's queue, so it runs after the text
                            // below has been set; getLineCount gives 0 before the view has laid
                            // out its text, so it cannot be checked right here.
                            mBrief.post(new Runnable() {
                                @Override
                                public void run() {
                                    Log.d(TAG, "mBrief line count ===== " + mBrief.getLineCount());
                                    // Only descriptions longer than three lines get collapsed and
                                    // get the show-or-hide toggle; shorter ones stay fully shown
                                    // with no toggle.
                                    if (mBrief.getLineCount() > 3) {
                                        mBrief.setEllipsize(TextUtils.TruncateAt.END);
                                        mBrief.setSingleLine(false);
                                        mBrief.setMaxLines(3);

                                        mShowOrHideContainer.setVisibility(View.VISIBLE);
                                        mTxtShowOrHide.setText("展开");
                                        mShowOrHideMark = false;
                                    }
                                }
                            });
                            mBrief.setText(result.getString("description"));
                        }

                        // Each of the three "publish" arrays is joined with no separator; for
                        // example, ["a","b"] shows as "ab". A missing "publish" object leaves all
                        // three sections hidden.
                        if (result.has("publish")) {
                            if (result.getJSONObject("publish").has("objectives")) {
                                if (result.getJSONObject("publish").getJSONArray("objectives").length() != 0) {
                                    mCourseTargetContainer.setVisibility(View.VISIBLE);
                                    StringBuilder stringBuilder = new StringBuilder();
                                    for (int i = 0; i < result.getJSONObject("publish").getJSONArray("objectives").length(); i++) {
                                        stringBuilder.append(result.getJSONObject("publish").getJSONArray("objectives").getString(i));
                                    }
                                    mCourseTarget.setText(stringBuilder.toString());
                                }
                            }

                            if (result.getJSONObject("publish").has("textbooks")) {
                                if (result.getJSONObject("publish").getJSONArray("textbooks").length() != 0) {
                                    mCourseBookContainer.setVisibility(View.VISIBLE);
                                    StringBuilder stringBuilder = new StringBuilder();
                                    for (int i = 0; i < result.getJSONObject("publish").getJSONArray("textbooks").length(); i++) {
                                        stringBuilder.append(result.getJSONObject("publish").getJSONArray("textbooks").getString(i));
                                    }
                                    mCourseBook.setText(stringBuilder.toString());
                                }
                            }

                            if (result.getJSONObject("publish").has("features")) {
                                if (result.getJSONObject("publish").getJSONArray("features").length() != 0) {
                                    mCourseFeatureContainer.setVisibility(View.VISIBLE);
                                    StringBuilder stringBuilder = new StringBuilder();
                                    for (int i = 0; i < result.getJSONObject("publish").getJSONArray("features").length(); i++) {
                                        stringBuilder.append(result.getJSONObject("publish").getJSONArray("features").getString(i));
                                    }
                                    mCourseFeature.setText(stringBuilder.toString());
                                }
                            }
                        }

                    } else if (resultCourseInfo.has("error")) {
                        if (resultCourseInfo.getJSONObject("error").has("message")) {
                            Toast.makeText(CourseDetailActivity.this,
                                    resultCourseInfo.getJSONObject("error").getString("message"),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }

                    hideLoadingDialog();
                } catch (JSONException e) {
                    e.printStackTrace();
                    hideLoadingDialog();
                }

            }

            @Override
            public void onEndedWithError(VolleyError error) {
                hideLoadingDialog();
            }
        });
        reqCourse.startRequest();
    }

    /**
     * Asks whether this user has favorited the course; no loading dialog is shown, and network or
     * parse errors leave the icon and flag at their defaults.
     */
    private void checkUserIsFavorite() {
        ReqCheckUserRate reqCheckUserRate = new ReqCheckUserRate();
        reqCheckUserRate.setUserId(mUserInfo.get_id());
        reqCheckUserRate.setType("favorite");
        reqCheckUserRate.setTargetId(mCourseId);
        reqCheckUserRate.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
            @Override
            public void onStarted(BaseRequestWithVolley request) {

            }

            @Override
            public void onCompleted(String response) {
                try {
                    JSONObject resultIsFavorite = new JSONObject(response);
                    if (resultIsFavorite.getBoolean("success")) {
                        Log.d(TAG, "resultIsFavorite ======== " + resultIsFavorite.getString("result"));

                        // getString reads a JSON null as the text "null", which here means no
                        // favorite record exists; any other value counts as favorited.
                        if ("null".equals(resultIsFavorite.getString("result"))) {
                            mFavoriteIcon.setImageResource(R.mipmap.school_detail_favor_negative);
                            mIsFavorite = false;
                        } else {
                            mFavoriteIcon.setImageResource(R.mipmap.school_detail_favor_active);
                            mIsFavorite = true;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onEndedWithError(VolleyError error) {

            }
        });
        reqCheckUserRate.startRequest();
    }

    /**
     * Same lookup as checkUserIsFavorite but with type "interest"; when a record exists, it also
     * disables the container's clicks.
     */
    private void checkUserIsInterest() {
        ReqCheckUserRate reqCheckUserRate = new ReqCheckUserRate();
        reqCheckUserRate.setUserId(mUserInfo.get_id());
        reqCheckUserRate.setType("interest");
        reqCheckUserRate.setTargetId(mCourseId);
        reqCheckUserRate.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
            @Override
            public void onStarted(BaseRequestWithVolley request) {

            }

            @Override
            public void onCompleted(String response) {
                try {
                    JSONObject resultIsInterest = new JSONObject(response);
                    if (resultIsInterest.getBoolean("success")) {
                        Log.d(TAG, "resultIsFavorite ======== " + resultIsInterest.getString("result"));

                        if ("null".equals(resultIsInterest.getString("result"))) {
                            mTxtInterest.setText("感兴趣");
                            mTxtInterest.setTextColor(getResources().getColor(R.color.common_white));
                            // The container stays clickable only while no interest is recorded,
                            // which matches the guard in interestedClick.
                            mRlInterested.setClickable(true);
                            mIsInterest = false;
                        } else {
                            mTxtInterest.setText("已感兴趣");
                            mTxtInterest.setTextColor(getResources().getColor(R.color.common_black));
                            mRlInterested.setClickable(false);
                            mIsInterest = true;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onEndedWithError(VolleyError error) {

            }
        });
        reqCheckUserRate.startRequest();
    }

    /**
     * Records the course as a favorite; only a success response turns the icon active and sets
     * mIsFavorite, so a failed post can be tried again.
     */
    private void ratePost() {
        ReqRatingRate reqRatingRate = new ReqRatingRate();
        reqRatingRate.setUserId(mUserInfo.get_id());
        reqRatingRate.setTargetId(mCourseId);
        reqRatingRate.setType("favorite");
        reqRatingRate.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
            @Override
            public void onStarted(BaseRequestWithVolley request) {
                // The labelled loading dialog is closed in all three callbacks, the same as in
                // getCourseInfo.
                showLoadingDialog("收藏中...");
            }

            @Override
            public void onCompleted(String response) {
                try {
                    JSONObject resultRate = new JSONObject(response);
                    if (resultRate.getBoolean("success")) {
                        mFavoriteIcon.setImageResource(R.mipmap.school_detail_favor_active);
                        mIsFavorite = true;
                        Toast.makeText(CourseDetailActivity.this, "收藏成功", Toast.LENGTH_LONG).show();

                    } else if (resultRate.has("error")) {
                        if (resultRate.getJSONObject("error").has("message")) {
                            Toast.makeText(CourseDetailActivity.this,
                                    resultRate.getJSONObject("error").getString("message"),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                    hideLoadingDialog();
                } catch (JSONException e) {
                    e.printStackTrace();
                    hideLoadingDialog();
                }
            }

            @Override
            public void onEndedWithError(VolleyError error) {
                hideLoadingDialog();
            }
        });
        reqRatingRate.startRequest();
    }

    /**
     * Records interest in the course with no loading dialog; on success the label changes and the
     * container stops taking clicks, the same as when an existing record is found.
     */
    private void interestPost() {
        ReqRatingRate reqRatingRate = new ReqRatingRate();
        reqRatingRate.setUserId(mUserInfo.get_id());
        reqRatingRate.setTargetId(mCourseId);
        reqRatingRate.setType("interest");
        reqRatingRate.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
            @Override
            public void onStarted(BaseRequestWithVolley request) {

            }

            @Override
            public void onCompleted(String response) {
                try {
                    JSONObject resultRate = new JSONObject(response);
                    if (resultRate.getBoolean("success")) {
                        mTxtInterest.setText("已感兴趣");
                        mTxtInterest.setTextColor(getResources().getColor(R.color.common_black));
                        mRlInterested.setClickable(false);
                        mIsInterest = true;
                        Toast.makeText(CourseDetailActivity.this, "感兴趣成功", Toast.LENGTH_LONG).show();

                    } else if (resultRate.has("error")) {
                        if (resultRate.getJSONObject("error").has("message")) {
                            Toast.makeText(CourseDetailActivity.this,
                                    resultRate.getJSONObject("error").getString("message"),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onEndedWithError(VolleyError error) {

            }
        });
        reqRatingRate.startRequest();
    }

    /**
     * Joins each grade's "text" with "、"; for example, [{"text":"3岁"},{"text":"5岁"}] gives
     * "3岁、5岁". A null array gives "", and a bad element stops the loop but still returns the text
     * joined so far.
     */
    private String formatAgeGrades(JSONArray ageGrades) {
        if (ageGrades == null) {
            return "";
        } else {
            StringBuilder ageStringBuilder = new StringBuilder();
            try {
                for (int i = 0; i < ageGrades.length(); i++) {
                    ageStringBuilder.append(ageGrades.getJSONObject(i).getString("text"));
                    // The separator goes only between items, so a single grade gives just its
                    // text.
                    if (i != ageGrades.length() - 1) {
                        ageStringBuilder.append("、");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return ageStringBuilder.toString();
        }
    }
}
