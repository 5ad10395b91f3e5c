/*
 * Tests the favorites screen, which shows the user's favorite courses, schools and activities
 * under three tabs and pages them ten at a time with a load-more footer. Favorites are seeded with
 * the app's own rating request of type "favorite", sent through TestUtil.send. The tests open a
 * course, switch tabs, and cancel a favorite from its row's right-hand image. They also check that
 * a tab comes back from its cache when revisited, and that paging after a cancel skips no item.
 */
package com.dravevex.guardian.activities.profile;

import android.view.View;

import com.dravevex.guardian.AppHost;
import com.dravevex.guardian.GuardianTestRunner;
import com.dravevex.guardian.R;
import com.dravevex.guardian.TestUtil;
import com.dravevex.guardian.activities.city.school.ProductDetailActivity_;
import com.dravevex.guardian.request.ReqRatingRate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(GuardianTestRunner.class)
public class FavoriteActivityTest {

    private final AppHost host = new AppHost();

    @Test
    public void iBrowseMyFavoritesByTabOpenOneAndCancelAnother() {
        String id = TestUtil.signIn("13915000061");
        // One favorite of each kind, so each tab has exactly one row.
        favorite(id, "product-1");
        favorite(id, "school-1");
        favorite(id, "activity-1");
        FavoriteActivity favorites = host.start(FavoriteActivity_.class);
        host.run(500);
        assertTrue(AppHost.texts(favorites).contains("少儿钢琴启蒙班"));
        favorites.mSwipeListView.performItemClick(null, 0, 0);
        // The course row opens the product detail screen with the product's id as the productId
        // extra.
        assertEquals("product-1", ProfileSteps.started(ProductDetailActivity_.class).getStringExtra("productId"));

        favorites.mSchoolListTitle.performClick();
        host.run(500);
        assertTrue(AppHost.texts(favorites).contains("无锡启明星艺术培训中心"));
        favorites.mActivityListTitle.performClick();
        host.run(500);
        assertTrue(AppHost.texts(favorites).contains("亲子绘本阅读会"));

        // The row is built from the adapter, and its right-hand image is the cancel control.
        View row = favorites.mSwipeListView.getAdapter().getView(0, null, favorites.mSwipeListView);
        row.findViewById(R.id.item_right_img).performClick();
        TestUtil.waitFor(() -> "取消收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        // The store is checked by substring, so the match depends on the stored JSON keeping this
        // field order with no spaces.
        assertFalse(TestUtil.store().allJson("ratings").contains("\"userId\":\"" + id + "\",\"type\":\"favorite\",\"targetId\":\"activity-1\""));
        // The activity tab held one favorite; once it is cancelled the list is empty and the
        // no-data view shows.
        assertEquals(View.VISIBLE, favorites.mNoDataView.getVisibility());
    }

    @Test
    public void aTabComesBackFromItsCacheAndMorePagesLoadOnDemand() {
        String id = TestUtil.signIn("13915000062");
        for (int i = 1; i <= 11; i++) {
            // Six existing products plus five new closed ones make eleven course favorites, one
            // more than a page.
            favorite(id, i <= 6 ? "product-" + i : TestUtil.store().insertJson("products",
                    "{\"name\":\"收藏课程" + i + "\",\"status\":\"closed\"}"));
        }
        FavoriteActivity favorites = host.start(FavoriteActivity_.class);
        host.run(500);
        // Footers are subtracted, so only data rows are counted: the first page holds ten.
        assertEquals(10, favorites.mSwipeListView.getAdapter().getCount() - favorites.mSwipeListView.getFooterViewsCount());
        favorites.loadMoreFooterView.performClick();
        host.run(500);
        // The load-more footer fetches the eleventh.
        assertEquals(11, favorites.mSwipeListView.getAdapter().getCount() - favorites.mSwipeListView.getFooterViewsCount());

        favorites.mSchoolListTitle.performClick();
        host.run(500);
        // A twelfth course favorite is added while another tab is shown.
        favorite(id, TestUtil.store().insertJson("products", "{\"name\":\"收藏课程12\",\"status\":\"closed\"}"));
        favorites.mCourseListTitle.performClick();
        // No looper run precedes this count, and it stays at 11 rather than 12, so the course tab
        // is restored from its cache, not fetched again.
        assertEquals(11, favorites.mSwipeListView.getAdapter().getCount() - favorites.mSwipeListView.getFooterViewsCount());
    }

    /** A cancel on the first page of activities leaves none of them out of the next page. */
    @Test
    public void aCancelOnTheFirstPageLeavesNoneOutOfTheNext() {
        String id = TestUtil.signIn("13915000063");
        for (int i = 1; i <= 11; i++) {
            // Eleven ended activities, each sponsored by school-1, all favorited.
            favorite(id, TestUtil.store().insertJson("activities", "{\"name\":\"收藏活动" + i + "\",\"sponsorId\":\"school-1\",\"status\":\"ended\","
                    + "\"address\":{\"province\":\"13\",\"city\":\"10\",\"cityName\":\"黄山\",\"location\":[118.3,29.7]}}"));
        }
        FavoriteActivity favorites = host.start(FavoriteActivity_.class);
        host.run(500);
        favorites.mActivityListTitle.performClick();
        host.run(500);
        View row = favorites.mSwipeListView.getAdapter().getView(0, null, favorites.mSwipeListView);
        row.findViewById(R.id.item_right_img).performClick();
        TestUtil.waitFor(() -> "取消收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        favorites.loadMoreFooterView.performClick();
        host.run(500);
        // Eleven favorites less the cancelled one leave ten; had the next page been fetched from
        // offset 10 of the now ten favorites, it would be empty and only nine rows would show.
        assertEquals(10, favorites.mSwipeListView.getAdapter().getCount() - favorites.mSwipeListView.getFooterViewsCount());
    }

    /**
     * Sends the same rating request the app uses, so favorites reach the store through the server
     * code rather than by a direct insert.
     */
    private static void favorite(String userId, String targetId) {
        ReqRatingRate rate = new ReqRatingRate();
        rate.setUserId(userId);
        rate.setType("favorite");
        rate.setTargetId(targetId);
        TestUtil.send(rate);
    }
}
