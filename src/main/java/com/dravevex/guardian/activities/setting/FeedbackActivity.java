/*
 * Collects a written feedback message and a few photos, keeps a draft in shared preferences when
 * the screen is left with back, and submits the feedback. On submit, each photo is compressed and
 * uploaded in its own task on a shared thread pool through a Volley queue, and its outcome is
 * recorded in a per-photo status list. Once no photo is left unuploaded, the text and the server
 * paths returned by successful uploads are posted in one request. The photos list is also the
 * grid's data and carries a "special" placeholder entry that draws as the add button. Most
 * handlers strip that placeholder before working on real photos and append it again while fewer
 * than three remain. init must run before any click or result handler, since it creates the queue,
 * the user info and the photos list.
 */
package com.dravevex.guardian.activities.setting;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.dravevex.guardian.App;
import com.dravevex.guardian.R;
import com.dravevex.guardian.base.BaseFragmentActivity;
import com.dravevex.guardian.bean.UserInfoBean;
import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.request.ReqFeedbackSend;
import com.dravevex.guardian.request.ReqProfileImageUpload;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;
import com.dravevex.guardian.tools.CommonUtils;
import com.dravevex.guardian.tools.ImageUtils;
import com.dravevex.guardian.tools.JsonUtils;
import com.dravevex.guardian.tools.PathUtils;
import com.dravevex.guardian.tools.SPUtils;
import com.dravevex.guardian.tools.UserInfoUtils;
import com.dravevex.guardian.tools.ValidateUtils;
import com.dravevex.guardian.view.dialog.DialogChoice;
import com.dravevex.guardian.view.imgView.photoselector.model.PhotoModel;
import com.dravevex.guardian.view.imgView.photoselector.ui.PhotoSpecialPreviewActivity;
import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_suggestion_feedback)
public class FeedbackActivity extends BaseFragmentActivity {

    @ViewById
    RelativeLayout ab_feedback;
    @ViewById(R.id.edt_feedback)
    EditText edt_feedback;
    /**
     * Prefix and suffix of the camera output file name. The camera branch joins them around a
     * random number into saveUrlAll, and onActivityResult reads saveUrlAll back to find the
     * captured file.
     */
    private String saveUrl = "savesendMode";
    private String endStr = ".jpg";
    private String saveUrlAll = "";
    /**
     * Body of the final feedback request, rebuilt on every submit and filled with "content",
     * optionally "images" and "tel".
     */
    JSONObject params;
    /**
     * Draft restored from shared preferences in initData; an empty object when there is no
     * readable draft.
     */
    JSONObject inputCache;

    private static final String TAG = FeedbackActivity.class.getSimpleName();

    private Intent intent;
    private Bundle bundle;
    private UserInfoBean mUserInfo;
    private PhotoModel photoModel;
    private JSONArray paramsPhotos;
    /**
     * JPEG quality from 0 to 100 that uploadImage passes to transformPicture as scaleRate.
     */
    public static int IMAGE_COMPRESS_QUALITY = 50;
    /**
     * Static pool of ten threads shared by every instance; each photo's compression and enqueueing
     * runs as one task on it.
     */
    public static ExecutorService execService = Executors.newFixedThreadPool(10);

    /**
     * Upload state of one photo. Submission waits only while an entry is UNUPLOADED, so success
     * and failure both count as finished.
     */
    private enum PhotoUploadStatus {
        UNUPLOADED,
        UPLOAD_SUCCESS,
        UPLOAD_FAILURE
    }

    /**
     * Grid data: real photos followed by the "special" placeholder when one is present. Upload
     * tasks capture a path and an index, so later edits to this list do not affect them.
     */
    private ArrayList<PhotoModel> photos;
    @ViewById(R.id.gridView)
    GridView myGridView;
    // 预览返回
    public static final int FLAG_SEND_LOOK_PHOTO = 4643;

    // 相机拍照返回
    public static final int REQ_CODE_ADD_IMG_FROM_CAMERA = 1000;
    public static final int FLAG_SEND_REF_PHOTO = 4642;
    private GridViewAdapter mGridViewAdapter;
    /**
     * Paths returned by the gallery picker under "select_result".
     */
    private ArrayList<String> courseSelectedList;
    /**
     * One status per real photo at submit time, indexed by the position passed to uploadImage.
     */
    private ArrayList<FeedbackActivity.PhotoUploadStatus> mPhotoUpdateStatusList;
    /**
     * Created in init, used by every upload and stopped in onDestroy.
     */
    private RequestQueue mUploadQueue;

    /**
     * Runs after the views are bound. mUserInfo must be loaded here because uploadImage reads its
     * token from a background thread.
     */
    @AfterViews
    public void init() {
        mUploadQueue = Volley.newRequestQueue(this);
        mUserInfo = UserInfoUtils.getUserInfo();
        initActionBar();
        initData();
    }

    /**
     * The custom bar's back button goes through saveCacheAndFinish, as the hardware back key does,
     * so both keep the draft.
     */
    private void initActionBar() {
        setCustomActionbar(ab_feedback);
        setCustomActionBarTitle(getString(R.string.feedback_ab_title));
        setActionBarBackButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveCacheAndFinish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the queue halts its dispatchers, so uploads still waiting are not sent after
        // the screen is gone.
        if (mUploadQueue != null) {
            mUploadQueue.stop();
        }
    }

    /**
     * Back is consumed and reported as handled, because saveCacheAndFinish finishes the activity
     * itself. Any exception thrown while saving is swallowed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            try {
                saveCacheAndFinish();
            } catch (Exception e) {
            }

            flag = true;
        } else {
            flag = super.onKeyDown(keyCode, event);
        }

        return flag;
    }

    /**
     * Bound to the submit button; the work is done in feedback().
     */
    @Click(R.id.btn_feedback_submit)
    public void feedBack() {
        feedback();
    }

    /**
     * Writes the draft as {"content": text, "photo": [paths]} under "feed_back_cache", then
     * finishes. "content" is left out when the trimmed text is empty, while "photo" is always
     * written, possibly as an empty array. The activity finishes even when building the JSON
     * fails.
     */
    private void saveCacheAndFinish() {
        try {
            JSONObject feedbackCache = new JSONObject();
            JSONArray feedbackPhotos = new JSONArray();

            String inputStr = edt_feedback.getText().toString().trim();
            if (!ValidateUtils.isEmpty(inputStr)) {
                feedbackCache.put("content", inputStr);
            }

            // The placeholder has no path, so it is removed before the paths are collected.
            clearSpecialPicture();

            for (int i = 0; i < photos.size(); i++) {
                feedbackPhotos.put(photos.get(i).getOriginalPath());
            }

            feedbackCache.put("photo", feedbackPhotos);

            SPUtils.put("feed_back_cache", feedbackCache.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        FeedbackActivity.this.finish();
    }

    /**
     * Restores the draft, fills photos, adds the placeholder, sizes the grid and wires item
     * clicks.
     */
    private void initData() {
        initActionBar();

        photos = new ArrayList<>();

        // 从 SP 中读出反馈内容缓存
        String cacheStr = (String) SPUtils.get("feed_back_cache", "");

        // An empty value or the literal string "null" means there is no draft, and text that fails
        // to parse falls back to an empty draft.
        if (ValidateUtils.isEmpty(cacheStr) || "null".equals(cacheStr)) {
            inputCache = new JSONObject();
        } else {
            try {
                inputCache = new JSONObject(cacheStr);
            } catch (JSONException e) {
                e.printStackTrace();
                inputCache = new JSONObject();
            }
        }

        Log.d(TAG, inputCache.toString());

        // Cached photos are restored in order, and the placeholder is added only while fewer than
        // three are cached. Example: two cached paths give photos = [p1, p2, special], while three
        // give [p1, p2, p3] and no add button.
        if (inputCache.length() > 0) {
            if (inputCache.has("content")) {
                edt_feedback.setText(JsonUtils.getStringValue(inputCache, "content"));
            }

            if (inputCache.has("photo")) {
                try {
                    for (int i = 0; i < inputCache.getJSONArray("photo").length(); i++) {
                        PhotoModel photoModel = new PhotoModel();
                        photoModel.setOriginalPath(inputCache.getJSONArray("photo").getString(i));
                        photos.add(photoModel);
                    }

                    if (inputCache.getJSONArray("photo").length() < 3) {
                        addSpecialPicture();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                addSpecialPicture();
            }
        } else {
            // 添加按钮
            addSpecialPicture();
        }

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        // One column per 80 dp of width plus one, using integer division. Example: a width of 1080
        // with dip2px returning 240 gives 1080 / 240 = 4, so 5 columns.
        int numColumns = (width / CommonUtils.dip2px(this, 80)) + 1;

        myGridView.setNumColumns(numColumns);
        mGridViewAdapter = new GridViewAdapter();
        myGridView.setAdapter(mGridViewAdapter);

        // A placeholder tap opens the source dialog, and a photo tap opens the preview. The
        // placeholder is always appended last, so stripping it before the preview leaves the
        // tapped position pointing at the same photo.
        myGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                if (photos.size() > 0) {
                    if ("special".equals(photos.get(position).getType())) {
                        selectPictureDialog();
                    } else {
                        clearSpecialPicture();

                        intent = new Intent(FeedbackActivity.this, PhotoSpecialPreviewActivity.class);
                        bundle = new Bundle();
                        bundle.putSerializable("photos", photos);
                        bundle.putInt("position", position);
                        bundle.putString("bottom_view_display", "none");
                        intent.putExtras(bundle);
                        startActivityForResult(intent, FLAG_SEND_LOOK_PHOTO);
                    }
                } else {
                    selectPictureDialog();
                }
            }
        });
    }

    /**
     * Blank text shows a prompt and stops. Otherwise the loading dialog stays up until
     * feedBackPost's listener hides it.
     */
    private void feedback() {
        if (!ValidateUtils.isStrNotEmpty(edt_feedback.getText().toString().trim())) {
            Toast.makeText(FeedbackActivity.this, "请输入您的反馈意见", Toast.LENGTH_SHORT).show();

            return;
        } else {
            showLoadingDialog();
        }

        params = new JSONObject();

        // The placeholder is removed first so it is neither uploaded nor counted in the status
        // list.
        clearSpecialPicture();

        if (photos.size() > 0) {
            // Every status is set to UNUPLOADED before any task starts, so an upload that finishes
            // early cannot find the list complete while other photos are still pending.
            mPhotoUpdateStatusList = new ArrayList<>();

            for (int i = 0; i < photos.size(); i++) {
                mPhotoUpdateStatusList.add(FeedbackActivity.PhotoUploadStatus.UNUPLOADED);
            }

            // Paths are appended in the order uploads succeed, not in photo order, and failed
            // photos add nothing.
            paramsPhotos = new JSONArray();

            for (int i = 0; i < photos.size(); i++) {
                final int finalI = i;
                final String originalPath = photos.get(i).getOriginalPath();

                // 上传图片
                new AsyncTask<Void, Void, Void>() {

                    @Override
                    protected Void doInBackground(Void... params) {
                        uploadImage(originalPath, finalI);

                        return null;
                    }
                }.executeOnExecutor(execService);

            }
        } else {
            // With no photos, the text is posted at once and the body has no "images" key.
            try {
                params.put("content", edt_feedback.getText().toString());
                feedBackPost();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The add button returns to the grid while the uploads run.
        if (photos.size() < 3) {
            addSpecialPicture();
        }
        mGridViewAdapter.notifyDataSetChanged();
    }

    /**
     * Appends a placeholder entry with type "special" and the plus icon. It also overwrites the
     * shared photoModel field.
     */
    private void addSpecialPicture() {
        photoModel = new PhotoModel();
        photoModel.setType("special");
        photoModel.setMipmap(R.mipmap.ic_plus_image);
        photos.add(photoModel);
    }

    /**
     * 选择图片来源（相机或相册）
     */
    private void selectPictureDialog() {

        List list = new ArrayList<String>();
        list.add("相机");
        list.add("从相册选择");

        DialogChoice.getSelectDialog(this, list, "选择图像", new DialogChoice.CallBackInterfaceForResult() {
            @Override
            public void callBackFunction(String sign) {
                switch (sign) {
                    case "相机":

                        Acp.getInstance(FeedbackActivity.this).request(new AcpOptions.Builder()
                                .setPermissions(android.Manifest.permission.CAMERA
                                        , Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                .build(), new AcpListener() {
                            @Override
                            public void onGranted() {
                                // Math.random() * 100000 + 1 lies in [1, 100001), so the cast
                                // yields 1 to 100000. Example: 4821 gives "savesendMode4821.jpg".
                                saveUrlAll = saveUrl + String.valueOf((int) (Math.random() * 100000 + 1)) + endStr;

                                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                // With EXTRA_OUTPUT set, the camera writes the image to this file
                                // and the result intent may carry no data, which is why the camera
                                // result branch does not check data.
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(PathUtils.getSDCardImgSendPhotoPath(saveUrlAll))));
                                startActivityForResult(intent, REQ_CODE_ADD_IMG_FROM_CAMERA);
                            }

                            @Override
                            public void onDenied(List<String> permissions) {
                            }
                        });

                        break;
                    case "从相册选择":

                        Acp.getInstance(FeedbackActivity.this).request(new AcpOptions.Builder()
                                .setPermissions(android.Manifest.permission.CAMERA
                                        , Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                .build(), new AcpListener() {
                            @Override
                            public void onGranted() {
                                Intent intent = new Intent(FeedbackActivity.this, MultiImageSelectorActivity.class);
                                intent.putExtra("show_camera", false);
                                // The count assumes photos still ends with the placeholder.
                                // Example: one photo plus the placeholder gives size 2, so 3 - 1 =
                                // 2 more may be picked.
                                intent.putExtra("max_select_count", 3 - (photos.size() - 1));
                                intent.putExtra("select_count_mode", 1);
                                startActivityForResult(intent, FLAG_SEND_REF_PHOTO);
                            }

                            @Override
                            public void onDenied(List<String> permissions) {
                            }
                        });

                        break;
                }
            }
        });
    }

    /**
     * Only RESULT_OK is handled, so a cancelled camera, picker or preview leaves photos unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {

            switch (requestCode) {
                // 使用 相机 拍摄完毕后 的回调
                case REQ_CODE_ADD_IMG_FROM_CAMERA:
                    // The check is on the built path string, not on whether the file exists. The
                    // photo replaces the placeholder, and a new adapter is attached to redraw the
                    // grid.
                    if (!ValidateUtils.isEmpty(PathUtils.getSDCardImgSendPhotoPath(saveUrlAll))) {
                        clearSpecialPicture();

                        photoModel = new PhotoModel();
                        photoModel.setOriginalPath(PathUtils.getSDCardImgSendPhotoPath(saveUrlAll));
                        photos.add(photoModel);

                        if (photos.size() < 3) {
                            addSpecialPicture();
                        }

                        mGridViewAdapter = new GridViewAdapter();
                        myGridView.setAdapter(mGridViewAdapter);
                    }

                    break;
                // 从相册选择完毕后的回调
                case FLAG_SEND_REF_PHOTO:
                    // Picked paths are appended after the placeholder, which is then removed.
                    // Example: [p1, special] plus [g1, g2] becomes [p1, g1, g2], whose size of 3
                    // leaves no add button.
                    if (data != null) {
                        courseSelectedList = new ArrayList<>();
                        courseSelectedList = data.getStringArrayListExtra("select_result");
                        Log.d(TAG, "courseSelectedList ===== " + courseSelectedList);

                        for (int i = 0; i < courseSelectedList.size(); i++) {
                            photoModel = new PhotoModel();
                            photoModel.setOriginalPath(courseSelectedList.get(i));
                            photos.add(photoModel);
                        }

                        clearSpecialPicture();

                        if (photos.size() < 3) {
                            addSpecialPicture();
                        }

                        mGridViewAdapter = new GridViewAdapter();
                        myGridView.setAdapter(mGridViewAdapter);
                    }

                    break;
                // 预览完毕后 的回调, 更新photos
                case FLAG_SEND_LOOK_PHOTO:
                    // The preview's returned "photos" list replaces the current one, so removals
                    // made there take effect. The adapter reads the photos field when it draws, so
                    // it sees the new list.
                    if (data != null) {
                        bundle = new Bundle();
                        bundle = data.getExtras();
                        if (bundle.containsKey("photos")) {
                            clearSpecialPicture();

                            photos = new ArrayList<>();
                            photos = (ArrayList<PhotoModel>) bundle.getSerializable("photos");
                            mGridViewAdapter.notifyDataSetChanged();

                            if (photos.size() < 3) {
                                addSpecialPicture();
                            }
                        }
                    }

                    break;

            }
        }
    }

    /**
     * 文件存在时返回路径，否则返回 null
     */
    private String setPicToView(String url) {
        Log.d(TAG, "url ===== " + url);
        String path = null;

        if (!ValidateUtils.isEmpty(url)) {
            File file = new File(url);
            if (file.exists()) {
                return url;
            }
        } else {
            FeedbackActivity.this.finish();
        }

        return path;
    }

    /**
     * 压缩并上传图片
     */
    private void uploadImage(String filePath, final int position) {
        Log.d(TAG, "####upload#### 上传文件的路径：" + filePath + " position = " + position);

        final String compressedImagePath = transformPicture(filePath, IMAGE_COMPRESS_QUALITY, position);

        // 上传图片
        if (compressedImagePath == null || !CommonUtils.isNetAvilible()) {           // 无网络
            // 在后台线程中调用，Toast 需在主线程显示
            // An image that can't be decoded fails the same way, without the toast.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Compression succeeded, so the failure is the missing network.
                    if (compressedImagePath != null) {
                        Toast.makeText(App.getCon(),"网络不可用", Toast.LENGTH_SHORT).show();
                    }
                    // The status is written on the main thread, the same thread on which the
                    // default Volley queue delivers its callbacks, so every status and
                    // paramsPhotos update happens on one thread.
                    mPhotoUpdateStatusList.set(position, FeedbackActivity.PhotoUploadStatus.UPLOAD_FAILURE);
                    postFeedbackIfUploadComplete();
                }
            });
        } else {
            // 原图的路径
            Log.d(TAG, "####upload#### 原路径：" + filePath + " 压缩后的文件路径：" + compressedImagePath + " position = " + position);

            // The URL is the core host plus the image upload path plus "/category/photo".
            StringBuilder sURL = new StringBuilder();
            sURL.append(ApiConstant.SAAS_CORE_HOST);
            sURL.append(ApiConstant.API_IMAGE_UPLOAD);
            sURL.append("/");
            sURL.append("category");
            sURL.append("/");
            sURL.append("photo");
            Log.d(TAG, "####upload#### 上传文件的URL：" + sURL.toString());
            File imageData = new File(compressedImagePath);

            Map<String, String> headerParams = new HashMap<>();
            // The access token header is sent only when the user has a token.
            if (mUserInfo.getToken() != null) {
                headerParams.put("X-Access-Token", mUserInfo.getToken());
            }

            ReqProfileImageUpload requestFileUpload =
                    new ReqProfileImageUpload(
                            sURL.toString(),
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    Log.e(TAG, "Upload error: " + error.toString());

                                    mPhotoUpdateStatusList.set(position, FeedbackActivity.PhotoUploadStatus.UPLOAD_FAILURE);

                                    Log.d(TAG, "####upload#### uploadImage onResponse isUploadComplete = " + isUploadComplete());
                                    postFeedbackIfUploadComplete();
                                }
                            },
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    Log.d(TAG, response);
                                    try {
                                        JSONObject resResult = new JSONObject(response);
                                        Log.d(TAG, "resResult ==== " + resResult);
                                        // A reply such as {"success": true, "result": path} adds
                                        // the path to paramsPhotos, while "success": false counts
                                        // as a failure.
                                        if (resResult.getBoolean("success")) {
                                            String imagePath = resResult.getString("result");
                                            paramsPhotos.put(imagePath);
                                            mPhotoUpdateStatusList.set(position, FeedbackActivity.PhotoUploadStatus.UPLOAD_SUCCESS);
                                        } else {
                                            mPhotoUpdateStatusList.set(position, FeedbackActivity.PhotoUploadStatus.UPLOAD_FAILURE);
                                        }
                                    } catch (JSONException e) {
                                        // A reply that does not parse as JSON, or lacks the keys,
                                        // also counts as a failure.
                                        mPhotoUpdateStatusList.set(position, FeedbackActivity.PhotoUploadStatus.UPLOAD_FAILURE);
                                    }

                                    Log.d(TAG, "####upload#### uploadImage onResponse isUploadComplete = " + isUploadComplete());
                                    postFeedbackIfUploadComplete();
                                }
                            },
                            imageData,
                            imageData.length(),
                            headerParams,
                            null,
                            "file",
                            new ReqProfileImageUpload.MultipartProgressListener() {
                                @Override
                                public void transferred(long transfered, int progress) {
                                    Log.d(TAG, "Upload transfered: " + transfered + ", progress: " + progress);
                                }
                            });

            // 30000 ms timeout, one retry and a backoff of 1.0, so there are at most two attempts
            // of 30 seconds each.
            requestFileUpload.setRetryPolicy(new DefaultRetryPolicy(
                    30000,
                    1,
                    1.0F));

            // All photos share the activity's upload request queue.
            RequestQueue requestQueue = mUploadQueue;
            requestQueue.add(requestFileUpload);
        }

    }

    /**
     * Caches a cell's ImageView in the view tag so that recycled cells skip findViewById.
     */
    private static class GridViewItemHolder {
        ImageView imgFeedBackPicture;
    }

    /**
     * Draws photos at its current position count and reads the photos field on every call, so
     * replacing the list only needs a refresh.
     */
    private class GridViewAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return photos.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            GridViewItemHolder gridViewItemHolder;

            if (convertView == null) {
                // A cell is inflated only when there is no view to recycle.
                convertView = mInflater.inflate(R.layout.item_photo_for_edit_class, null);

                gridViewItemHolder = new GridViewItemHolder();

                gridViewItemHolder.imgFeedBackPicture = (ImageView) convertView.findViewById(R.id.image);

                convertView.setTag(gridViewItemHolder);
            } else {
                gridViewItemHolder = (FeedbackActivity.GridViewItemHolder) convertView.getTag();
            }

            if (photos.size() > 0) {
                // The placeholder shows the plus icon. A real photo loads from its local file as a
                // file URI, with a default image shown meanwhile.
                if ("special".equals(photos.get(position).getType())) {
                    gridViewItemHolder.imgFeedBackPicture.setImageResource(R.mipmap.ic_plus_image);
                } else {
                    PhotoModel model = photos.get(position);
                    File file = new File(model.getOriginalPath());

                    ImageUtils.showNetWorkImageByImageLoader(
                            gridViewItemHolder.imgFeedBackPicture,
                            R.mipmap.default_jxb_image,
                            Uri.fromFile(file).toString());
                }
            } else {
                gridViewItemHolder.imgFeedBackPicture.setImageResource(R.mipmap.ic_plus_image);
            }

            return convertView;
        }
    }

    /**
     * Decodes the picture at a reduced size, rotates it when needed, writes it as a new JPEG and
     * returns that file's path, or null when it cannot be decoded. The timestamp has millisecond
     * precision, and the position tells apart photos of one submit that are compressed in the same
     * millisecond.
     */
    private String transformPicture(String filePath, Integer scaleRate, final int position) {
        String timeStamp = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date());
        File imageFileSource = new File(PathUtils.getSDCompressedImgDir(),
                timeStamp + position + "_source.jpg");

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display disp = wm.getDefaultDisplay();
        BitmapFactory.Options options = new BitmapFactory.Options();

        // 只解码图片边沿
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, only outWidth and outHeight are filled in and no pixels are
        // loaded.
        BitmapFactory.decodeFile(filePath, options);

        // Calc the scale
        int scaleW = options.outWidth / disp.getWidth();
        // Each ratio uses integer division against the screen size. Example: 4000x3000 on a
        // 1080x1920 screen gives scaleW 3 and scaleH 1, so the sample size is 3. A picture smaller
        // than the screen gives 0 and is decoded at full size.
        int scaleH = options.outHeight / disp.getHeight();

        // 设置采样率
        int scale = Math.max(scaleW, scaleH);

        options.inSampleSize = scale;

        // 设置好缩放比例后，加载图片进内存
        options.inJustDecodeBounds = false;

        Bitmap bmpSource = BitmapFactory.decodeFile(filePath, options);
        // An image that can't be decoded leaves no file to upload.
        if (bmpSource == null) {
            return null;
        }
        Bitmap bmpRotateSource;

        int degree = ImageUtils.readPictureDegree(filePath);

        // A nonzero degree from ImageUtils replaces the bitmap with rotatingImageView's result.
        if (degree == 0) {
            bmpRotateSource = bmpSource;
        } else {
            bmpRotateSource = ImageUtils.rotatingImageView(degree, bmpSource);
        }

        try {
            imageFileSource.createNewFile();
            FileOutputStream fos_source = new FileOutputStream(imageFileSource);
            // A null scaleRate falls back to quality 10, but uploadImage always passes
            // IMAGE_COMPRESS_QUALITY.
            if (scaleRate != null) {
                bmpRotateSource.compress(Bitmap.CompressFormat.JPEG, scaleRate, fos_source);
            } else {
                bmpRotateSource.compress(Bitmap.CompressFormat.JPEG, 10, fos_source);
            }
            fos_source.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // When there is no rotation, both names refer to one bitmap, and the isRecycled check
        // skips the second recycle.
        if (bmpSource != null && !bmpSource.isRecycled()) {
            bmpSource.recycle();
        }
        if (bmpRotateSource != null && !bmpRotateSource.isRecycled()) {
            bmpRotateSource.recycle();
        }

        Log.d(TAG, "imageFileSource.getPath() = " + imageFileSource.getPath());
        return imageFileSource.getPath();
    }

    /**
     * Adds the last login mobile as "tel" when one is stored, then sends params. On success
     * agreementShow closes the screen. On a failure reply the server's error.message is shown as a
     * toast. The loading dialog is hidden on every outcome, including a parse error or a network
     * error.
     */
    private void feedBackPost() {
        try {
            if (!ValidateUtils.isEmpty(SPUtils.getLastLoginMobile())) {
                params.put("tel", SPUtils.getLastLoginMobile());
            }

            Log.d(TAG, "params ====== " + params);
            ReqFeedbackSend reqFeedbackSend = new ReqFeedbackSend();
            reqFeedbackSend.setParams(params);
            reqFeedbackSend.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
                @Override
                public void onStarted(BaseRequestWithVolley request) {

                }

                @Override
                public void onCompleted(String result) {
                    try {
                        JSONObject resultJson = new JSONObject(result);
                        if (resultJson.getBoolean("success")) {
                            agreementShow();
                        } else {
                            JSONObject errorJson = resultJson.getJSONObject("error");
                            Toast.makeText(FeedbackActivity.this, errorJson.getString("message"), Toast.LENGTH_SHORT).show();
                            hideLoadingDialog();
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

            reqFeedbackSend.startRequest();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removing the draft means the next visit starts empty, and finishing here bypasses
     * saveCacheAndFinish, so the draft is not written again.
     */
    private void agreementShow() {
        Toast.makeText(this, "意见反馈提交成功", Toast.LENGTH_SHORT).show();
        SPUtils.remove("feed_back_cache");
        FeedbackActivity.this.finish();
    }

    /**
     * Removes entries typed "special" from photos, walking the list by index.
     */
    private void clearSpecialPicture() {
        for (int i = 0; i < photos.size(); i++) {
            if ("special".equals(photos.get(i).getType())) {
                photos.remove(i);
            }
        }
    }

    /**
     * Posts the feedback, with the server paths of the photos that uploaded, once no photo is
     * left unuploaded.
     */
    private void postFeedbackIfUploadComplete() {
        if (isUploadComplete()) {
            try {
                params.put("content", edt_feedback.getText().toString());
                params.put("images", paramsPhotos);
                feedBackPost();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 判断所有图片是否全部上传完毕（无未上传的图片）。
     */
    private boolean isUploadComplete() {

        for (int i = 0; i < mPhotoUpdateStatusList.size(); i++) {
            Log.d(TAG, "update status position = " + i + " status = " + mPhotoUpdateStatusList.get(i));
            if (mPhotoUpdateStatusList.get(i).equals(FeedbackActivity.PhotoUploadStatus.UNUPLOADED)) {
                return false;
            }
        }

        return true;
    }

}
