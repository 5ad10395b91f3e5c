/*
 * Lists the classes a child has joined, for a child id passed in the starting intent, and lets the
 * user add another class by opening the QR scan screen with that id. onResume puts the content
 * layout back into its container and calls initClassList every time the activity comes to the
 * front, so coming back from the scanner refreshes the list. A successful non-empty response
 * stores the current child index, asks the course tab to reload and starts a group list sync
 * before it fills the adapter. An empty list or a lost network replaces the content with a blank
 * page whose reload button repeats the same restore-and-load steps.
 */
package com.dravevex.guardian.activities.profile;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.dravevex.guardian.App;
import com.dravevex.guardian.R;
import com.dravevex.guardian.adapter.profile.JoinClassChildClassListAdapter;
import com.dravevex.guardian.base.BaseFragmentActivity;
import com.dravevex.guardian.bean.JoinClassListItemBean;
import com.dravevex.guardian.database.DBContext;
import com.dravevex.guardian.request.ReqChildClasses;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;
import com.dravevex.guardian.tools.CommonUtils;
import com.dravevex.guardian.tools.JsonUtils;
import com.dravevex.guardian.tools.SPUtils;
import com.dravevex.guardian.view.BlankPageView;
import com.dravevex.guardian.zxing.activity.CaptureActivity;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringArrayRes;
import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
@EActivity(R.layout.activity_join_class)
public class JoinClassActivity extends BaseFragmentActivity
{
    private static final String TAG = JoinClassActivity.class.getSimpleName();
    /**
     * Bound by field name to the tab_ids string array resource; only the entry at index 1 is used,
     * as the tab to reload.
     */
    @StringArrayRes
    String[] tab_ids;
    /**
     * Replaced by each successful response; null or empty leads to the no-data page.
     */
    private ArrayList<JoinClassListItemBean> mJoinClassListItemBeanList;
    private JoinClassChildClassListAdapter mJoinClassChildClassListAdapter;

    @ViewById
    TextView txt_added_class_title;

    @ViewById
    ListView lVi_join_class_class_list;

    @ViewById
    RelativeLayout rl_join_class_container;
    @ViewById
    LinearLayout ll_content;
    @ViewById
    RelativeLayout action_bar_customer;
    /**
     * Taken from the "childId" extra; it is sent with the class request and forwarded to the
     * scanner.
     */
    private String mChildId;
    /**
     * -1 when the extra is absent, which skips saving the course child index.
     */
    private int mCurrentChildIndex;

    @AfterViews
    public void init()
    {
        mChildId = getIntent().getStringExtra("childId");
        mCurrentChildIndex = getIntent().getIntExtra("current_child_index", -1);
        initActionBar();
        // Only shows the error page; the load itself is left to onResume, which runs after this.
        if (!CommonUtils.isNetAvilible())
        {
            Toast.makeText(App.getCon(), R.string.msg_network_error, Toast.LENGTH_SHORT).show();
            showErrorPage();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Clearing the container removes any blank page and detaches ll_content, so it can be
        // added back without already having a parent.
        rl_join_class_container.removeAllViews();
        rl_join_class_container.addView(ll_content);
        initClassList();
    }

    private void initActionBar()
    {
        LinearLayout ll_back_btn = (LinearLayout) action_bar_customer.findViewById(R.id.ll_join_class_ab_back_button);
        ll_back_btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        LinearLayout ll_add_class = (LinearLayout) action_bar_customer.findViewById(R.id.ll_join_class_ab_add_btn);
        ll_add_class.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The scanner receives the same child id so a scanned class can be joined for this
                // child.
                Intent intent = new Intent(JoinClassActivity.this, CaptureActivity.class);
                intent.putExtra("childId", mChildId);
                startActivity(intent);
            }
        });
    }

    /**
     * 初始化孩子的班群列表
     */
    private void initClassList()
    {
        if (!CommonUtils.isNetAvilible())
        {
            Toast.makeText(App.getCon(), R.string.msg_network_error, Toast.LENGTH_SHORT).show();
            showErrorPage();
        }
        else
        {
            ReqChildClasses reqChildClasses = new ReqChildClasses();
            reqChildClasses.setChildId(mChildId);
            reqChildClasses.setOnRestListener(new BaseRequestWithVolley.OnRestListener()
            {
                @Override
                public void onStarted(BaseRequestWithVolley request)
                {
                    showLoadingDialog();
                }

                @Override
                public void onCompleted(String response)
                {
                    Log.d(TAG, response);
                    try
                    {
                        JSONObject resResult = new JSONObject(response);
                        if (resResult.getBoolean("success"))
                        {
                            //获取孩子的班群列表
                            mJoinClassListItemBeanList = JsonUtils.convertJsonDataToJoinClassListItemBeanList(resResult.getJSONArray("result"));
                            // Both null and an empty list show the no-data page and skip the tab
                            // reload and group sync.
                            if (mJoinClassListItemBeanList == null || mJoinClassListItemBeanList.size() == 0)
                            {
                                showNoDataPage();
                            }
                            else
                            {
                                // Saving the index happens only when the list is non-empty; an
                                // index of 0 is saved, -1 is not.
                                if (mCurrentChildIndex > -1)
                                    SPUtils.setCourseCurrentChildIndex(mCurrentChildIndex);
                                // 通知更新课程表
                                sendTabReloadBroadcast(new String[]{tab_ids[1]});
                                // 同步后台，获取群组列表
                                DBContext.getInstance().synchronousGroupList();
                                //转化并得到ADapter
                                mJoinClassChildClassListAdapter = new JoinClassChildClassListAdapter(JoinClassActivity.this, mJoinClassListItemBeanList);
                                lVi_join_class_class_list.setAdapter(mJoinClassChildClassListAdapter);
                                txt_added_class_title.setVisibility(View.VISIBLE);
                            }
                        }
                        else
                        {
                            // Checks both keys before reading the message, so a failure body
                            // without them shows no toast.
                            if (resResult.has("error") && resResult.getJSONObject("error").has("message"))
                            {
                                Toast.makeText(JoinClassActivity.this, resResult.getJSONObject("error").getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                    // Placed after the try/catch so the dialog closes whether parsing succeeded or
                    // failed.
                    hideLoadingDialog();
                }

                @Override
                public void onEndedWithError(VolleyError error)
                {
                    // String.valueOf turns a null error message into the text "null", so the log
                    // call always gets a string.
                    Log.e(TAG, String.valueOf(error.getMessage()));
                    hideLoadingDialog();
                }
            });
            reqChildClasses.startRequest();
        }
    }

    private void showErrorPage()
    {
        BlankPageView mBlankPageView = new BlankPageView(rl_join_class_container, true, BlankPageView.BlankPageType.BlankPageTypeTransfer);
        // Reload repeats the onResume steps: restore the content layout, then run the network
        // check and request again.
        mBlankPageView.setOnReloadButtonListener(new BlankPageView.OnReloadListener()
        {
            @Override
            public void onReload()
            {
                rl_join_class_container.removeAllViews();
                rl_join_class_container.addView(ll_content);
                initClassList();
            }
        });
        mBlankPageView.show();
    }

    private void showNoDataPage()
    {
        // Uses the no-data page type, with the reload listener set the same way as on the error
        // page.
        BlankPageView mBlankPageView = new BlankPageView(rl_join_class_container, false, BlankPageView.BlankPageType.BlankPageTypeNoData);
        mBlankPageView.setOnReloadButtonListener(new BlankPageView.OnReloadListener()
        {
            @Override
            public void onReload()
            {
                rl_join_class_container.removeAllViews();
                rl_join_class_container.addView(ll_content);
                initClassList();
            }
        });
        mBlankPageView.show();
    }
}
