/*
 * Gives tab fragments a shared inflater, a loading dialog and a reload hook that does nothing by
 * default. The dialog is created on the first showLoadingDialog and reused afterwards.
 * hideLoadingDialog does nothing if the dialog was never created or is already hidden.
 * onDestroyView hides the dialog so it does not stay up after the fragment's view is gone.
 */
package com.dravevex.guardian.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;

import com.dravevex.guardian.R;
import com.dravevex.guardian.view.dialog.CustomProgressDialog;

/**
 * Base of the tab fragments: reload() is what the tab host calls when a tab is to be refreshed.
 */
public class BaseFragment extends Fragment {

    protected LayoutInflater mInflater;

    private CustomProgressDialog mLoadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mInflater = LayoutInflater.from(getActivity());
    }

    /**
     * This is empty here; a subclass overrides it to refresh its own content when its tab is
     * reloaded.
     */
    public void reload() {
    }

    public void showLoadingDialog() {
        // A fragment with no host activity, or whose activity is finishing, has no window to show
        // the dialog in, so the call does nothing.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if (mLoadingDialog == null) {
            mLoadingDialog = new CustomProgressDialog(getActivity(), getString(R.string.common_loading_txt));
        }
        // Repeated calls while the dialog is showing do not show it again.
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

    @Override
    public void onDestroyView() {
        hideLoadingDialog();
        super.onDestroyView();
    }
}
