/*
 * Declares a single callback that receives an integer field and its new integer value.
 */
package com.dravevex.guardian.listener;

public interface OnSelectParamChangeListener {
    /**
     * 通知参数改变
     */
    void onChange(int field, int fieldValue);
}
