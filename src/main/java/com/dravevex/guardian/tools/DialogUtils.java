package com.dravevex.guardian.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Plain alert dialogs.
 */
public class DialogUtils {

    public interface OnAlertOperationCallbackListener {
        void onConfirm(DialogInterface dialog, int which);

        void onCancel(DialogInterface dialog, int which);
    }

    /**
     * A notice with a single button that closes it.
     */
    public static void showOneButtonCommonAlertDialog(Activity activity, String title, String message, String button) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(button, null)
                .show();
    }

    /**
     * A question with "确定" and "取消"; the listener hears which was pressed.
     */
    public static void showAlertDialog(Activity activity, String message, final OnAlertOperationCallbackListener listener) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onConfirm(dialog, which);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onCancel(dialog, which);
                    }
                })
                .show();
    }
}
