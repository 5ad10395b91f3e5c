package com.dravevex.guardian.activities.conversation;

import android.net.Uri;

import com.dravevex.guardian.activities.system.ImagePagerActivity;

/**
 * The image pager for chat pictures: with extra "url_status" = "localUri" the entries are the
 * local copies of the picture, which a bare file path stands for too.
 */
public class ChatImagePagerActivity extends ImagePagerActivity {

    @Override
    protected String toImageUri(String url) {
        if ("localUri".equals(getIntent().getStringExtra("url_status")) && Uri.parse(url).getScheme() == null) {
            return "file://" + url;
        }
        return url;
    }
}
