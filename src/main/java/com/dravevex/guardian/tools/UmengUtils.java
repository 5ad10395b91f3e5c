/*
 * Shares an item to WeChat, WeChat Moments, QQ or QZone through the Umeng social SDK. A caller
 * builds UmengUtils with an Activity and calls init to register the QQ, QZone and two WeChat
 * handlers with the SDK. It then calls share with a numeric target, which hands off to
 * setShareContent; that method fills the matching content object, stores it on the shared
 * mController and posts it. Image links are BASE_URL plus a relative logo path, the logo itself
 * when it is already a network URL in some branches, or a fixed default logo when logo is empty.
 */
package com.dravevex.guardian.tools;

import android.app.Activity;
import android.webkit.URLUtil;

import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.constant.AppConstant;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

/**
 * Description：友盟分享
 * 
 */
public class UmengUtils {
	public final static String DESCRIPTOR = "com.umeng.share";
	private Activity mActivity = null;
	/**
	 * One controller per instance carries each content object from setShareMedia into the
	 * postShare call that follows it in setShareContent.
	 */
	private final UMSocialService mController = UMServiceFactory.getUMSocialService(DESCRIPTOR);
	@SuppressWarnings("unused")
	private SHARE_MEDIA mPlatform = SHARE_MEDIA.SINA;
	
	/**
	 * The activity is used to build every handler and every UMImage; a null one makes
	 * configPlatforms register nothing.
	 */
	public UmengUtils(Activity activity) {
		mActivity = activity;
	}
	
	public void init() {
		configPlatforms();
	}
	
	public void configPlatforms() {
	    // Without an activity the handlers cannot be built, so registration is skipped entirely
	    // rather than failing.
	    if (mActivity != null) {
	    	addQQQZonePlatform();
	    	addWXPlatform();
	    }
	}
	
	/**
	* @Description: 添加QQ平台支持
	*/
	private void addQQQZonePlatform() {
	    String appId = AppConstant.QQ_APP_ID;
	    String appKey = AppConstant.QQ_APP_KEY;  
	    // QQ and QZone handlers use the same app id and key; only the QQ handler gets a target URL
	    // here, and each share also sets a target URL on its content.
	    UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(mActivity, appId, appKey);  
	    qqSsoHandler.setTargetUrl("http://www.umeng.com/social");  
	    qqSsoHandler.addToSocialSDK(); 
	    // 添加QZone平台
		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(mActivity, appId, appKey);  
		qZoneSsoHandler.addToSocialSDK();   
	}
	
	/**
	* @Description: 添加微信平台分享
	*/
	private void addWXPlatform() {
		String appId = AppConstant.WECHAT_APP_ID;
	    String appSecret = AppConstant.WECHAT_APP_SECRET;
	    // 添加微信平台
	    UMWXHandler wxHandler = new UMWXHandler(mActivity, appId, appSecret);
	    wxHandler.addToSocialSDK();
	    // 支持微信朋友圈
	    UMWXHandler wxCircleHandler = new UMWXHandler(mActivity, appId, appSecret);
	    wxCircleHandler.setToCircle(true);
	    wxCircleHandler.addToSocialSDK();
	}
	
	/**
	 * item picks the target: 1 WeChat, 2 Moments, 3 QQ, 4 QZone; any other value does nothing. Any
	 * exception while building content, such as a substring out of range, is printed and swallowed
	 * here, so the caller gets no signal and nothing is posted.
	 */
	public void share(int item, String imgPath, String strTitle, String strContent, String shareUrl, String logo, String schoolName, String type) {
		try {
			setShareContent(item, imgPath, strTitle, strContent, shareUrl, logo, schoolName, type);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setShareContent(int item, String imgPath, String strTitle, String strContent,
		String shareUrl, String logo, String schoolName, String type) {
		switch (item) {
			case 1:
				WeiXinShareContent weixinContent = new WeiXinShareContent();
				// A non-empty logo selects a layout by type; an empty logo falls back to the
				// caller's title and content with the default logo.
				if (!ValidateUtils.isEmpty(logo)) {
					if ("activity".equals(type)) {
						weixinContent.setShareContent(strContent);
						weixinContent.setTitle(strTitle);
						weixinContent.setTargetUrl(shareUrl);
						weixinContent.setShareImage(new UMImage(mActivity, ApiConstant.BASE_URL+logo));
					} else if ("course".equals(type)) {
						weixinContent.setShareContent(strContent);
						weixinContent.setTitle(strTitle);
						weixinContent.setTargetUrl(shareUrl);
						weixinContent.setShareImage(new UMImage(mActivity, ApiConstant.BASE_URL+logo));
					} else if ("contest".equals(type)) {
						weixinContent.setShareContent(strContent); 
						weixinContent.setTitle(strTitle);
						weixinContent.setTargetUrl(shareUrl);
						// Contest logos may already be full URLs, so BASE_URL is prepended only to
						// relative paths.
						if (URLUtil.isNetworkUrl(logo)) {
							weixinContent.setShareImage(new UMImage(mActivity, logo));
						} else {
							weixinContent.setShareImage(new UMImage(mActivity, ApiConstant.BASE_URL+logo));
						}
					} else if (strContent.contains("最新精品课程上线啦")) {
						weixinContent.setShareContent(strContent.substring(schoolName.length(), strContent.length()));
						weixinContent.setTitle(schoolName);
						weixinContent.setTargetUrl(shareUrl);
						weixinContent.setShareImage(new UMImage(mActivity, ApiConstant.BASE_URL+logo));
					} else {
						// strTitle is read as schoolName followed by four more characters; with
						// schoolName "ABC" (3) and a 12-character strTitle, characters 7 to 11 are
						// kept and prefixed with 快. A title shorter than schoolName.length()+4
						// throws, and share catches it.
						weixinContent.setShareContent("快" + strTitle.substring(schoolName.length() + 4, strTitle.length()));
						weixinContent.setTitle(schoolName);
						weixinContent.setTargetUrl(shareUrl);
						weixinContent.setShareImage(new UMImage(mActivity, ApiConstant.BASE_URL+logo));
					}
				} else {
					weixinContent.setShareContent(strContent);
					weixinContent.setTitle(strTitle);
					weixinContent.setTargetUrl(shareUrl);
					weixinContent.setShareImage(new UMImage(mActivity, "http://v1.mobile.share-host.example/files/share/app_guardian_logo.png"));
				}
				// The content is stored on the shared controller and then posted to WeChat; both
				// listener callbacks are empty, so the outcome is not handled here.
				mController.setShareMedia(weixinContent);
				mController.postShare(mActivity, SHARE_MEDIA.WEIXIN, new SocializeListeners.SnsPostListener() {
					@Override
					public void onStart() {						
					}

					@Override
					public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {						
					}
				});
				break;
			case 2:
				CircleShareContent circleMedia = new CircleShareContent();
				if (!ValidateUtils.isEmpty(logo)) {
					if ("activity".equals(type)) {
						circleMedia.setShareContent(strContent);
						circleMedia.setTitle(strTitle);
						circleMedia.setShareImage(new UMImage(mActivity, ApiConstant.BASE_URL+logo));
					} else if ("course".equals(type)) {
						circleMedia.setShareContent(strContent);
						circleMedia.setTitle(strTitle);
						circleMedia.setShareImage(new UMImage(mActivity, ApiConstant.BASE_URL+logo));
					} else if ("contest".equals(type)) {
						circleMedia.setShareContent(strContent);
						circleMedia.setTitle(strTitle);
						if (URLUtil.isNetworkUrl(logo)) {
							circleMedia.setShareImage(new UMImage(mActivity, logo));
						} else {
							circleMedia.setShareImage(new UMImage(mActivity, ApiConstant.BASE_URL+logo));
						}
					} else if (strTitle.contains("怎么样，来看")) {
						circleMedia.setShareContent(strContent);
						circleMedia.setTitle(strTitle);
						circleMedia.setShareImage(new UMImage(mActivity, ApiConstant.BASE_URL+logo));
					} else {
						circleMedia.setShareContent(strContent);
						circleMedia.setTitle(strContent);
						circleMedia.setShareImage(new UMImage(mActivity, ApiConstant.BASE_URL+logo));
					}
				} else {
					circleMedia.setShareContent(strContent);
					circleMedia.setTitle(strTitle);
					circleMedia.setShareImage(new UMImage(mActivity, "http://v1.mobile.share-host.example/files/share/app_guardian_logo.png"));
				}
				// The Moments target URL is set once after the branches, so it covers every
				// layout, including the default-logo one.
				circleMedia.setTargetUrl(shareUrl);
				mController.setShareMedia(circleMedia);
				mController.postShare(mActivity, SHARE_MEDIA.WEIXIN_CIRCLE, new SocializeListeners.SnsPostListener() {
					@Override
					public void onStart() {						
					}

					@Override
					public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {						
					}
				});
				break;
			case 3:
				QQShareContent qqShareContent = new QQShareContent();
				qqShareContent.setShareContent(strContent);
				qqShareContent.setTitle(strTitle);
				// For QQ, title and content are always the caller's and type only chooses the
				// image; a non-empty logo with a type other than activity, course or contest
				// leaves no image set.
				if (!ValidateUtils.isEmpty(logo)) {
					if ("activity".equals(type)) {
						qqShareContent.setShareImage(new UMImage(mActivity, ApiConstant.BASE_URL+logo));
					} else if ("course".equals(type)) {
						qqShareContent.setShareImage(new UMImage(mActivity, ApiConstant.BASE_URL+logo));
					} else if ("contest".equals(type)) {
						if (URLUtil.isNetworkUrl(logo)) {
							qqShareContent.setShareImage(new UMImage(mActivity, logo));
						} else {
							qqShareContent.setShareImage(new UMImage(mActivity, ApiConstant.BASE_URL+logo));
						}
					}
				} else {
					qqShareContent.setShareImage(new UMImage(mActivity, "http://v1.mobile.share-host.example/files/share/app_guardian_logo.png"));
				}
				qqShareContent.setTargetUrl(shareUrl);
				mController.setShareMedia(qqShareContent);
				mController.postShare(mActivity, SHARE_MEDIA.QQ, new SocializeListeners.SnsPostListener() {
					@Override
					public void onStart() {						
					}

					@Override
					public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {						
					}
				});
				break;
			case 4:
				QZoneShareContent qzone = new QZoneShareContent();
				qzone.setTitle(strTitle);
				qzone.setShareContent(strContent);
				qzone.setTargetUrl(shareUrl);
				// QZone ignores type: a non-empty logo is used directly if it is a network URL,
				// otherwise appended to BASE_URL.
				if (!ValidateUtils.isEmpty(logo)) {
					if (URLUtil.isNetworkUrl(logo)) {
						qzone.setShareImage(new UMImage(mActivity, logo));
					} else {
						qzone.setShareImage(new UMImage(mActivity, ApiConstant.BASE_URL+logo));
					}
				} else {
					qzone.setShareImage(new UMImage(mActivity, "http://v1.mobile.share-host.example/files/share/app_guardian_logo.png"));
				}
				mController.setShareMedia(qzone);
				mController.postShare(mActivity, SHARE_MEDIA.QZONE, new SocializeListeners.SnsPostListener() {
					@Override
					public void onStart() {						
					}

					@Override
					public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {						
					}
				});
				break;	
			// Unknown item values build and post nothing.
			default:
				break;
		}
	}
}
