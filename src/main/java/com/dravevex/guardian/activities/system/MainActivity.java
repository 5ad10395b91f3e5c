package com.dravevex.guardian.activities.system;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.dravevex.guardian.R;
import com.dravevex.guardian.activities.auth.LoginActivity_;
import com.dravevex.guardian.activities.city.contest.ContestRegisterFromQrCodeActivity_;
import com.dravevex.guardian.activities.conversation.ChatActivity_;
import com.dravevex.guardian.base.BaseFragmentActivity;
import com.dravevex.guardian.bean.MessageBean;
import com.dravevex.guardian.bean.UserInfoBean;
import com.dravevex.guardian.constant.AppConstant;
import com.dravevex.guardian.database.DBContext;
import com.dravevex.guardian.fragments.CourseFragment;
import com.dravevex.guardian.fragments.CourseFragment_;
import com.dravevex.guardian.fragments.ProfileFragment_;
import com.dravevex.guardian.fragments.PromoteFragment_;
import com.dravevex.guardian.fragments.common.CommonFragmentTabHost;
import com.dravevex.guardian.fragments.message.MessageFragment_;
import com.dravevex.guardian.request.ReqRegionLocate;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;
import com.dravevex.guardian.tools.BadgeUtils;
import com.dravevex.guardian.tools.CommonUtils;
import com.dravevex.guardian.tools.SPUtils;
import com.dravevex.guardian.tools.UnreadSignManage;
import com.dravevex.guardian.tools.UnreadWatcher;
import com.dravevex.guardian.tools.UserInfoUtils;
import com.dravevex.guardian.tools.rong.RongCloudManager;
import com.dravevex.guardian.view.dialog.CommonDialog;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.manager.IUnReadMessageObserver;
import io.rong.imlib.model.Conversation;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringArrayRes;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_main)
public class MainActivity extends BaseFragmentActivity implements UnreadWatcher, IUnReadMessageObserver {
    private static final String TAG = MainActivity.class.getSimpleName();

    @ViewById(android.R.id.tabhost)
    CommonFragmentTabHost mTabHost;

    @StringArrayRes
    String[] tab_titles;
    @StringArrayRes
    String[] tab_ids;

    private TabWidget mTabWidget = null;
    //对应各fragment的下方图标
    private final int[] tabSelectors = {R.drawable.tab_bar_imv_course_selector, R.drawable.tab_bar_imv_circle_selector,
            R.drawable.tab_bar_imv_city_selector, R.drawable.tab_bar_imv_profile_selector};
    // Tab选项卡的View数组
    private View[] tabBtnList;
    //对应各fragment
    private final Class[] contentFragments = {PromoteFragment_.class, CourseFragment_.class,
            MessageFragment_.class, ProfileFragment_.class};
    // 连续点击两次退出应用
    private long clickTimeInterval = 0;

    private Activity mActivity;

    //新信息提示数
    TextView tvUnreadMsgNum;

    //启动入口
    @AfterViews
    void init() {
        UnreadSignManage.getInstance().add(this);
        mActivity = this;
        if (UserInfoUtils.isLogined()) {
            DBContext.getInstance().synchronousGroupList();
        }
        //广播接收器
        setReceiver(new LocalReceiver());
        registerReceiver(AppConstant.BROADCAST_TAB_RELOAD_ACTION);
        registerReceiver(AppConstant.BROADCAST_APP_FINISH_ACTION);
        registerReceiver(AppConstant.BROADCAST_ACTION_UNREAD_MESSAGE);
        registerReceiver(AppConstant.BROADCAST_ACTION_UPDATE_REPUTATION_TIPS);
        initView();

        //版本更新
        CommonUtils.checkVersionUpdate(this);
        //定位更新城市,城市有变则提示更换
        initCityInfo();
        //获取未读信息状态
        initUnreadData();

        //主界面索引赋值
        mTabHost.setCurrentTab(0);

        //启动通知栏获取消息
        getPushMessage();

        //处理外部链接跳转
        parseUri(getIntent());
        Log.d(TAG, "init in---->");
    }

    //解析扫描二维码跳转过来的链接
    private void parseUri(Intent intent) {
        Log.d(TAG, "parseUri in---->");
        //是否token过期
        boolean isTokenExpired = intent.getBooleanExtra("token_expired", false);
        if (isTokenExpired) {
            //重新登录
            LoginActivity_.intent(this).start();
        } else {
            Uri uri = intent.getData();
            //二维码报名
            if (uri != null) {
                String host = uri.getHost();
                String path = uri.getPath();
                if ("contest-app.example".equals(host) && "/contest/register".equals(path)) {
                    Intent intent1 = new Intent(this, ContestRegisterFromQrCodeActivity_.class);
                    intent1.setData(uri);
                    startActivity(intent1);
                } else if ("contest-app.example".equals(host) && "/contest/register/".equals(path)) {
                    Log.d(TAG, "---->contest-app.example/contest/register/");
                    Intent intent2 = new Intent(this, ContestRegisterFromQrCodeActivity_.class);
                    intent2.setData(uri);
                    startActivity(intent2);
                }
            }
        }
    }

    //初始化标签布局
    private void initView() {
        mInflater = LayoutInflater.from(this);
        //创建选项卡
        mTabHost.setup(this, getSupportFragmentManager(), R.id.tabContent);

        //循环为Tabhost添加Tab
        int count = contentFragments.length;
        tabBtnList = new View[count];
        for (int i = 0; i < count; i++) {
            // 为每一个Tab按钮设置图标、文字和内容
            Bundle bundle = new Bundle();
            bundle.putString("tabId", tab_ids[i]);
            // 新建选项卡
            tabBtnList[i] = getTabItemView(i);
            //设置指示器和标签
            TabHost.TabSpec tabSpec = mTabHost.newTabSpec(tab_titles[i]).setIndicator(tabBtnList[i]);
            mTabHost.addTab(tabSpec, contentFragments[i], bundle);
        }
        mTabWidget = mTabHost.getTabWidget();
        mTabWidget.setDividerDrawable(null);

        //Tabhost的点击选择事件
        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                switch (tabId) {
                    case "家校":
                        //家校刷新
                        reloadFragment(tab_ids[2]);
                        break;
                    case "首页":
                    case "上课":
                    case "我的":
                    default:
                        break;
                }
            }
        });

    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //根据返回值进行设置显示的页面
        int tabIndex = UserInfoUtils.getTabIndex();
        Log.d(TAG, "tabIndex == " + tabIndex);
        if (tabIndex > -1) {
            mTabHost.setCurrentTab(tabIndex);
        }
        UserInfoUtils.setTabIndex(-1);
    }

    //创建选项卡视图
    private View getTabItemView(int index) {
        View view = mInflater.inflate(R.layout.common_main_tab_item, null);
        //设置图标
        ImageView imgViewTabIcon = (ImageView) view.findViewById(R.id.imv_icon);
        imgViewTabIcon.setImageResource(tabSelectors[index]);
        //设置标题
        TextView textView = (TextView) view.findViewById(R.id.txt_title);
        textView.setText(tab_titles[index]);
        //新信息提示
        if (index == 2) {
            tvUnreadMsgNum = (TextView) view.findViewById(R.id.tv_unread_conversation_msg_count);
        }
        return view;
    }

    @Override
    public void onBackPressed() {
        exitApp();
    }

    //退出应用(再按一次退出)
    private void exitApp() {
        if (System.currentTimeMillis() - clickTimeInterval > 2000) {
            clickTimeInterval = System.currentTimeMillis();
        } else {
            this.finish();
            RongCloudManager.disconnect(true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    //通知更新提示
    private void updateUnreadAddressLable() {
        runOnUiThread(new Runnable() {
            public void run() {
                if (!UserInfoUtils.isLogined()) {
                    tvUnreadMsgNum.setVisibility(View.INVISIBLE);
                    return;
                }
                int count = RongCloudManager.getUnreadAddressCountTotal();
                if (count > 0) {
                    String badge = String.valueOf(count);
                    if (count > 99) {
                        badge = getString(R.string.no_read_message);
                    }
                    tvUnreadMsgNum.setVisibility(View.VISIBLE);
                    tvUnreadMsgNum.setText(badge);
                } else {
                    tvUnreadMsgNum.setVisibility(View.INVISIBLE);
                }
                //桌面图标角标提示
                BadgeUtils.setBadgeCount(mActivity, count);
            }
        });
    }

    //注册小红点
    @Override
    public void updateNotify() {
        UnreadSignManage ureadSignManage = UnreadSignManage.getInstance();
        if (ureadSignManage.isMainCourseSign()) {
            tabBtnList[1].findViewById(R.id.tv_unread_msg_num).setVisibility(View.VISIBLE);
        } else {
            tabBtnList[1].findViewById(R.id.tv_unread_msg_num).setVisibility(View.INVISIBLE);
        }
    }

    //新信息广播接受(notify事件)
    @Override
    public void onCountChanged(int count) {
        Log.d(TAG, "onCountChanged count = " + count);
        updateUnreadAddressLable();
    }

    /**
     * 定位成功时请求服务器，城市有变则提示切换
     */
    private void initCityInfo() {
        if ((Boolean) SPUtils.get("location_is_locate_success", false)) {
            //定位成功
            String code = SPUtils.getLocationAdCode();
            String name = SPUtils.getLocationDistrict();
            String longitude = SPUtils.getLongitude();
            String latitude = SPUtils.getLatitude();

            //重新定位更新城市信息
            ReqRegionLocate reqRegionLocate = new ReqRegionLocate();
            reqRegionLocate.setCode(code);
            reqRegionLocate.setName(name);
            reqRegionLocate.setLongitude(longitude);
            reqRegionLocate.setLatitude(latitude);
            reqRegionLocate.setOnRestListener(new OnReqRegionLocateListener());
            reqRegionLocate.startRequest();
        }
    }

    /**
     * 定位成功后请求服务器，获取区域城市信息，根据返回结果判断
     */
    private class OnReqRegionLocateListener implements BaseRequestWithVolley.OnRestListener {
        @Override
        public void onStarted(BaseRequestWithVolley request) {

        }

        @Override
        public void onCompleted(String response) {
            try {
                JSONObject resResult = new JSONObject(response);
                if (resResult.getBoolean("success")) {
                    Log.d(TAG, "ReqRegionCity response = " + response);
                    if (resResult.has("result")) {
                        //原数据
                        JSONObject curCityJson = SPUtils.getCityInfo();
                        if (!curCityJson.getString("name").equals(resResult.getJSONObject("result").getString("cityName"))) {
                            showCityChangeDialog(resResult);
                        }
                    }
                } else {
                    if (resResult.has("error") && resResult.getJSONObject("error").has("message")) {
                        Toast.makeText(MainActivity.this, resResult.getJSONObject("error").getString("message"), Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onEndedWithError(VolleyError error) {
            if (error.getMessage() != null) {
                Log.e(TAG, error.getMessage());
            }
        }
    }

    private void showCityChangeDialog(final JSONObject resResult) {
        final CommonDialog commonDialog = new CommonDialog(this);
        commonDialog.setTitle("提示");
        //设置信息
        try {
            commonDialog.setMessage("系统检测到您在" + resResult.getJSONObject("result").getString("cityName") + "，是否切换到" + resResult.getJSONObject("result").getString("cityName") + "？");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        commonDialog.setRightBtnLabel("现在切换");
        commonDialog.setRightBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    JSONObject cityInfo = new JSONObject();
                    cityInfo.put("city", resResult.getJSONObject("result").getString("city"));
                    cityInfo.put("name", resResult.getJSONObject("result").getString("cityName"));
                    cityInfo.put("province", resResult.getJSONObject("result").getString("province"));
                    SPUtils.saveCityInfo(cityInfo);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mTabHost.reloadTabFragment(tab_ids[0]);
                commonDialog.dismiss();
            }
        });
        commonDialog.setLeftBtnLabel("暂不");
        commonDialog.setLeftBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commonDialog.dismiss();
            }
        });
        commonDialog.show();
    }


    public void reloadFragment(String tabId) {
        mTabHost.reloadTabFragment(tabId);
    }


    /**
     * 广播接收
     */
    private class LocalReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (AppConstant.BROADCAST_TAB_RELOAD_ACTION.equals(intent.getAction())) {
                String[] tabIds = intent.getStringArrayExtra(AppConstant.BROADCAST_TAB_RELOAD_PARAM_KEY);
                if (tabIds != null && tabIds.length > 0) {
                    for (String tabId : tabIds) {
                        mTabHost.reloadTabFragment(tabId);
                    }
                }
            } else if (AppConstant.BROADCAST_APP_FINISH_ACTION.equals(intent.getAction())) {
                //广播接收登录或退出时关闭
                MainActivity.this.finish();
            } else if (AppConstant.BROADCAST_ACTION_UNREAD_MESSAGE.equals(intent.getAction())) {
                //注册新消息数量更新广播
                updateUnreadAddressLable();
            } else if (AppConstant.BROADCAST_ACTION_UPDATE_REPUTATION_TIPS.equals(intent.getAction())) {
                //口碑提交数更新广播
                Fragment fragment = mTabHost.getFragment(tab_ids[1]);
                if (fragment != null) {
                    ((CourseFragment) fragment).updateReputationTips();
                }
            }
        }
    }

    /**
     * 从融云通知启动时切换到消息页
     */
    private void getPushMessage() {
        Intent intent = getIntent();
        if (intent != null && intent.getData() != null && intent.getData().getScheme().equals("rong")) {
            String path = intent.getData().getPath();
            if ("/conversationlist".equals(path)) {
                mTabHost.setCurrentTab(2);
            }
        }
    }

    private Bitmap getAppIcon() {
        BitmapDrawable bitmapDrawable = ((BitmapDrawable) RongContext.getInstance().getApplicationInfo().loadIcon(RongContext.getInstance().getPackageManager()));
        return bitmapDrawable.getBitmap();
    }

    /**
     * 根据运行的系统版本返回对应的图标
     */
    private int getNotificationIcon() {
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.mipmap.notification_small_icon : R.mipmap.app_logo;
    }

    /**
     * 覆盖onNewIntent方法，使用来自于Intent中的消息来更新现有的实例
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d(TAG, "onNewIntent in---->");
        //每次启动调用.判断是否扫描过来的
        parseUri(intent);

        //收到推送的消息
        MessageBean message = intent.getParcelableExtra("message");
        if (intent != null && message != null) {
            if (message.getTargetId() != null) {
                moveToChatPage(message);
            }
        } else {
            //刷新首页
            mTabHost.reloadTabFragment(tab_ids[0]);
        }
    }

    private void moveToChatPage(MessageBean message) {
        mTabHost.setCurrentTab(2);
        Intent intent = new Intent(this, ChatActivity_.class);
        intent.putExtra("message", message);
        intent.putExtra("start", "push");
        startActivity(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        //融云连接
        initRongCloud();
    }

    private void initRongCloud() {
        RongCloudManager.connect(null);
        //注册信息监听
        Conversation.ConversationType[] conversationTypes = {Conversation.ConversationType.PRIVATE};
        RongIM.getInstance().addUnReadMessageCountChangedObserver(this, conversationTypes);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d("RongCloudManager", "MainActivity ----> onStop");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        UnreadSignManage.getInstance().remove(this);
        Log.d("RongCloudManager", "MainActivity ----> onDestroy");
        RongCloudManager.disconnect(true);
    }

    /**
     * 获取未读数量状态数据
     */
    private void initUnreadData() {
        if (UserInfoUtils.isLogined()) {
            UserInfoBean userInfo = UserInfoUtils.getUserInfo();
            UnreadSignManage unreadSignManage = UnreadSignManage.getInstance();
            unreadSignManage.loadUnreadListData(userInfo.get_id());
        }
    }


}
