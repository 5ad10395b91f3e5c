package com.dravevex.guardian.activities.circle;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dravevex.guardian.R;
import com.dravevex.guardian.activities.system.ImagePagerActivity;

import java.util.ArrayList;

/**
 * The image pager over the photos picked for a circle message (extra "image_paths", local files),
 * where each can be deleted. It always returns RESULT_OK with "result_image_delete_history": the
 * index of each deleted photo, in the list as it was at that deletion, in order.
 */
public class CircleImagePagerActivity extends ImagePagerActivity {

    private final ArrayList<Integer> mDeleteHistory = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View delete = findViewById(R.id.txt_image_pager_delete);
        delete.setVisibility(View.VISIBLE);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = mPager.getCurrentItem();
                mUrls.remove(index);
                mDeleteHistory.add(index);
                if (mUrls.isEmpty()) {
                    finish();
                } else {
                    mPager.getAdapter().notifyDataSetChanged();
                    updateIndicator();
                }
            }
        });
    }

    @Override
    protected ArrayList<String> getImageUrls() {
        return getIntent().getStringArrayListExtra("image_paths");
    }

    @Override
    protected String toImageUri(String path) {
        return "file://" + path;
    }

    @Override
    public void finish() {
        Intent data = new Intent();
        data.putIntegerArrayListExtra("result_image_delete_history", mDeleteHistory);
        setResult(RESULT_OK, data);
        super.finish();
    }
}
