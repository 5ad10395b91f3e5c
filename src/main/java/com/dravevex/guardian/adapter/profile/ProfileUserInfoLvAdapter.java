/*
 * Shows a single header row for a profile screen. The row is built from a user JSONObject and a
 * ProfileInfoBean, which setData supplies together with a logged-in flag. When logged in, the row
 * shows the JSON "name", the "mobile" value or a login-type label chosen through SPUtils, and an
 * avatar loaded from BASE_URL plus the bean's avatar path. When not logged in, it shows fixed
 * sign-in prompt texts and the default avatar. setData must run before a logged-in row is drawn,
 * because getView reads mData without a null check, and setData does not refresh the list itself.
 */
package com.dravevex.guardian.adapter.profile;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dravevex.guardian.R;
import com.dravevex.guardian.bean.ProfileInfoBean;
import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.request.ReqUserOriginSignUp;
import com.dravevex.guardian.tools.ImageUtils;
import com.dravevex.guardian.tools.SPUtils;
import com.dravevex.guardian.tools.ValidateUtils;
import com.dravevex.guardian.view.RoundImageView;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileUserInfoLvAdapter extends BaseAdapter {

	private Context mContext;
	private JSONObject mData;
	private ProfileInfoBean profileInfo;
	/**
	 * Starts as false, so before setData is called the row shows the signed-out prompt.
	 */
	private Boolean isLogined=false;
	
	private static final String TAG = ProfileUserInfoLvAdapter.class
			.getSimpleName();

	public ProfileUserInfoLvAdapter(Context context) {
		mContext = context;
	}
	public void setData (JSONObject data ,ProfileInfoBean pro,Boolean isLogined) {
		mData=data;
		profileInfo=pro;
		this.isLogined = isLogined;
		Log.d(TAG, "mData ===== " + mData);
	}
	@Override
	public int getCount() {
			// The list always has exactly one row, whatever the data holds.
			return 1;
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
	public int getViewTypeCount() {
		// getItemViewType returns 0 for every position, so only the case 0 branches in getView
		// ever run, even though two view types are declared.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		PersonalCenterParentAndChildrenListItemHolder1 holder = null;
		// Both branches inflate the same layout and holder type, so a view recycled across a login
		// change still casts to the right holder.
		if(isLogined){
			if (convertView != null) {
				switch (type) {
				case 0:
					holder = (PersonalCenterParentAndChildrenListItemHolder1) convertView
							.getTag();
					break;
				default:
					break;
				}
			}

			if (convertView == null) {
				switch (type) {
				case 0:
					convertView = LayoutInflater
							.from(mContext)
							.inflate(
									R.layout.fragment_profile_parent_and_children_list_item1,
									null);
					holder = new PersonalCenterParentAndChildrenListItemHolder1();
					holder.imgViewParentPhoto = (RoundImageView) convertView
							.findViewById(R.id.imgView_profile_parent);
					holder.txtParentName = (TextView) convertView
							.findViewById(R.id.txt_profile_parent_name);
					holder.txtPhoneNumber = (TextView) convertView
							.findViewById(R.id.txt_profile_parent_phone_number);
					convertView.setTag(holder);
					break;
				default:
					break;
				}
			}
			switch (type) {
			case 0:
				try {
					holder.txtParentName.setText(mData.getString("name"));

					// without a mobile number, show the third-party login type instead
					if (ValidateUtils
							.isStrNotEmpty(mData.getString("mobile")))
						holder.txtPhoneNumber.setText(mData
								.getString("mobile"));
					else {
						// If the stored login type matches none of the three constants, the phone
						// text is left unchanged. On a reused view, that is the text it last
						// showed.
						if (ReqUserOriginSignUp.ORIGINTYPE_QQ.equals(SPUtils.getOriginLoginType()))
							holder.txtPhoneNumber.setText("QQ登录");
						else if (ReqUserOriginSignUp.ORIGINTYPE_WEIXIN.equals(SPUtils
								.getOriginLoginType()))
							holder.txtPhoneNumber.setText("微信登录");
					else if (ReqUserOriginSignUp.ORIGINTYPE_WEIBO.equals(SPUtils.getOriginLoginType()))
							holder.txtPhoneNumber.setText("新浪微博登录");
					}

					// The avatar URL is BASE_URL with the bean's avatar path appended, so a path
					// "/a.png" loads BASE_URL + "/a.png", and the default adult avatar resource is
					// passed to the loader. A null bean shows only the default avatar.
					if (profileInfo != null
							&& !"".equals(profileInfo)) {
						ImageUtils								
								.showNetworkImageByCustomerCache(
										holder.imgViewParentPhoto,
										R.mipmap.default_adult_avatar,
										ApiConstant.BASE_URL + profileInfo.getAvatar(),
										null);
					} else {
						holder.imgViewParentPhoto
								.setImageResource(R.mipmap.default_adult_avatar);
					}
				} catch (JSONException e) {
					// A missing "name" or "mobile" key ends the binding early. Text already set
					// stays, and the avatar is not updated.
					e.printStackTrace();
				}

				break;
			default:
				break;
			}
		}else {
			if (convertView == null) {
				switch (type) {
				case 0:
					convertView = LayoutInflater
							.from(mContext)
							.inflate(
									R.layout.fragment_profile_parent_and_children_list_item1,
									null);
					holder = new PersonalCenterParentAndChildrenListItemHolder1();
					holder.imgViewParentPhoto = (RoundImageView) convertView
							.findViewById(R.id.imgView_profile_parent);
					holder.txtParentName = (TextView) convertView
							.findViewById(R.id.txt_profile_parent_name);
					holder.txtPhoneNumber = (TextView) convertView
							.findViewById(R.id.txt_profile_parent_phone_number);
					convertView.setTag(holder);
					break;
				default:
					break;
				}
			} else {
				switch (type) {
				case 0:
					holder = (PersonalCenterParentAndChildrenListItemHolder1) convertView
							.getTag();
					break;
				default:
					break;
				}
			}

			// Signed-out texts: a login/register title and a line saying that logging in brings
			// more privileges.
			holder.txtParentName.setText("登录/注册");
			holder.txtPhoneNumber.setText("登录后可享受更多特权");
			holder.imgViewParentPhoto
					.setImageResource(R.mipmap.default_adult_avatar);
		}	

		return convertView;
	}

	
	private static class PersonalCenterParentAndChildrenListItemHolder1 {
		RoundImageView imgViewParentPhoto;
		TextView txtParentName;
		TextView txtPhoneNumber;
	}
}
