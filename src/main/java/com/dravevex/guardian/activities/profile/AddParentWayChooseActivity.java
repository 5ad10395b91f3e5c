/*
 * Lets a user choose how to invite a parent from a list: the first row sends an invitation through
 * WeChat, and the second row opens AddParentConfirmActivity_. init runs after the views are
 * injected; when the network check fails it shows a blank error page instead. That page's reload
 * button puts ll_content back into the container and repeats the same setup. On the WeChat path,
 * the activity first asks the server for an invitation through ReqUserInvitationSend, sending the
 * id of every child in the stored profile. It then passes the returned link string to shareByWx,
 * which builds the share title from the profile name and the children's names.
 */
package com.dravevex.guardian.activities.profile;

import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.dravevex.guardian.App;
import com.dravevex.guardian.R;
import com.dravevex.guardian.adapter.profile.AddParentWayChooseListAdapter;
import com.dravevex.guardian.base.BaseFragmentActivity;
import com.dravevex.guardian.bean.ProfileInfoBean;
import com.dravevex.guardian.constant.AppConstant;
import com.dravevex.guardian.request.ReqUserInvitationSend;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;
import com.dravevex.guardian.tools.CommonUtils;
import com.dravevex.guardian.tools.UserInfoUtils;
import com.dravevex.guardian.view.BlankPageView;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 邀请爸爸妈妈
 */
@Deprecated
@EActivity(R.layout.activity_add_parent_way_choose)
public class AddParentWayChooseActivity extends
		BaseFragmentActivity {

	private static final String TAG = AddParentWayChooseActivity.class.getSimpleName();
	
	@ViewById
	ListView lVi_profile_add_parent_way_choose_list;
	@ViewById
	RelativeLayout action_bar_customer;
	@ViewById
	RelativeLayout rl_add_parent_way_container;
	@ViewById
	LinearLayout ll_content;
	
	/**
	 * Filled from UserInfoUtils only when shareByWx runs, and read within that call for the
	 * inviter's name and the children's names.
	 */
	private ProfileInfoBean mProfileInfo;
	
	@AfterViews
	public void init(){
		// Checked before any view setup, so with no network the action bar and list stay unset
		// until the error page's reload runs them.
		if(!CommonUtils.isNetAvilible()){
			Toast.makeText(App.getCon(), R.string.msg_network_error, Toast.LENGTH_SHORT).show();
			showErrorPage();
		}else{
			initActionBar();
			initParentList();
		}
	}
	private void initActionBar() {
		setCustomActionbar(action_bar_customer);
		setCustomActionBarTitle(getString(R.string.add_parent_way_choose_ab_title));
	}
	
	private void initParentList() {
		lVi_profile_add_parent_way_choose_list.setAdapter(new AddParentWayChooseListAdapter(this));
		// Rows are dispatched by position alone: 0 is the WeChat invitation and 1 is the confirm
		// screen. Any other position does nothing, so reordering the adapter's rows must be
		// matched here.
		lVi_profile_add_parent_way_choose_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick( AdapterView<?> parent,
					View view, int position, long id) {
				switch(position){
				case 0:
					inviteByWeixin();
					break;
				case 1:
					AddParentConfirmActivity_.intent(AddParentWayChooseActivity.this).start();
					break;
				}
			}
		});
	}
	
	/**
	 * 微信邀请爸爸妈妈
	 */
	private void inviteByWeixin() {
		
		// The network is checked again at click time because it may have dropped since init; a
		// failure here replaces the list with the error page.
		if(!CommonUtils.isNetAvilible()){
			Toast.makeText(App.getCon(), R.string.msg_network_error, Toast.LENGTH_SHORT).show();
			showErrorPage();
		}else{
			ReqUserInvitationSend reqUserInvitationSend = new ReqUserInvitationSend();
			reqUserInvitationSend.setBy("sns");
			reqUserInvitationSend.setType("family");
			JSONArray childIds = new JSONArray();
			// Collects each child's id from the stored profile; with no children the array is
			// empty and is still sent as the target.
			for (int i = 0 ; i<UserInfoUtils.getProfileInfo().getChildren().length;i++ ){
				childIds.put(UserInfoUtils.getProfileInfo().getChildren()[i].get_id());
			}
			reqUserInvitationSend.setTargetId(childIds);
			reqUserInvitationSend.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
				
				@Override
				public void onStarted(BaseRequestWithVolley request) {
					showLoadingDialog();
				}
				
				@Override
				public void onEndedWithError(VolleyError error) {
					hideLoadingDialog();
				}
				
				@Override
				public void onCompleted(String response) {
					JSONObject resResult;
					try {
						resResult = new JSONObject(response);
						// On success the result field is taken as the link the share will point
						// at; otherwise the server's error message is shown.
						if (resResult.getBoolean("success")) {
							shareByWx(resResult.getString("result"));
						} else {
							Toast.makeText(
									App.getCon(),
									resResult.getJSONObject("error")
											.getString("message"),
									Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					// Placed after the try block so the dialog opened in onStarted is also closed
					// when the response is not valid JSON.
					hideLoadingDialog();
				}
			});
			
			reqUserInvitationSend.startRequest();
		}
	}
	
	/**
	 * 微信分享
	 */
	private void shareByWx(String url) {
		
		mProfileInfo = UserInfoUtils.getProfileInfo();
		StringBuilder paramsBuilder = new StringBuilder();
		for(int i = 0; i < mProfileInfo.getChildren().length; i++){
			paramsBuilder.append(mProfileInfo.getChildren()[i].getName()).append(",");
		}
		// Drops the trailing comma, and gives an empty string when there are no children.
		// Example: children "A" and "B" build "A,B," and give "A,B".
		String childrenName = paramsBuilder.length() > 0 ? paramsBuilder.toString().substring(0,paramsBuilder.toString().length()-1) : "";
		
		// The WeChat handler is added to the SDK before the installed-client check and postShare
		// below, both of which go through this service.
		final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
		UMWXHandler wxHandler = new UMWXHandler(this, AppConstant.WECHAT_APP_ID, AppConstant.WECHAT_APP_SECRET);
		wxHandler.addToSocialSDK();  
		
		// When the client is missing only a toast is shown, and no share content is set.
		if(!mController.getConfig().getSsoHandler(10086).isClientInstalled()){
			Toast.makeText(this, "您还没有安装微信", Toast.LENGTH_SHORT).show();
		}else{
			WeiXinShareContent weixinContent = new WeiXinShareContent();
			weixinContent.setShareContent("点击本内容完成接受操作，系统将建立关联。本邀请72小时内有效，逾期需重新发");
			weixinContent.setTitle( mProfileInfo.getName() + "邀请你成为" + childrenName + "的家长！");
			weixinContent.setTargetUrl(url);
			weixinContent.setShareImage(new UMImage(this, "http://static.example/files/share/app_logo.png"));
			mController.setShareMedia(weixinContent);
			// Both listener callbacks are empty, so the outcome of the share is not reported to
			// the user.
			mController.postShare(this, SHARE_MEDIA.WEIXIN, new SocializeListeners.SnsPostListener() {
				@Override
				public void onStart() {
				}

				@Override
				public void onComplete(SHARE_MEDIA platform, int eCode,
						SocializeEntity entity) {
				}
			});
		}
	}
	
	private void showErrorPage() {
		// The blank page is attached to rl_add_parent_way_container. onReload clears that
		// container, re-adds ll_content from its injected field, and then runs the same setup as
		// init without checking the network again.
		BlankPageView mBlankPageView = new BlankPageView(rl_add_parent_way_container, true, BlankPageView.BlankPageType.BlankPageTypeInvest);
		mBlankPageView.setOnReloadButtonListener(new BlankPageView.OnReloadListener() {

			@Override
			public void onReload() {
				rl_add_parent_way_container.removeAllViews();
				rl_add_parent_way_container.addView(ll_content);
				initActionBar();
				initParentList();
			}
		});
		mBlankPageView.show();
	}
}
