/*
 * Fills a caller-supplied container with a placeholder layout. The layout either reports a load
 * error with a reload button, or shows an empty-state image and message chosen by a page type. The
 * constructor only stores the container, the error flag and the type; nothing is drawn until
 * show() runs, which rebuilds the container's children on every call. A reload listener may be
 * registered before or after show(), because the button's click handler reads the stored listener
 * only when it is pressed.
 */
package com.dravevex.guardian.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravevex.guardian.App;
import com.dravevex.guardian.R;

/**
 * <br>类描述:空View
 */
public class BlankPageView {
    private static final String TAG = BlankPageView.class.getSimpleName();

    /**
     * Container owned by the caller; show() discards all of its existing children before inflating
     * the placeholder into it.
     */
    private ViewGroup mPageRoot;
    private ImageView mIvBlankImv;
    private TextView mTvTitle;
    private TextView mTvSubTitle;
    private Button mBtnReload;

    /**
     * When true, show() takes the error branch and ignores mBlankPageType entirely.
     */
    private boolean mHasError;
    private BlankPageType mBlankPageType;

    private OnReloadListener mOnReloadListener;

    public ViewGroup getmPageRoot() {
        return mPageRoot;
    }

    public BlankPageView(ViewGroup rootView, boolean hasError, BlankPageType blankPageType) {
        this.mPageRoot = rootView;
        this.mHasError = hasError;
        this.mBlankPageType = blankPageType;
    }

    /**
     * 显示
     */
    public void show() {
        // Clearing first keeps repeated show() calls from stacking several placeholder layouts in
        // the same container.
        mPageRoot.removeAllViews();

        // Passing the container as parent attaches the inflated layout to it, so the lookups below
        // find the new children of mPageRoot.
        LayoutInflater.from(App.getCon()).inflate(R.layout.common_exception_hint, mPageRoot);

        mIvBlankImv = (ImageView) mPageRoot.findViewById(R.id.imgView_blank);
        mTvTitle = (TextView) mPageRoot.findViewById(R.id.txt_blank_title);
        mTvSubTitle = (TextView) mPageRoot.findViewById(R.id.txt_blank_sub_title);
        mBtnReload = (Button) mPageRoot.findViewById(R.id.btn_reload);
        // The error branch is the only one that reveals the reload button; it returns early so no
        // empty-state type can overwrite the error image and text.
        if (mHasError) {
            mIvBlankImv.setImageResource(R.mipmap.net_error);
            mTvTitle.setText(App.getCon().getString(R.string.msg_network_load_error));
            mIvBlankImv.setVisibility(View.VISIBLE);
            mTvTitle.setVisibility(View.VISIBLE);
            mBtnReload.setVisibility(View.VISIBLE);
            mBtnReload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With no listener registered the click simply does nothing.
                    if (null != mOnReloadListener)
                        mOnReloadListener.onReload();
                }
            });
            return;
        }

        // Switching on a null type throws NullPointerException, so a type is required whenever
        // hasError is false. BlankPageTypeInvest and BlankPageTypeReqError fall to the default
        // case and leave the inflated layout exactly as its resource defines it.
        switch (mBlankPageType) {
            case BlankPageTypeNoData:
                mIvBlankImv.setImageResource(R.mipmap.default_no_data);
                mTvTitle.setText(App.getCon().getString(R.string.common_no_data_txt));
                mIvBlankImv.setVisibility(View.VISIBLE);
                mTvTitle.setVisibility(View.VISIBLE);
                break;
            // Unlike the other cases this sets no title text, so the title becomes visible with
            // whatever text the layout resource gives it.
            case BlankPageTypeTransfer:
                mIvBlankImv.setImageResource(R.mipmap.default_no_data);
                mIvBlankImv.setVisibility(View.VISIBLE);
                mTvTitle.setVisibility(View.VISIBLE);
                break;
            case BlankPageTypeSearchResult:
                mIvBlankImv.setImageResource(R.mipmap.default_no_data);
                mTvTitle.setText(App.getCon().getString(R.string.common_no_data_txt));
                mIvBlankImv.setVisibility(View.VISIBLE);
                mTvTitle.setVisibility(View.VISIBLE);
                break;
            case BlankPageTypeScheduleResult:
                mIvBlankImv.setImageResource(R.mipmap.schedule_no_data);
                mTvTitle.setText(App.getCon().getString(R.string.common_no_data_txt));
                mIvBlankImv.setVisibility(View.VISIBLE);
                mTvTitle.setVisibility(View.VISIBLE);
                break;
            case BlankPageTypeSearchDistributorResult:
                mIvBlankImv.setImageResource(R.mipmap.search_distributor_no_data);
                mTvTitle.setText(App.getCon().getString(R.string.common_no_data_txt));
                mIvBlankImv.setVisibility(View.VISIBLE);
                mTvTitle.setVisibility(View.VISIBLE);
                break;
            case BlankPageTypeEvaluationsResult:
                mIvBlankImv.setImageResource(R.mipmap.evaluation);
                mTvTitle.setText(App.getCon().getString(R.string.common_no_data_txt));
                mIvBlankImv.setVisibility(View.VISIBLE);
                mTvTitle.setVisibility(View.VISIBLE);
                break;
            case BlankPageTypeHomeWork:
                mIvBlankImv.setImageResource(R.mipmap.homework);
                mTvTitle.setText(App.getCon().getString(R.string.common_no_data_txt));
                mIvBlankImv.setVisibility(View.VISIBLE);
                mTvTitle.setVisibility(View.VISIBLE);
                break;
            case BlankPageTypeCommunity:
                mIvBlankImv.setImageResource(R.mipmap.default_no_data);
                mTvTitle.setText(App.getCon().getString(R.string.common_no_data_txt));
                mIvBlankImv.setVisibility(View.VISIBLE);
                mTvTitle.setVisibility(View.VISIBLE);
                break;
            case BlankPageTypeReputation:
                mIvBlankImv.setImageResource(R.mipmap.default_no_data);
                mTvTitle.setText(App.getCon().getString(R.string.common_no_data_txt));
                mIvBlankImv.setVisibility(View.VISIBLE);
                mTvTitle.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Selects the empty-state image and title in show(); types without a case of their own get no
     * changes to the inflated layout.
     */
    public enum BlankPageType {
        BlankPageTypeInvest,
        BlankPageTypeNoData,
        BlankPageTypeTransfer,
        BlankPageTypeReqError,
        BlankPageTypeSearchResult,
        BlankPageTypeScheduleResult,
        BlankPageTypeSearchDistributorResult,
        BlankPageTypeEvaluationsResult,

        BlankPageTypeHomeWork,
        BlankPageTypeCommunity,
        BlankPageTypeReputation
    }

    /**
     * Callback fired when the reload button shown in the error state is clicked.
     */
    public interface OnReloadListener {
        void onReload();
    }

    public void setOnReloadButtonListener(OnReloadListener onReloadListener) {
        this.mOnReloadListener = onReloadListener;
    }
}
