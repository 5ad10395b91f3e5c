package com.dravevex.guardian.view.dialog;

/**
 * Item of the share grid: icon resource and title.
 */
public class GridImgMode {

    private int mImgId;
    private String strTitle;

    public int getmImgId() {
        return mImgId;
    }

    public void setmImgId(int mImgId) {
        this.mImgId = mImgId;
    }

    public String getStrTitle() {
        return strTitle;
    }

    public void setStrTitle(String strTitle) {
        this.strTitle = strTitle;
    }
}
