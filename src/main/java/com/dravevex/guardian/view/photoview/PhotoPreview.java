package com.dravevex.guardian.view.photoview;

import android.content.Context;

import com.dravevex.guardian.bean.PhotoBean;
import com.dravevex.guardian.view.imgView.photoselector.model.PhotoModel;
import com.dravevex.guardian.view.imgView.photoselector.ui.PhotoPreviewForMainChangeBg;

/**
 * Zoomable photo page with a loading spinner, for a PhotoBean (local path or http URL).
 */
public class PhotoPreview extends PhotoPreviewForMainChangeBg {

    public PhotoPreview(Context context) {
        super(context);
    }

    public void loadImage(PhotoBean photoBean, Context context) {
        PhotoModel photoModel = new PhotoModel();
        photoModel.setOriginalPath(photoBean.getOriginalPath());
        loadImage(photoModel, context);
    }
}
