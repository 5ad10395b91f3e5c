/*
 * Shows a paged list of class-hour transactions for one account, whose id and display name arrive
 * as intent extras. init reads the extras and sets the title, then initAll either shows a
 * retryable offline page or sets up the list, adapter and first request. Each request asks for 20
 * items at offset mSkip, and the load-more listener advances mSkip by 20. Successful responses
 * append to mClassHourDetailResultList, which the inner adapter reads directly. The isFirst and
 * isNoDate flags decide when the loading dialog shows and when the container swaps between the
 * no-data page and the list.
 */
package com.dravevex.guardian.activities.profile;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.dravevex.guardian.R;
import com.dravevex.guardian.base.BaseFragmentActivity;
import com.dravevex.guardian.bean.ClassHourDetailResultBean;
import com.dravevex.guardian.bean.ClassHourDetailResultBean.ResultBean.TransactionsBean;
import com.dravevex.guardian.request.ReqClassHourDetailResult;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;
import com.dravevex.guardian.tools.CommonUtils;
import com.dravevex.guardian.tools.DateUtils;
import com.dravevex.guardian.tools.JsonUtils;
import com.dravevex.guardian.view.BlankPageView;
import com.dravevex.guardian.view.ListViewWithLoadMore;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_class_hour_detail_result)
public class ClassHourDetailResultActivity extends BaseFragmentActivity {

    @ViewById(R.id.action_bar_customer)
    RelativeLayout mActionBarCustomer;
    @ViewById(R.id.lv_class_hour_detail_result)
    ListViewWithLoadMore mLvClassHourDetailResult;
    @ViewById(R.id.ll_container)
    LinearLayout mLlContainer;
    //账户ID
    private String mAccountId;
    //产品名字
    private String mProductName;
    //分页
    private int mSkip = 0;
    //课时详情列表数据
    private List<TransactionsBean> mClassHourDetailResultList;
    private ClassHourDetailAdapter mClassHourDetailAdapter;

    /**
     * Stays true until the first response or error, so only the first request shows the loading
     * dialog and only it can turn a null transactions list into the no-data page.
     */
    private boolean isFirst = true;
    /**
     * Set when a successful load leaves the list empty and the no-data page fills the container;
     * the next non-empty load uses it to put the list view back.
     */
    private boolean isNoDate = false;

    /**
     * Not static: computed per instance from the runtime class name.
     */
    private String TAG = getClass().getSimpleName();

    @AfterViews
    public void init() {
        // Extras are read before initActionBar because the title is mProductName.
        Intent intent = getIntent();
        mAccountId = intent.getStringExtra("accountId");
        mProductName = intent.getStringExtra("name");

        initActionBar();
        initAll();
    }


    /**
     * Offline, the error page's reload calls this method again. Online, the order matters: the
     * list must exist before the adapter reads it, and the adapter is bound before the first
     * response arrives.
     */
    private void initAll() {
        if (!CommonUtils.isNetAvilible()) {
            showErrorPage(mLlContainer, mLvClassHourDetailResult, new BlankPageView.OnReloadListener() {
                @Override
                public void onReload() {
                    initAll();
                }
            });
        } else {
            initData();
            bindAdapter();
            initHttp(mSkip);
            loadMore();
        }
    }

    private void bindAdapter() {
        mClassHourDetailAdapter = new ClassHourDetailAdapter();
        mLvClassHourDetailResult.setAdapter(mClassHourDetailAdapter);
    }

    private void initActionBar() {
        setCustomActionbar(mActionBarCustomer);
        setCustomActionBarTitle(mProductName);
    }

    private void initData() {
        mClassHourDetailResultList = new ArrayList<>();
    }

    private void loadMore() {
        mLvClassHourDetailResult.setOnLoadMoreListener(new ListViewWithLoadMore.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The field is advanced before the call, so mSkip and the request agree; after two
                // load-mores both are 40, asking for items 40 to 59.
                initHttp(mSkip = mSkip + 20);
            }
        });
    }

    /**
     * skip is captured final so the error callback can roll mSkip back to the offset before this
     * request.
     */
    private void initHttp(final int skip) {
        ReqClassHourDetailResult request = new ReqClassHourDetailResult();
        request.setAccountId(mAccountId);
        request.setLimit(String.valueOf(20));
        request.setSkip(String.valueOf(skip));
        request.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
            @Override
            public void onStarted(BaseRequestWithVolley request) {
                // Later pages rely on the list's own load-more state instead of a dialog.
                if (isFirst) {
                    showLoadingDialog();
                }
            }

            @Override
            public void onCompleted(String response) {
                hideLoadingDialog();
                JSONObject object = null;
                try {
                    object = new JSONObject(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ClassHourDetailResultBean baseBean = JsonUtils.convertJsonObjToBean(object, ClassHourDetailResultBean.class);
                // Null transactions on a successful response means nothing came back. On the first
                // load this shows the no-data page; on later pages it only ends the list's loading state.
                if (baseBean.isSuccess() && baseBean.getResult().getTransactions() == null) {
                    if (isFirst) {
                        showNoDataPage(mLlContainer);
                    } else {
                        mLvClassHourDetailResult.setLoadingEnd(false);
                    }
                    isFirst = false;
                } else {
                    // Items are appended and the adapter refreshed only in the success branch.
                    if (baseBean.isSuccess()) {
                        mClassHourDetailResultList.addAll(baseBean.getResult().getTransactions());
                        isFirst = false;
                        // Because items accumulate, the list is empty here only when nothing has
                        // loaded yet, for example a first page returning an empty array.
                        if (mClassHourDetailResultList.size() != 0) {
                            if (isNoDate) {
                                // Puts the list back in the container after the no-data page had
                                // replaced it.
                                mLlContainer.removeAllViews();
                                mLlContainer.addView(mLvClassHourDetailResult);
                                isNoDate = false;
                            }
                            mLvClassHourDetailResult.setLoadingEnd(false);
                            mClassHourDetailAdapter.notifyDataSetChanged();
                        } else {
                            showNoDataPage(mLlContainer);
                            isNoDate = true;
                            mLvClassHourDetailResult.setLoadingEnd(true);
                        }
                    } else {
                        // A server-reported failure only shows the error message; isFirst stays as
                        // it was, so a later successful first page is still treated as first.
                        Toast.makeText(ClassHourDetailResultActivity.this, baseBean.getErrorBean().getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onEndedWithError(VolleyError error) {
                isFirst = false;
                hideLoadingDialog();
                // Only load-more requests roll back: if the request at skip 40 fails, mSkip
                // returns to 20 and the next load-more asks for 40 again. A failed first page
                // (skip 0) leaves the offset unchanged.
                if (skip > 0) {
                    mSkip = skip - 20;
                    mLvClassHourDetailResult.setLoadingEnd(false);
                }
                Log.e(TAG, "onEndedWithError: " + error);
            }
        });
        request.startRequest();
    }


    /**
     * Reads the activity's shared list directly; the null checks cover calls before initData has
     * created it.
     */
    private class ClassHourDetailAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mClassHourDetailResultList == null ? 0 : mClassHourDetailResultList.size();
        }

        @Override
        public Object getItem(int i) {
            return mClassHourDetailResultList == null ? null : mClassHourDetailResultList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            ViewHolder holder;
            // Rows are recycled; a new row is inflated only when convertView is null, and its
            // ViewHolder is stored as the tag for reuse.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_class_hour_detail_list_result, viewGroup, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Type takes precedence for the label: "refund" and "course.update" get fixed labels,
            // and only other types fall back to io, where 1 means purchase and -1 consumption; any
            // other io sets no label.
            if (mClassHourDetailResultList.get(i).getType().equals("refund")) {
                holder.txtCourseStatus.setText("退款");
            } else if (mClassHourDetailResultList.get(i).getType().equals("course.update")) {
                holder.txtCourseStatus.setText("课时余额变更");
            } else {
                if (mClassHourDetailResultList.get(i).getIo() == 1) {
                    holder.txtCourseStatus.setText("购买");
                } else if (mClassHourDetailResultList.get(i).getIo() == -1) {
                    holder.txtCourseStatus.setText("消耗");
                }
            }
            // Sign and colour come from io alone, whatever the type; io -1 with amount 2 shows
            // "-2课时" in the main app colour.
            if (mClassHourDetailResultList.get(i).getIo() == 1) {
                holder.txtClassHourStatus.setText("+" + mClassHourDetailResultList.get(i).getAmount() + "课时");
                holder.txtClassHourStatus.setTextColor(getResources().getColor(R.color.common_font_color1));
            } else if (mClassHourDetailResultList.get(i).getIo() == -1) {
                holder.txtClassHourStatus.setText("-" + mClassHourDetailResultList.get(i).getAmount() + "课时");
                holder.txtClassHourStatus.setTextColor(getResources().getColor(R.color.common_color_app_main));
            }
            // The same timestamp is formatted twice: as date and time, and as the weekday pattern
            // for the separate week field.
            holder.txtTime.setText(DateUtils.dateFormat(mClassHourDetailResultList.get(i).getTimestamp(), "yyyy-MM-dd HH:mm"));
            holder.txtWeek.setText(DateUtils.dateFormat(mClassHourDetailResultList.get(i).getTimestamp(), "EEE"));
            return convertView;
        }
    }

    /**
     * Caches the four child lookups once per inflated row so getView doesn't call findViewById on
     * every bind.
     */
    class ViewHolder {
        TextView txtCourseStatus;
        TextView txtTime;
        TextView txtWeek;
        TextView txtClassHourStatus;

        public ViewHolder(View view) {
            txtCourseStatus = (TextView) view.findViewById(R.id.txt_course_status);
            txtTime = (TextView) view.findViewById(R.id.txt_time);
            txtWeek = (TextView) view.findViewById(R.id.txt_week);
            txtClassHourStatus = (TextView) view.findViewById(R.id.txt_class_hour_status);
        }
    }
}
