package com.dravevex.guardian.activities.course;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.dravevex.guardian.App;
import com.dravevex.guardian.R;
import com.dravevex.guardian.adapter.course.ChangeCoverAlbumsAdapter;
import com.dravevex.guardian.base.BaseFragmentActivity;
import com.dravevex.guardian.request.ReqGetImageAlbums;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述:选择更换个人封面
 */
@EActivity(R.layout.activity_change_cover_albums)
public class UserCoverAlbumListActivity extends BaseFragmentActivity {

    private static final String TAG = UserCoverAlbumListActivity.class.getSimpleName();

    @ViewById(R.id.ab_actionbar)
    public RelativeLayout abActionbar;

    @ViewById(R.id.liv_album)
    ListView livAlbum;

    Bundle bundle;

    private ChangeCoverAlbumsAdapter mAdapter;

    private Context mContext;

    @AfterViews
    public void init() {
        setCustomActionbar(abActionbar);
        setCustomActionBarTitle(getString(R.string.course_system_albums_title));
        // The adapter is built in the request callback and uses this context.
        mContext = this;
        getAlbums();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * 获取系统相册列表
     */
    private void getAlbums() {
        // The loading dialog opens when the request starts and closes on either completion or
        // error.
        ReqGetImageAlbums request = new ReqGetImageAlbums();

        request.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
            @Override
            public void onStarted(BaseRequestWithVolley request) {
                showLoadingDialog();
            }

            @Override
            public void onCompleted(String response) {
                cancelProgress();
                try {
                    JSONObject result = new JSONObject(response);
                    // When "success" is false nothing is shown and the list stays as it was.
                    if (result.getBoolean("success")) {
                        JSONArray results = result.getJSONArray("result");
                        // An empty result shows a message but still sets an empty adapter, so the
                        // list is cleared.
                        if (results.length() == 0) {
                            Toast.makeText(App.getCon(), R.string.user_cover_album_no_data_msg, Toast.LENGTH_SHORT).show();
                        }
                        mAdapter = new ChangeCoverAlbumsAdapter(mContext, result.getJSONArray("result"));
                        livAlbum.setAdapter(mAdapter);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(App.getCon(), R.string.user_cover_album_get_picture_fail, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onEndedWithError(VolleyError error) {
                Toast.makeText(App.getCon(), R.string.user_cover_album_get_picture_fail, Toast.LENGTH_SHORT).show();
                cancelProgress();
            }
        });
        request.startRequest();

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A RESULT_OK for request code 222 is passed up as RESULT_OK with an empty intent, and
        // this screen closes. All other results are ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == 222) {
            setResult(Activity.RESULT_OK, new Intent());
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
