/*
 * Lists the signed-in user's children from the cached profile so that one can be chosen for an
 * order. The caller passes the selected index as childPosition, and the adapter marks that row
 * with a checked radio icon. Tapping a row returns its index with RESULT_OK and closes the screen.
 * Each row can also open a child-info editor, and a button opens the add-child screen. After
 * either returns, the list is rebuilt from the profile so the changes show.
 */
package com.dravevex.guardian.activities.city.course;

import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dravevex.guardian.R;
import com.dravevex.guardian.activities.profile.AddChildActivity_;
import com.dravevex.guardian.activities.profile.ChildInfoActivity_;
import com.dravevex.guardian.base.BaseFragmentActivity;
import com.dravevex.guardian.bean.ProfileInfoBean;
import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.tools.ImageUtils;
import com.dravevex.guardian.tools.UserInfoUtils;
import com.dravevex.guardian.view.RoundImageView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;

@EActivity(R.layout.activity_select_child)
public class SelectChildActivity extends BaseFragmentActivity {
    private static final String TAG = SelectChildActivity.class.getSimpleName();
    @ViewById(R.id.action_bar_customer)
    RelativeLayout mActionBar;

    ChildLvAdapter mChildLvAdapter;

    @ViewById(R.id.lv_child)
    ListView mLvChild;

    @ViewById(R.id.btn_add_child)
    Button mBtnAddChild;

    public static final int REQ_CODE_ADD_CHILD = 1;
    public static final int REQ_CODE_CHILD_INFO = 2;

    private ProfileInfoBean.Children[] mChildren;
    /**
     * -1 when no position is passed, so no row is checked; otherwise it is the index handed over
     * by the caller.
     */
    private int mSelectedChildPosition = -1;

    /**
     * initData must run before initChildList, because the adapter is built from mChildren.
     */
    @AfterViews
    public void init() {
        initActionBar();
        initData();
        initChildList();
    }

    private void initActionBar() {
        setCustomActionbar(mActionBar);
        setCustomActionBarTitle("选择孩子");
    }

    private void initData() {
        mChildren = UserInfoUtils.getProfileInfo().getChildren();
        mSelectedChildPosition = getIntent().getIntExtra("childPosition", -1);
    }
    private void initChildList() {
        mChildLvAdapter = new ChildLvAdapter(mChildren);
        mLvChild.setAdapter(mChildLvAdapter);
        mLvChild.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list is redrawn so the checked icon moves, and the tapped position is then
                // handed back as childPosition.
                mSelectedChildPosition = position;
                mChildLvAdapter.notifyDataSetChanged();

                Intent data = new Intent();
                data.putExtra("childPosition", mSelectedChildPosition);
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    private void getChildrenData() {}

    private class ChildLvItemHolder {
        ImageView imgSelectIndicator;
        RoundImageView roundImgChildAvator;
        TextView txtChildName;
        RelativeLayout rlEditChildInfo;
    }
    /**
     * Rows come from mChildren, which setData replaces whenever the profile is read again.
     */
    private class ChildLvAdapter extends BaseAdapter {
        private JSONArray mChildData;
        private ProfileInfoBean.Children[] mChildren;


        public ChildLvAdapter (JSONArray items){
            mChildData = items;
            Log.d(TAG, "mChildData ======= " + mChildData);
        }
        public ChildLvAdapter (ProfileInfoBean.Children[] data) {
            mChildren = data;
        }
        public void setData(ProfileInfoBean.Children[] data){
            mChildren = data;
        }
        @Override
        public int getCount() {
            return mChildren == null ? 0 : mChildren.length;
        }

        @Override
        public Object getItem(int position) {
            return mChildren == null ? null : mChildren[position];
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Reuses a recycled row and the holder stored in its tag when one is given, and inflates
         * and caches a new holder only when convertView is null. The avatar URL is BASE_URL
         * followed by the child's thumbnail path, with a default avatar image as a fallback.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ProfileInfoBean.Children child = (ProfileInfoBean.Children)getItem(position);
            ChildLvItemHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(SelectChildActivity.this).inflate(
                        R.layout.activity_select_child_list_item, null);
                holder = new ChildLvItemHolder();
                holder.imgSelectIndicator = (ImageView)convertView.findViewById(R.id.img_select_indicator);
                holder.roundImgChildAvator = (RoundImageView)convertView.findViewById(R.id.round_img_child_avatar);
                holder.txtChildName = (TextView)convertView.findViewById(R.id.txt_child_name);
                holder.rlEditChildInfo = (RelativeLayout)convertView.findViewById(R.id.rl_edit_child_info_container);
                convertView.setTag(holder);
            } else {
                holder = (ChildLvItemHolder)convertView.getTag();
            }


            // The checked icon goes to the row matching mSelectedChildPosition; every other row,
            // recycled ones included, is set back to the plain icon.
            if (mSelectedChildPosition == position) {
                holder.imgSelectIndicator.setImageResource(R.mipmap.radio_checked);
            } else {
                holder.imgSelectIndicator.setImageResource(R.mipmap.radio);
            }

            // bind view data
            ImageUtils.showNetWorkImageByImageLoader(holder.roundImgChildAvator, R.mipmap.default_child_avatar,
                    ApiConstant.BASE_URL+child.getAvatarThumbnail());
            holder.txtChildName.setText(child.getName());
            // The listener is set on every bind so a recycled row opens the editor for its current
            // position and child id; the position is sent as a String.
            holder.rlEditChildInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ChildInfoActivity_.intent(SelectChildActivity.this).extra("childPosition", String.valueOf(position))
                            .extra("childId", child.get_id()).startForResult(REQ_CODE_CHILD_INFO);
                }
            });
            return convertView;
        }
    }

    @Click(R.id.btn_add_child)
    public void toAddChild() {
        addChild();
    }

    private void addChild() {
        ProfileInfoBean.Children[] children = UserInfoUtils.getProfileInfo().getChildren();
        // Adding is allowed only when the profile has a children array with fewer than two
        // entries; a null array also leads to the limit toast.
        if (children != null && children.length < 2) {
            Intent intent = new Intent(this, AddChildActivity_.class);
            startActivityForResult(intent, REQ_CODE_ADD_CHILD);
        } else {
            Toast.makeText(SelectChildActivity.this, getString(R.string.profile_can_not_add_child_hint_msg),
                    Toast.LENGTH_SHORT).show();
        }
    }
    @OnActivityResult(REQ_CODE_ADD_CHILD)
    public void onAddChildResult(int resultCode, Intent data) {
        // The list is refreshed only when the add screen reports RESULT_OK.
        if (resultCode == RESULT_OK) {
            refreshChildList();
        }
    }

    @OnActivityResult(REQ_CODE_CHILD_INFO)
    public void onEditChildResult(int resultCode, Intent data) {
        // Refreshes whatever the result, since the editor's result code is not checked here.
        refreshChildList();
    }

    /**
     * Reads the children again from the profile. mSelectedChildPosition is kept, so the check mark
     * stays on the same index even if the list has changed.
     */
    private void refreshChildList() {
        mChildren = UserInfoUtils.getProfileInfo().getChildren();
        mChildLvAdapter.setData(mChildren);
        mChildLvAdapter.notifyDataSetChanged();
    }
}
