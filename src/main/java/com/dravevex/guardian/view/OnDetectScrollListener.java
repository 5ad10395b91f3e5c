package com.dravevex.guardian.view;

/**
 * Two callbacks, one for each scroll direction.
 */
public interface OnDetectScrollListener {

    public void onUpScrolling();

    public void onDownScrolling();
}
