/*
 * Builds a centred footer row entirely in code: a small indeterminate spinner followed by a text
 * for the loading state, or the text alone for the load-more state. The state is chosen once in
 * the constructor, and the class has no method to switch it afterwards.
 */
package com.dravevex.guardian.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dravevex.guardian.App;
import com.dravevex.guardian.R;

/**
 * List footer: a spinner with "loading…", or, for loadMore, a "tap to load more" row.
 */
public class ListFooterView extends LinearLayout {

    public ListFooterView(Context context) {
        // The one-argument form gives the loading footer, with the spinner shown.
        this(context, false);
    }

    public ListFooterView(Context context, boolean loadMore) {
        super(context);
        setGravity(Gravity.CENTER);
        // 12dp of vertical padding, converted to pixels, gives the row its height around the
        // content.
        int padding = App.dip2px(context, 12);
        setPadding(0, padding, 0, padding);
        if (!loadMore) {
            ProgressBar progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // An 8dp right margin separates the spinner from the text.
            lp.rightMargin = App.dip2px(context, 8);
            addView(progressBar, lp);
        }
        TextView textView = new TextView(context);
        textView.setText(loadMore ? "点击加载更多" : "正在加载...");
        textView.setTextSize(14);
        textView.setTextColor(ContextCompat.getColor(context, R.color.common_font_color2));
        addView(textView);
    }
}
