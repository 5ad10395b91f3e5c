/*
 * Builds a bottom share sheet with four grid entries: three share targets handled through
 * UmengUtils and one copy-link entry. dialogShareInit must be called before show, because show
 * does nothing while the dialog field is null, and init itself does nothing when the activity is
 * null. Each share entry first asks the Umeng social service whether the matching client is
 * installed. If it is not, the entry shows a toast and leaves the sheet open; otherwise it shares
 * and closes the sheet.
 */
package com.dravevex.guardian.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.dravevex.guardian.R;
import com.dravevex.guardian.adapter.GridImgAdapter;
import com.dravevex.guardian.tools.UmengUtils;
import com.dravevex.guardian.view.MyGridView;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import java.util.ArrayList;
import java.util.List;

public class DialogShareTwoDimensionCode {

	/**
	 * Rebuilt on each dialogShareInit call, together with gridImgMode, which is reused as a
	 * scratch variable for each entry.
	 */
	private List<GridImgMode> mList = null;
	private Activity mActivity = null;
	private GridImgMode gridImgMode;
	private Dialog dialog = null;
	private UmengUtils shareUtils;
	
	
	

	public DialogShareTwoDimensionCode(Activity mActivity) {
		this.mActivity = mActivity;
	}

	public void dialogShareInit(final String strTitle, final String strContent, final String shareUrl, final String logo, final String schoolName,
			final String type) {
		if (mActivity != null) {
			// The controller is obtained once per init. The click handler uses it only to look up
			// SSO handlers for the install checks.
			final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
			this.dialog = new Dialog(mActivity, R.style.share_dialog_style);
			dialog.setContentView(R.layout.common_dialog_share_twocode);

			Window win = dialog.getWindow();
			win.setGravity(Gravity.BOTTOM);
			win.setWindowAnimations(R.style.dialogWindowAnim);

			win.setLayout(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			dialog.setCanceledOnTouchOutside(true);

			TextView txtcCancel = (TextView) dialog.findViewById(R.id.txtcCancel);
			MyGridView gridView = (MyGridView) dialog.findViewById(R.id.gridView);

			// A fresh UmengUtils is created and set up with configPlatforms followed by init.
			// Every share call from this sheet goes through this instance.
			shareUtils = new UmengUtils(mActivity);
			shareUtils.configPlatforms();
			shareUtils.init();

			txtcCancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			// The order of entries matters: the click handler maps grid positions 0 to 3 to these
			// four items, so reordering the list means changing the switch as well.
			mList = new ArrayList<GridImgMode>();
			gridImgMode = new GridImgMode();
			gridImgMode.setmImgId(R.mipmap.share_icon_wechat);
			gridImgMode.setStrTitle("微信好友");
			mList.add(gridImgMode);

			gridImgMode = new GridImgMode();
			gridImgMode.setmImgId(R.mipmap.share_icon_wechat_circle);
			gridImgMode.setStrTitle("朋友圈");
			mList.add(gridImgMode);

			gridImgMode = new GridImgMode();
			gridImgMode.setmImgId(R.mipmap.share_icon_qq);
			gridImgMode.setStrTitle("QQ好友");
			mList.add(gridImgMode);

			gridImgMode = new GridImgMode();
			gridImgMode.setmImgId(R.mipmap.share_icon_link);
			gridImgMode.setStrTitle("复制链接");
			mList.add(gridImgMode);

			GridImgAdapter gridImgAdapter = new GridImgAdapter(mActivity, mList);
			gridView.setAdapter(gridImgAdapter);

			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					switch (position) {
					case 0:
						// 10086: request code of the WeChat SSO handler
						if (!mController.getConfig().getSsoHandler(10086).isClientInstalled()) {
							Toast.makeText(mActivity, "您还没有安装微信", Toast.LENGTH_SHORT).show();
							// Returning early skips the dismiss at the end, so the sheet stays
							// open after the toast.
							return;
						}
						// 1 + position turns grid position 0 into share code 1, position 1 into 2
						// and position 2 into 3. The same call shape is repeated in each share
						// branch.
						shareUtils.share(1 + position, "", strTitle, strContent, shareUrl, logo, schoolName, type);
						break;
					case 1:
						// 10085: request code of the WeChat moments SSO handler
						if (!mController.getConfig().getSsoHandler(10085).isClientInstalled()) {
							Toast.makeText(mActivity, "您还没有安装微信", Toast.LENGTH_SHORT).show();
							return;
						}
						shareUtils.share(1 + position, "", strTitle, strContent, shareUrl, logo, schoolName, type);
						break;
					case 2:
						// 5658: request code of the QQ SSO handler
						if (!mController.getConfig().getSsoHandler(5658).isClientInstalled()) {
							Toast.makeText(mActivity, "您还没有安装QQ", Toast.LENGTH_SHORT).show();
							return;
						}
						shareUtils.share(1 + position, "", strTitle, strContent, shareUrl, logo, schoolName, type);
						break;
					case 3:

						// Puts the raw share URL on the clipboard through
						// android.content.ClipboardManager.setText and confirms with a toast. The
						// sheet then closes below.
						ClipboardManager cmb = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
						cmb.setText(shareUrl);
						Toast.makeText(mActivity, "已复制链接", Toast.LENGTH_SHORT).show();
						break;

					default:
						break;
					}
					// Reached after every branch that does not return early, including positions
					// outside 0 to 3, which fall through default.
					dialog.dismiss();

				}
			});
		}

	}

	public void show() {
		// Does nothing until dialogShareInit has built the dialog with a non-null activity.
		if (dialog != null) {
			dialog.show();
		}
	}

}
