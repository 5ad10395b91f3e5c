/*
 * Builds a circle post from trimmed text and up to nine photos, which are taken with the camera or
 * picked from the gallery and shown in a grid whose last cell adds more. mPhotoPaths and
 * mPhotoUpdateStatusList are kept index-aligned: each add, removal or clear changes both, and the
 * grid, the preview and the upload code all address a photo by that shared position. Sending with
 * no photos posts at once. Otherwise each photo is downscaled and re-encoded on a shared thread
 * pool and then uploaded through a Volley queue, and each result marks that photo's status. The
 * upload result that leaves no photo UNUPLOADED triggers the single post, which carries the server
 * paths of the successful uploads, and a successful post finishes the screen with RESULT_OK.
 */
package com.dravevex.guardian.activities.circle;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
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
import com.dravevex.guardian.request.ReqCirclePost;
import com.dravevex.guardian.request.ReqProfileImageUpload;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;
import com.dravevex.guardian.tools.CommonUtils;
import com.dravevex.guardian.tools.ImageUtils;
import com.dravevex.guardian.tools.PathUtils;
import com.dravevex.guardian.tools.UserInfoUtils;
import com.dravevex.guardian.tools.ValidateUtils;
import com.dravevex.guardian.view.CustomGridView;
import com.dravevex.guardian.view.dialog.CommonDialog;
import com.dravevex.guardian.view.dialog.DialogChoice;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * AndroidAnnotations inflates this layout, injects the ViewById fields and then calls init, so
 * those fields are null in any code that runs before init.
 */
@EActivity(R.layout.activity_add_circle_message)
public class AddCircleMessageActivity extends BaseFragmentActivity {

    private static final String TAG = AddCircleMessageActivity.class.getSimpleName();
    /**
     * JPEG quality passed to transformPicture for every upload; the 10 inside transformPicture
     * applies only when the quality given is null.
     */
    public static final int IMAGE_COMPRESS_QUALITY = 50;
    /**
     * Request codes that onActivityResult uses to tell the gallery picker, the camera and the
     * image preview apart.
     */
    public static final int REQUEST_CODE_ADD_IMG_FROM_LOCAL           = 0x00000002;
    public static final int REQUEST_CODE_ADD_IMG_FROM_CAMERA          = 0x00000003;
    public static final int REQUEST_CODE_IMG_PREVIEW                  = 0x00000004;

    /**
     * Per-photo state stored at the same index as mPhotoPaths; only UNUPLOADED keeps
     * isUploadComplete false, so a failed upload counts as finished.
     */
    private enum PhotoUploadStatus {
        UNUPLOADED,
        UPLOAD_SUCCESS,
        UPLOAD_FAILURE
    }

    /**
     * Static, so one pool of ten threads is shared by every instance of this screen; with at most
     * nine photos, all compressions of one send can run at the same time.
     */
    public static ExecutorService execService = Executors.newFixedThreadPool(10);

    @ViewById(R.id.ab_actionbar)
    RelativeLayout mActionBar;
    /**
     * Looked up from the action bar in initActionBar rather than injected; updateSendButton
     * switches it between enabled and disabled.
     */
    private Button mBtnSend;
    @ViewById(R.id.edt_circle_message_input)
    EditText mEdtCircleMessageInput;
    @ViewById(R.id.gv_add_circle_img)
    CustomGridView mGvAddCircleImg;

    private ArrayList<String> mPhotoPaths;//选择的本地图片路径
    /**
     * One status per entry of mPhotoPaths, at the same index; upLoadCircleImages resets every
     * entry to UNUPLOADED before a send.
     */
    private ArrayList<PhotoUploadStatus> mPhotoUpdateStatusList;

    /**
     * Server paths stored by photo position; an entry stays null when that upload failed, and
     * postCircleMessage skips null entries.
     */
    private ArrayList<String> mTempFilePaths;//上传后回传的图片地址
    private AddCircleMessageImgGvAdapter mAddCircleMessageImgGvAdapter;
    private ArrayList<Bitmap> mBmpOriginList;

    /**
     * Square cell size in pixels; with a 1080-pixel width and 168 pixels returned for 56 dp, each
     * cell is (1080 - 168) / 3 = 304.
     */
    private int mImgGvItemSideLength;//图片边长

    private String mText;
    private String mOwnerId;
    private UserInfoBean mUserInfo;
    private RequestQueue mUploadQueue;
    /**
     * Output URI handed to the camera; it is kept in a field because the result arrives later in
     * onActivityResult, where it is used unless the camera returns a URI of its own.
     */
    private Uri photoFileUri;


    @AfterViews
    public void init(){
        // Queue used only for image uploads; onDestroy stops it.
        mUploadQueue = Volley.newRequestQueue(this);
        mOwnerId = getIntent().getStringExtra("ownerId");
        mPhotoPaths = new ArrayList<>();
        mPhotoUpdateStatusList = new ArrayList<>();
        mBmpOriginList = new ArrayList<>();
        mTempFilePaths = new ArrayList<>();
        mAddCircleMessageImgGvAdapter = new AddCircleMessageImgGvAdapter();

        // Three cells per row after subtracting 56 dp of margins and spacing, with integer
        // division.
        mImgGvItemSideLength = (App.sWidthPix - CommonUtils.dip2px(this, 56)) / 3;
        initActionBar();
        initUI();
    }

    private void initActionBar(){

        setCustomActionbar(mActionBar);

        View rlAbBack = mActionBar.findViewById(R.id.ll_common_ab_back_btn);
        rlAbBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBackDialog();
            }
        });

        mBtnSend = (Button) mActionBar.findViewById(R.id.btn_add_circle_msg_confirm);
        mBtnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no network nothing is sent, and the button stays enabled so the user can
                // try again.
                if (!CommonUtils.isNetAvilible()){
                    Toast.makeText(AddCircleMessageActivity.this, getString(R.string.circle_add_circle_msg_no_network_toast),
                            Toast.LENGTH_SHORT).show();
                }else {
                    // Text and user info are read at send time; uploadImage reads the token from
                    // mUserInfo, so this must happen before upLoadCircleImages.
                    mText = mEdtCircleMessageInput.getText().toString().trim();
                    mUserInfo = UserInfoUtils.getUserInfo();
                    // Text-only posts skip the upload step; the image path shows its own loading
                    // dialog inside upLoadCircleImages.
                    if (mPhotoPaths == null || mPhotoPaths.size() == 0){
                        AddCircleMessageActivity.this.showLoadingDialog();
                        postCircleMessage();
                    }else{
                        upLoadCircleImages();
                    }
                }
            }
        });
        // Starts disabled because the screen opens with no text and no photos.
        mBtnSend.setEnabled(false);
        mBtnSend.setBackgroundResource(R.drawable.shape_button_invalid);
    }

    private void initUI(){

        mGvAddCircleImg.setAdapter(mAddCircleMessageImgGvAdapter);
        mGvAddCircleImg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A position equal to the photo count is the trailing plus cell from getCount;
                // with 4 photos, cells 0–3 open the preview and cell 4 adds a photo.
                if (position == mPhotoPaths.size()){
                    addPhoto();
                }else{
                    imageBrowser(position, mPhotoPaths);
                }
            }
        });

        // Rechecks the send button after every edit, so clearing the text disables sending again
        // when there are no photos.
        mEdtCircleMessageInput.addTextChangedListener(circleMessageInputWatcher);
    }

    private void showBackDialog(){

        // Confirmation before leaving: the right button finishes without setting a result, and the
        // left button only closes the dialog.
        final CommonDialog commonDialog = new CommonDialog(this);
        commonDialog.setTitle("提示");
        commonDialog.setMessageMode(CommonDialog.MessageMode.UPDATE_DIALOG);
        commonDialog.setMessage("退出此次编辑？");
        commonDialog.setRightBtnLabel("退出");
        commonDialog.setRightBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commonDialog.dismiss();
                AddCircleMessageActivity.this.finish();
            }
        });
        commonDialog.setLeftBtnLabel("取消");
        commonDialog.setLeftBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commonDialog.dismiss();
            }
        });
        commonDialog.show();
    }

    private void addPhoto(){

        ArrayList<String> selectItems = new ArrayList<>();
        selectItems.add("拍照");
        selectItems.add("从相册选择");
        // The callback receives the chosen label, so the case strings must match the list entries
        // exactly; any other value does nothing.
        DialogChoice.getSelectDialog(this, selectItems, null, new DialogChoice.CallBackInterfaceForResult() {
            @Override
            public void callBackFunction(String choice) {
                switch (choice){
                    case "拍照":
                        selectPicFromCamera();
                        break;
                    case "从相册选择":
                        selectPicFromLocal();
                        break;
                }
            }
        });
    }

    private void selectPicFromCamera(){

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The URI is created before the camera starts so that the captured image is written to
        // that location.
        photoFileUri = CommonUtils.getOutputMediaFileUri();
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoFileUri);
        startActivityForResult(intent, REQUEST_CODE_ADD_IMG_FROM_CAMERA);
    }

    private void selectPicFromLocal() {

        Intent intent = new Intent(this, MultiImageSelectorActivity.class);
        intent.putExtra("show_camera", false);
        // Limits the picker to the slots still free; with 6 photos already chosen, at most 3 more
        // can be picked, which keeps the total at nine, as getCount assumes.
        intent.putExtra("max_select_count", 9 - mPhotoPaths.size());//最多选择这么多张图片
        intent.putExtra("select_count_mode", 1);
        startActivityForResult(intent, REQUEST_CODE_ADD_IMG_FROM_LOCAL);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_ADD_IMG_FROM_LOCAL && resultCode == RESULT_OK) {
            // Each picked path gets a matching UNUPLOADED status, so both lists stay the same
            // length.
            ArrayList<String> selectedPhotoPathList = data.getStringArrayListExtra("select_result");
            mPhotoPaths.addAll(selectedPhotoPathList);
            for (String photoFilePath : selectedPhotoPathList){
                Log.d(TAG,"onActivityResult 从本地相册选择 photoFilePath = " + photoFilePath);
                mPhotoUpdateStatusList.add(PhotoUploadStatus.UNUPLOADED);
            }
            mAddCircleMessageImgGvAdapter.notifyDataSetChanged();
            updateSendButton();
        }

        if (requestCode == REQUEST_CODE_ADD_IMG_FROM_CAMERA && resultCode == RESULT_OK) {
            // Uses a URI returned in data when the camera supplies one, and otherwise the
            // EXTRA_OUTPUT URI; the resolved path is then added like a gallery pick.
            if (data != null && data.getData() != null) {
                Log.d(TAG,"data uri : " + data.getData());
                photoFileUri = data.getData();
            }
            String photoFilePath = CommonUtils.getPath(AddCircleMessageActivity.this, photoFileUri);
            Log.d(TAG, "photoFilePath = " + photoFilePath);
            Log.d(TAG, "photoFileUri path = " + photoFileUri.getPath());

            mPhotoPaths.add(photoFilePath);
            mPhotoUpdateStatusList.add(PhotoUploadStatus.UNUPLOADED);
            mAddCircleMessageImgGvAdapter.notifyDataSetChanged();
            updateSendButton();
        }

        if (requestCode == REQUEST_CODE_IMG_PREVIEW && resultCode == RESULT_OK){
            // The preview returns the positions deleted there; each is removed from both lists in
            // the order given. A result with no data clears both lists.
            if (data != null) {
                ArrayList<Integer> deleteHistory = data.getIntegerArrayListExtra("result_image_delete_history");
                Log.d(TAG,"deleteHistory = " + deleteHistory.toString());
                for (int i=0; i<deleteHistory.size(); i++){
                    mPhotoPaths.remove(deleteHistory.get(i).intValue());
                    mPhotoUpdateStatusList.remove(deleteHistory.get(i).intValue());
                }
                mAddCircleMessageImgGvAdapter.notifyDataSetChanged();
            }else{
                mPhotoPaths.clear();
                mPhotoUpdateStatusList.clear();
                mAddCircleMessageImgGvAdapter.notifyDataSetChanged();
            }
            // Deletions can bring the photo count to zero, so the button state is checked again.
            updateSendButton();
        }
    }

    /**
     * Reads only the bounds first, decodes downsampled to about screen size, rotates by the
     * picture's stored degree, then writes a JPEG to the compressed-image dir and returns its
     * path, or null when the image can't be decoded. The timestamp plus index keeps names
     * distinct when several uploads run in the same millisecond.
     */
    private String transformPicture(String reqPath, Integer compressRata, int index) {

        String timeStamp = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date());
        // Milliseconds plus position makes the name unique per photo in one send; images in
        // mBmpOriginList are not involved.
        File imageFileSource = new File(PathUtils.getSDCompressedImgDir(), timeStamp + index + "_source" + ".jpg");

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display disp = wm.getDefaultDisplay();

        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode reads only the width and height, without allocating pixel memory.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(reqPath, options);

        // Downsample factor relative to the display; a 4000x3000 photo on a 1080x1920 display
        // gives scaleW 3 and scaleH 1, so it is decoded with a sample size of 3. Images smaller
        // than the display get 0, which BitmapFactory treats as 1, meaning full size.
        int scaleW = options.outWidth / disp.getWidth();
        int scaleH = options.outHeight / disp.getHeight();

        int scale = Math.max(scaleW, scaleH);
        options.inSampleSize = scale;
        options.inJustDecodeBounds = false;
        Bitmap bmpSource = BitmapFactory.decodeFile(reqPath, options);
        // An image that can't be decoded leaves no file to upload.
        if (bmpSource == null) {
            return null;
        }

        Bitmap bmpRotateSource;
        // Rotation is applied only for a nonzero stored degree; with 0, the same bitmap serves
        // both roles, and the isRecycled checks below cope with that.
        int degree = ImageUtils.readPictureDegree(reqPath);
        if (degree == 0){
            bmpRotateSource = bmpSource;
        }else{
            bmpRotateSource = ImageUtils.rotatingImageView(degree, bmpSource);
        }

        FileOutputStream fosSource;
        try {
            // A write failure is only logged, and the path is still returned to the caller.
            imageFileSource.createNewFile();
            fosSource = new FileOutputStream(imageFileSource);

            if (compressRata != null) {
                bmpRotateSource.compress(Bitmap.CompressFormat.JPEG, compressRata, fosSource);
            } else {
                bmpRotateSource.compress(Bitmap.CompressFormat.JPEG, 10, fosSource);
            }
            fosSource.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Both bitmaps are released once the JPEG is on disk, because only the file is uploaded.
        if (bmpSource != null && !bmpSource.isRecycled()){
            bmpSource.recycle();
        }
        if (bmpRotateSource != null && !bmpRotateSource.isRecycled()){
            bmpRotateSource.recycle();
        }
        Log.d(TAG, "imageFileSource.getPath() = " + imageFileSource.getPath());
        return imageFileSource.getPath();
    }

    private void postCircleMessage(){

        ReqCirclePost reqCirclePost = new ReqCirclePost();
        JSONObject params = new JSONObject();

        try {
            params.put("ownerId", mOwnerId);

            // Empty text is left out of the request; when every upload failed, mTempFilePaths
            // still holds null entries, so an empty images array is sent.
            if (!ValidateUtils.isEmpty(mText)){
                params.put("text", mText);
            }

            if (mTempFilePaths != null && mTempFilePaths.size() != 0){
                JSONArray images = new JSONArray();
                for (String imagePath : mTempFilePaths) {
                    Log.d(TAG, "####upload#### mTempFilesContent = " + imagePath);
                    if (imagePath != null){
                        JSONObject image = new JSONObject();
                        image.put("path", imagePath);
                        images.put(image);
                    }
                }
                params.put("images", images);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        reqCirclePost.setParams(params);
        reqCirclePost.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
            @Override
            public void onStarted(BaseRequestWithVolley request) {

            }

            @Override
            public void onCompleted(String response) {
                try {
                    JSONObject resResult = new JSONObject(response);
                    // Success finishes with RESULT_OK; otherwise the server's error message is
                    // shown if there is one. The loading dialog is hidden in every case, including
                    // unparsable responses.
                    if (resResult.getBoolean("success")) {
                        AddCircleMessageActivity.this.setResult(RESULT_OK);
                        AddCircleMessageActivity.this.finish();
                    } else if (resResult.has("error") && resResult.getJSONObject("error").has("message")){
                        Toast.makeText(AddCircleMessageActivity.this, resResult.getJSONObject("error").getString("message"),
                                Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                AddCircleMessageActivity.this.hideLoadingDialog();
            }

            @Override
            public void onEndedWithError(VolleyError error) {
                // On a network error the screen stays open with its photos, so the user can send
                // again.
                AddCircleMessageActivity.this.hideLoadingDialog();
                Log.e(TAG, error.toString());
            }
        });
        reqCirclePost.startRequest();
    }

    private void upLoadCircleImages(){

        // Pre-sized with nulls so set(position) works no matter which upload finishes first. A
        // send after a failed post starts again from empty paths and unuploaded images.
        mTempFilePaths.clear();
        for (int i=0; i<mPhotoPaths.size(); i++){
            mTempFilePaths.add(null);
            mPhotoUpdateStatusList.set(i, PhotoUploadStatus.UNUPLOADED);
        }

        showLoadingDialog();
        // One AsyncTask per photo on execService; the index is copied into finalI because the task
        // runs later on another thread.
        for (int i=0; i<mPhotoPaths.size(); i++){
            final int finalI = i;
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    uploadImage(mPhotoPaths.get(finalI), finalI);
                    return null;
                }
            }.executeOnExecutor(execService, new Void[] {});
        }
    }

    private void uploadImage(String filePath, final int position){

        Log.d(TAG, "####upload#### 上传文件的路径：" + filePath + " position = " + position);
        // Runs on a pool thread, so decoding and compressing stay off the main thread.
        final String compressedImagePath = transformPicture(filePath, IMAGE_COMPRESS_QUALITY, position);

        if (compressedImagePath == null || !CommonUtils.isNetAvilible()){
            // This runs on the upload thread, so the toast and the failed status go to the main
            // thread, where the last finished upload sends the post. An image that can't be
            // decoded fails the same way, without the toast.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (compressedImagePath != null) {
                        Toast.makeText(App.getCon(), "网络不可用", Toast.LENGTH_SHORT).show();
                    }
                    mPhotoUpdateStatusList.set(position, PhotoUploadStatus.UPLOAD_FAILURE);
                    if (isUploadComplete()){
                        postCircleMessage();
                    }
                }
            });
        }else{
            Log.d(TAG, "####upload#### 原路径：" + filePath + " 压缩后的文件路径：" + compressedImagePath + " position = " + position);
            // The upload URL is the core host plus the image upload path, followed by
            // /category/circle.
            StringBuilder sURL = new StringBuilder();
            sURL.append(ApiConstant.SAAS_CORE_HOST);
            sURL.append(ApiConstant.API_IMAGE_UPLOAD);
            sURL.append("/");
            sURL.append("category");
            sURL.append("/");
            sURL.append("circle");
            Log.d(TAG, "####upload#### 上传文件的URL：" + sURL.toString());

            File imageData = new File(compressedImagePath);

            Map<String, String> headerParams = new HashMap<>();
            // The access token header is added only when the user has one.
            if (mUserInfo.getToken() != null){
                headerParams.put("X-Access-Token", mUserInfo.getToken());
            }

            ReqProfileImageUpload requestFileUpload = new ReqProfileImageUpload(sURL.toString(),
                    new Response.ErrorListener(){
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.e(TAG, "Upload error: " + error.toString());
                            // A failed upload counts as finished; the post still goes out with the
                            // images that succeeded.
                            mPhotoUpdateStatusList.set(position, PhotoUploadStatus.UPLOAD_FAILURE);
                            Log.d(TAG, "####upload#### uploadImage onResponse isUploadComplete = " + isUploadComplete());
                            if (isUploadComplete()){
                                postCircleMessage();
                            }
                        }
                    },
                    new Response.Listener<String>(){
                        @Override
                        public void onResponse(String response) {
                            Log.d(TAG, response);
                            try {
                                JSONObject resResult = new JSONObject(response);
                                // Volley delivers these callbacks on the main thread, so the
                                // status updates and completeness checks run one at a time, and
                                // only the callback that sees no UNUPLOADED entry left sends the
                                // post.
                                if (resResult.getBoolean("success")) {
                                    String imagePath = resResult.getString("result");
                                    mTempFilePaths.set(position, imagePath);
                                    mPhotoUpdateStatusList.set(position, PhotoUploadStatus.UPLOAD_SUCCESS);
                                } else {
                                    mPhotoUpdateStatusList.set(position, PhotoUploadStatus.UPLOAD_FAILURE);
                                }
                            } catch (JSONException e) {
                                mPhotoUpdateStatusList.set(position, PhotoUploadStatus.UPLOAD_FAILURE);
                            }
                            Log.d(TAG, "####upload#### uploadImage onResponse isUploadComplete = " + isUploadComplete());
                            if (isUploadComplete()){
                                postCircleMessage();
                            }
                        }
                    },
                    imageData,
                    imageData.length(),
                    headerParams,
                    null,
                    "file",
                    new ReqProfileImageUpload.MultipartProgressListener(){
                        @Override
                        public void transferred(long transfered, int progress) {
                            Log.d(TAG, "Upload transfered: " + transfered + ", progress: " + progress);
                        }
                    });

            // 30-second timeout, one retry, and a multiplier of 1.0, so the timeout does not grow
            // between attempts.
            requestFileUpload.setRetryPolicy(new DefaultRetryPolicy(
                    30000,
                    1,
                    1.0f));

            mUploadQueue.add(requestFileUpload);
        }
    }

    private boolean isUploadComplete(){
        // True once every photo is UPLOAD_SUCCESS or UPLOAD_FAILURE; an empty list also returns
        // true.
        for (int i=0; i<mPhotoUpdateStatusList.size(); i++){
            Log.d(TAG, "update status position = " + i + " status = " + String.valueOf(mPhotoUpdateStatusList.get(i)));
            if (mPhotoUpdateStatusList.get(i).equals(PhotoUploadStatus.UNUPLOADED)){
                return false;
            }
        }
        return true;
    }

    protected void imageBrowser(int position, ArrayList<String> photoPaths) {

        // Started for a result so that deletions made in the preview come back under
        // REQUEST_CODE_IMG_PREVIEW.
        Intent intent = new Intent(AddCircleMessageActivity.this, CircleImagePagerActivity.class);
        intent.putExtra("image_paths", photoPaths);
        intent.putExtra("image_index", position);
        startActivityForResult(intent, REQUEST_CODE_IMG_PREVIEW);
    }

    private final TextWatcher circleMessageInputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}
        @Override
        public void afterTextChanged(Editable s) {
            updateSendButton();
        }
    };

    private void updateSendButton(){
        // Sending is allowed when the trimmed text is not empty or at least one photo is chosen.
        if (mEdtCircleMessageInput.getText().toString().trim().equals("") && (mPhotoPaths == null || mPhotoPaths.size() == 0)){
            mBtnSend.setEnabled(false);
            mBtnSend.setBackgroundResource(R.drawable.shape_button_invalid);
        }else{
            mBtnSend.setEnabled(true);
            mBtnSend.setBackgroundResource(R.drawable.btn_selector);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mUploadQueue != null) {
            // Stops the queue's dispatchers, so queued uploads are no longer processed once the
            // screen is destroyed.
            mUploadQueue.stop();
        }
        recycleBitmapList(mBmpOriginList);
    }

    private void recycleBitmapList(ArrayList<Bitmap> bitmaps){
        for (Bitmap bitmap : bitmaps){
            if (bitmap != null && !bitmap.isRecycled()){
                bitmap.recycle();
            }
        }
    }

    private class AddCircleMessageImgGvAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Adds a plus cell while fewer than nine photos are chosen; 4 photos give 5 cells, and
            // 9 photos give 9 cells with no plus.
            return mPhotoPaths.size() < 9 ? mPhotoPaths.size() + 1 : mPhotoPaths.size();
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
        public View getView(int position, View convertView, ViewGroup parent) {

            // Inflates a new cell on every call and sizes its image view to the square side length
            // computed in init.
            View view = LayoutInflater.from(AddCircleMessageActivity.this).inflate(R.layout.activity_add_circle_message_gv_item, null);
            ImageView imgItem = (ImageView) view.findViewById(R.id.img_add_circle_message_photo);

            ViewGroup.LayoutParams lp = imgItem.getLayoutParams();
            lp.width = mImgGvItemSideLength;
            lp.height = mImgGvItemSideLength;

            // The cell after the last photo shows the add icon stretched to fill the square.
            if (position == mPhotoPaths.size()){
                imgItem.setImageResource(R.mipmap.circle_ic_send_msg_image_plus);
                imgItem.setScaleType(ImageView.ScaleType.FIT_XY);
            }else{
                Log.d(TAG, "AddCircleMessageImgGvAdapter imageFile path =  " + mPhotoPaths.get(position));
                File imageFile = new File(mPhotoPaths.get(position));
                // Existing files are loaded by Picasso and cropped to the square; a path with no
                // file shows the default image.
                if (imageFile.exists()){
                    Picasso.with(AddCircleMessageActivity.this)
                            .load(imageFile)
                            .placeholder(R.mipmap.default_jxb_image)
                            .resize(mImgGvItemSideLength, mImgGvItemSideLength)
                            .centerCrop()
                            .into(imgItem);
                }else {
                    imgItem.setImageResource(R.mipmap.default_jxb_image);
                }
            }
            return view;
        }
    }

    private static class CircleImgGvItemHolder{
        ImageView imgCircleGvItem;
    }
}
