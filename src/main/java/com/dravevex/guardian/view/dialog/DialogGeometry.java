/*
 * Builds and shows a centred, full-width dialog that draws the given circle items in a
 * GeometryCircleView set to polygon mode with touch disabled. The dialog closes when the view
 * fires its contain callback, when the lineAll container is tapped, or when the user touches
 * outside it.
 */
package com.dravevex.guardian.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.LinearLayout;

import com.dravevex.guardian.R;
import com.dravevex.guardian.view.geometry.GeometryCircleItem;
import com.dravevex.guardian.view.geometry.GeometryCircleView;

import java.util.ArrayList;

public class DialogGeometry {

	public static void dialogGeometryCircle(Activity activity, final ArrayList<GeometryCircleItem> mList,
			final ClickBackInterface clickBackInterface) {

		// A new Dialog is created on every call and no reference is kept, so only the listeners
		// wired below, outside touches or back can close it.
		final Dialog deleteDialog = new Dialog(activity, R.style.dialog_style);
		deleteDialog.setContentView(R.layout.common_dialog_geometrycircle);

		Window win = deleteDialog.getWindow();
		win.setGravity(Gravity.CENTER_VERTICAL);
		win.setWindowAnimations(R.style.UpdateTravelAnim);

		win.setLayout(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		deleteDialog.setCanceledOnTouchOutside(true);

		final GeometryCircleView geometryCircleView = (GeometryCircleView) deleteDialog.findViewById(R.id.geometryCircleView);
		final LinearLayout lineAll = (LinearLayout) deleteDialog.findViewById(R.id.lineAll);

		// runOnUiThread runs the block immediately when called on the UI thread, so the view is
		// configured and fed with items before show().
		activity.runOnUiThread(new Runnable() {
			public void run() {
				geometryCircleView.setbPolygon(true);
				geometryCircleView.setbTouch(false);
				geometryCircleView.initData(mList);
			}
		});

		// The view decides when to fire this callback; the dialog only reacts by dismissing
		// itself.
		geometryCircleView.setContainCircleListen(new GeometryCircleView.ContainBackInterface() {

			@Override
			public void callBackFunction() {
				deleteDialog.dismiss();
			}
		});

		lineAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteDialog.dismiss();
			}
		});

		deleteDialog.show();
	}

	public interface ClickBackInterface {
		public void callBackFunction(View view);
	}
}
