/*
 * Fills the base preview's photos list and current index from the intent extras, and wires the
 * base class's right (delete) and left buttons to callbacks. It then draws the pager and the
 * position indicator. Deletion edits the list in place. Back and the left button both return
 * through finishWithPhotos.
 */
package com.dravevex.guardian.view.imgView.photoselector.ui;

import android.content.Intent;
import android.os.Bundle;

import com.dravevex.guardian.view.imgView.photoselector.model.PhotoModel;

import java.util.ArrayList;

/**
 * Preview pager of picked photos (Bundle extra "photos", opened at "position"), where the shown
 * photo can be deleted unless "hide_delete" is "true"; "bottom_view_display" = "none" hides the
 * bottom bar. Leaving it returns RESULT_OK with the remaining list as "photos".
 */
public class PhotoSpecialPreviewActivity extends BasePhotoPreviewActivity {

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        // Works on its own new ArrayList, so removals never touch the list object taken from the
        // extras.
        photos = new ArrayList<>((ArrayList<PhotoModel>) extras.getSerializable("photos"));
        // A missing position opens the first photo.
        current = extras.getInt("position", 0);
        if ("none".equals(extras.getString("bottom_view_display"))) {
            hideBottomView();
        }
        setRightBtn(getResources().getDrawable(android.R.drawable.ic_menu_delete), new ClickBackInterface() {
            @Override
            public void callBackFunction(int position) {
                photos.remove(position);
                // Deleting the only photo returns at once with an empty list.
                if (photos.isEmpty()) {
                    finishWithPhotos();
                    return;
                }
                // Removing the last item steps the index back: deleting position 4 of 5 leaves 4
                // items, so current becomes 3. Deleting from the middle keeps the index, which now
                // shows the following photo.
                current = Math.min(position, photos.size() - 1);
                bindData();
                updatePercent();
            }
        }, "true".equals(extras.getString("hide_delete")));
        setLeftBtn(new ClickBackInterface() {
            @Override
            public void callBackFunction(int position) {
                finishWithPhotos();
            }
        });
        bindData();
        updatePercent();
    }

    @Override
    public void onBackPressed() {
        finishWithPhotos();
    }

    private void finishWithPhotos() {
        Bundle bundle = new Bundle();
        // onCreate assigns an ArrayList, so the cast holds, and putSerializable needs a
        // Serializable type.
        bundle.putSerializable("photos", (ArrayList<PhotoModel>) photos);
        setResult(RESULT_OK, new Intent().putExtras(bundle));
        finish();
    }
}
