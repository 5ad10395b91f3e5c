/*
 * Subclass used as the actual PromoteFragment instance. During onCreate it loads the tab_ids
 * array; it inflates fragment_main_promote when the parent supplies no view, and once the view
 * exists it looks up each annotated view, attaches the four tab click handlers and calls init. The
 * static OnViewChangedNotifier is swapped for this instance's notifier only during onCreate, so
 * the registration in init_ lands on it. onViewCreated then fires that notifier, which runs
 * onViewChanged. builder() returns a builder whose build creates this subclass with the collected
 * arguments.
 */
package com.dravevex.guardian.fragments;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravevex.guardian.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PromoteFragment_
        extends PromoteFragment
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The previous notifier is restored after super.onCreate, so listeners registered later by
        // other objects do not land on this fragment's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * Lookups go through the inflated root and return null between onDestroyView and the next
     * onCreateView.
     */
    public View findViewById(int id) {
        return contentView_ == null ? null : contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent's view is used if it returns one; otherwise the layout is inflated
        // unattached, because the fragment manager adds the returned view to the container itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_main_promote, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Dropping the root before super means findViewById cannot hand out views from the
        // destroyed hierarchy.
        contentView_ = null;
        super.onDestroyView();
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // getActivity is non-null here because this runs from onCreate, after the fragment is
        // attached.
        Resources resources_ = getActivity().getResources();
        tab_ids = resources_.getStringArray(R.array.tab_ids);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Firing the notifier here runs onViewChanged, and through it init, after
        // super.onViewCreated has finished with the new view.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    /**
     * Any lookup returns null if the layout lacks that id, and click listeners go only on titles
     * that were found; init is called last so it sees every bound field.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        mTvCityName = ((TextView) hasViews.findViewById(R.id.txt_city_name));
        mLlCitySelect = ((LinearLayout) hasViews.findViewById(R.id.ll_city_select));
        mFlMainListContainer = ((FrameLayout) hasViews.findViewById(R.id.fl_list_container));
        mLlToQrCodeContainer = ((LinearLayout) hasViews.findViewById(R.id.ll_qr_code));
        mTvSchoolTabTitle = ((TextView) hasViews.findViewById(R.id.txt_school_tab_title));
        rlContent = ((RelativeLayout) hasViews.findViewById(R.id.rl_content));
        mTvMatchTabTitle = ((TextView) hasViews.findViewById(R.id.txt_match_tab_title));
        mTvActivityTabTitle = ((TextView) hasViews.findViewById(R.id.txt_activity_tab_title));
        rlCityContainer = ((RelativeLayout) hasViews.findViewById(R.id.rl_city_container));
        mActionBar = ((RelativeLayout) hasViews.findViewById(R.id.action_bar_customer));
        vActionBarCustomerLine = hasViews.findViewById(R.id.v_action_bar_customer_line);
        mTvCourseTabTitle = ((TextView) hasViews.findViewById(R.id.txt_course_tab_title));
        mIvSearchIcon = ((ImageView) hasViews.findViewById(R.id.img_search_icon));
        mImgPromoteMainScan = ((ImageView) hasViews.findViewById(R.id.img_promote_main_scan));
        mLlPromoteAbSearch = ((LinearLayout) hasViews.findViewById(R.id.ll_promote_ab_search));
        if (mTvSchoolTabTitle != null) {
            mTvSchoolTabTitle.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    PromoteFragment_.this.onSchoolTabClicked();
                }
            });
        }
        if (mTvMatchTabTitle != null) {
            mTvMatchTabTitle.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    PromoteFragment_.this.onMatchTabClicked();
                }
            });
        }
        if (mTvActivityTabTitle != null) {
            mTvActivityTabTitle.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    PromoteFragment_.this.onActivityTabClicked();
                }
            });
        }
        if (mTvCourseTabTitle != null) {
            mTvCourseTabTitle.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    PromoteFragment_.this.onCourseTabClicked();
                }
            });
        }
        init();
    }

    /**
     * build always creates PromoteFragment_, so a fragment from the builder gets view binding and
     * init; args holds whatever arguments were set on the builder.
     */
    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, PromoteFragment> {


        @Override
        public PromoteFragment build() {
            PromoteFragment_ fragment_ = new PromoteFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
