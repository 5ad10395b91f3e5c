/*
 * Gives the screens that extend it shared helpers: a custom action bar found by view ids, one
 * loading dialog created on first use, error and no-data pages placed in a container, and local
 * broadcasts. The action bar helpers do nothing until setCustomActionbar has stored a root view.
 * Receiving broadcasts through registerReceiver(String) needs setReceiver first.
 * unregisterReceiver undoes only registrations of that stored receiver. onDestroy hides the dialog
 * so it is not left attached to a finished screen.
 */
package com.dravevex.guardian.base;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravevex.guardian.R;
import com.dravevex.guardian.constant.AppConstant;
import com.dravevex.guardian.view.BlankPageView;
import com.dravevex.guardian.view.dialog.CustomProgressDialog;

/**
 * Base of the app's screens: the custom action bar, the loading dialog, the blank pages and the
 * local broadcasts.
 */
public class BaseFragmentActivity extends FragmentActivity {

    /**
     * This is set in onCreate, so subclasses can use it only from onCreate onward, after calling
     * super.
     */
    protected LayoutInflater mInflater;

    private View mActionBar;
    private CustomProgressDialog mLoadingDialog;
    private BroadcastReceiver mReceiver;
    /**
     * This tracks whether mReceiver has been registered. unregisterReceiver uses it to skip a
     * receiver that was never registered, and a second call finds it false and does nothing.
     */
    private boolean mReceiverRegistered;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mInflater = LayoutInflater.from(this);
    }

    /**
     * The screen's action bar: its back button finishes the screen until another listener is set.
     */
    public void setCustomActionbar(View abRoot) {
        mActionBar = abRoot;
        setActionBarBackButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void setCustomActionBarTitle(String title) {
        // When no action bar root has been stored, the title change is silently ignored.
        if (mActionBar != null) {
            ((TextView) mActionBar.findViewById(R.id.txt_common_ab_title)).setText(title);
        }
    }

    public void setActionBarBackButtonListener(View.OnClickListener listener) {
        if (mActionBar != null) {
            mActionBar.findViewById(R.id.ll_common_ab_back_btn).setOnClickListener(listener);
        }
    }

    public void showLoadingDialog() {
        showLoadingDialog(getString(R.string.common_loading_txt));
    }

    /**
     * msg is used only when the dialog is first created. A later call with different text shows
     * the existing dialog with its original message.
     */
    public void showLoadingDialog(String msg) {
        // A finishing activity can no longer show a window, so the dialog is not created or shown.
        if (isFinishing()) {
            return;
        }
        if (mLoadingDialog == null) {
            mLoadingDialog = new CustomProgressDialog(this, msg);
        }
        if (!mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
        }
    }

    public void hideLoadingDialog() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    public void showProgressBar(boolean show) {
        if (show) {
            showLoadingDialog();
        } else {
            hideLoadingDialog();
        }
    }

    public void cancelProgress() {
        hideLoadingDialog();
    }

    /**
     * Puts the network error page in place of the content; reload puts the content back first.
     */
    public void showErrorPage(final LinearLayout container, final View content,
                              final BlankPageView.OnReloadListener listener) {
        BlankPageView blankPageView = new BlankPageView(container, true, null);
        blankPageView.setOnReloadButtonListener(new BlankPageView.OnReloadListener() {
            @Override
            public void onReload() {
                // The reload handler clears the container, which removes the error page, and puts
                // the original content back before calling the caller's listener. The listener
                // therefore reloads into a visible content view. It must not be null, or the tap
                // on reload throws.
                container.removeAllViews();
                container.addView(content);
                listener.onReload();
            }
        });
        blankPageView.show();
    }

    public void showNoDataPage(LinearLayout container) {
        // The no-data page gets no reload handler, so nothing brings the original content back
        // here.
        new BlankPageView(container, false, BlankPageView.BlankPageType.BlankPageTypeNoData).show();
    }

    public void sendLocalBroadcast(String action) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(action));
    }

    /**
     * Asks MainActivity to reload the tabs with these ids.
     */
    public void sendTabReloadBroadcast(String[] tabIds) {
        Intent intent = new Intent(AppConstant.BROADCAST_TAB_RELOAD_ACTION);
        // The ids travel as one String array extra under the tab-reload key. The single-id
        // overload below wraps its id into a one-element array.
        intent.putExtra(AppConstant.BROADCAST_TAB_RELOAD_PARAM_KEY, tabIds);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    public void sendTabReloadBroadcast(String tabId) {
        sendTabReloadBroadcast(new String[]{tabId});
    }

    /**
     * The receiver that registerReceiver(String) registers for each action.
     */
    public void setReceiver(BroadcastReceiver receiver) {
        mReceiver = receiver;
    }

    public void registerReceiver(String action) {
        if (mReceiver != null) {
            // Each call registers the same receiver for one more action. Without setReceiver
            // first, nothing is registered and the flag stays false.
            LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, new IntentFilter(action));
            mReceiverRegistered = true;
        }
    }

    /**
     * Registers RECEIVER locally for ACTION; unregisterReceiver() does not drop it.
     */
    public void registerReceiver(String action, BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter(action));
    }

    public void unregisterReceiver() {
        if (mReceiver != null && mReceiverRegistered) {
            // LocalBroadcastManager drops every filter of the receiver at once, so all actions
            // registered through registerReceiver(String) stop arriving here.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
            mReceiverRegistered = false;
        }
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before the activity's window goes away.
        hideLoadingDialog();
        super.onDestroy();
    }
}
