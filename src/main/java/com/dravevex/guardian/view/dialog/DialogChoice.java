/*
 * Shows a bottom action sheet that lists strings, with an optional title and a cancel label.
 * getSelectDialog builds the sheet with the shared dialog style and keeps it in the static
 * dialogChoice field. It routes clicks by view id: a list row passes that row's string to the
 * caller and dismisses the sheet, while cancel only dismisses it. Because the field is overwritten
 * on every call, the callback dismisses the most recently created dialog.
 */
package com.dravevex.guardian.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravevex.guardian.R;
import com.dravevex.guardian.adapter.common.dialog.SingleTextAdapt;
import com.dravevex.guardian.tools.CommonUtils;
import com.dravevex.guardian.tools.ValidateUtils;

import java.util.List;

public class DialogChoice extends Dialog {

	/**
	 * The field is static so the anonymous callback, which is created as a constructor argument,
	 * can reach the dialog it belongs to. It holds only the latest instance.
	 */
	private static DialogChoice dialogChoice;

	private Context mContext;
	private ClickBackInterface mClickBackInterface;
	private ListView listView;

	private List<String> stringContentList;
	private SingleTextAdapt singleTextAdapt;
	private String strTitle = "";
	private TextView txtTitle,txtcCancel;

	/**
	 * This constructor leaves the list and the callback null and the title as an empty string.
	 */
	public DialogChoice(Context context) {
		super(context);
		this.mContext = context;

	}

	public DialogChoice(Context context, int themeResId, String title, List<String> stringList, ClickBackInterface clickBackInterface) {
		super(context, themeResId);
		this.mContext = context;
		stringContentList = stringList;
		this.mClickBackInterface = clickBackInterface;
		this.strTitle = title;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_dialog_choice);
		setCanceledOnTouchOutside(true);

		Window win = getWindow();
		win.setGravity(Gravity.BOTTOM);
		win.setWindowAnimations(R.style.ActionSheetDialogAnimation);

		win.setLayout(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		setCanceledOnTouchOutside(true);

		txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtcCancel = (TextView) findViewById(R.id.txtcCancel);
		listView = (ListView) findViewById(R.id.list);

		// An empty title hides the header, and the dialog then starts directly with the list.
		if(ValidateUtils.isStrNotEmpty(strTitle)){
			txtTitle.setText(strTitle);
		}else{
			txtTitle.setVisibility(View.GONE);
		}
		txtcCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Cancel reports position 0 together with the cancel view. Receivers must tell it
				// apart from a tap on row 0 by the view id, not by the position.
				mClickBackInterface.callBackFunction(txtcCancel, 0);
			}
		});

		
		
		if(strTitle==null){
			txtTitle.setVisibility(View.GONE);
		}
		
		// The adapter and the row listener are installed only when CommonUtils.listEmpty returns
		// true for the list. Otherwise the ListView has no adapter and rows cannot be tapped.
		if (CommonUtils.listEmpty(stringContentList)) {
			singleTextAdapt = new SingleTextAdapt(mContext, stringContentList);
			listView.setAdapter(singleTextAdapt);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					mClickBackInterface.callBackFunction(listView, position);
				}

			});

		}

	}

	public static void getSelectDialog(Activity mActivity, final List<String> list, String title, final CallBackInterfaceForResult callBackInterfaceForResult) {
		dialogChoice = new DialogChoice(mActivity, R.style.dialog_style, title, list, new ClickBackInterface() {

			@Override
			public void callBackFunction(View view, int position) {
				// Switching on the view id lets one callback serve both the list and the cancel
				// label. The position indexes the same list that was handed to the adapter, so
				// tapping the third row returns list.get(2).
				switch (view.getId()) {
				case R.id.list:
					callBackInterfaceForResult.callBackFunction(list.get(position));
					dialogChoice.dismiss();
					break;
				case R.id.txtcCancel:
					dialogChoice.dismiss();
					break;
				default:
					break;
				}
			}
		});
		dialogChoice.show();
	}

	public interface ClickBackInterface {
		public void callBackFunction(View view, int position);
	}

	public interface CallBackInterfaceForResult {
		public void callBackFunction(String value);
	}
}
