/*
 * Checks the recommend screen's share dialog after the app metadata has been requested. Grid item
 * 3 copies a link ending in the APK download path to the clipboard and shows a toast. Grid item 0
 * starts the WXEntryActivity screen. Both item clicks go to the dialog found after the first tap.
 */
package com.dravevex.guardian.activities.profile;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.AdapterView;

import com.dravevex.guardian.AppHost;
import com.dravevex.guardian.GuardianTestRunner;
import com.dravevex.guardian.R;
import com.dravevex.guardian.TestUtil;
import com.dravevex.guardian.request.ReqAppMetadata;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(GuardianTestRunner.class)
public class RecommendToFriendActivityTest {

    @Test
    public void iRecommendTheAppByItsDownloadLink() {
        // The metadata is requested before the screen starts, and the copied link is checked
        // against it.
        TestUtil.send(new ReqAppMetadata());
        AppHost host = new AppHost();
        RecommendToFriendActivity recommend = host.start(RecommendToFriendActivity_.class);
        recommend.findViewById(R.id.btn_recommend_to_friend).performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        ((AdapterView<?>) share.findViewById(R.id.gridView)).performItemClick(null, 3, 3);
        assertEquals("已复制链接", ShadowToast.getTextOfLatestToast());
        ClipboardManager clipboard = (ClipboardManager) AppHost.app().getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clipboard.getText().toString().endsWith("/download/guardian.apk"));

        // The button is tapped again before the second item click, but the click still goes to the
        // dialog kept in share.
        recommend.findViewById(R.id.btn_recommend_to_friend).performClick();
        ((AdapterView<?>) share.findViewById(R.id.gridView)).performItemClick(null, 0, 0);
        assertEquals("com.dravevex.guardian.wxapi.WXEntryActivity", host.next().getClass().getName());
    }
}
