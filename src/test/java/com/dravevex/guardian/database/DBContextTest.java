/*
 * Checks the local copies kept by the DBContext singleton. The city list is filled by syncCityList
 * from the test store, then checked for order and keyword search. The chat group and member
 * records are filled by synchronousGroupList, and removeAll wipes groups, members and cities
 * together. The sync() helper turns the callback-based sync into a blocking call that fails unless
 * onSyncSuccess fires.
 */
package com.dravevex.guardian.database;

import com.dravevex.guardian.GuardianTestRunner;
import com.dravevex.guardian.TestUtil;
import com.dravevex.guardian.bean.city.City;
import com.dravevex.guardian.database.interfaces.ISyncCityInfoCallbackListener;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The local copies the city picker and the chat screens read. */
@RunWith(GuardianTestRunner.class)
public class DBContextTest {

    @Test
    public void theCityListIsTheStandInsInPinyinOrderAndSearchableByNameOrPinyin() throws Exception {
        // Syncing twice checks that a repeat sync does not duplicate rows: the loaded count must
        // still equal the number of stored cities.
        sync();
        sync();
        JSONArray stored = new JSONArray(TestUtil.store().allJson("cities"));
        assertEquals(stored.length(), DBContext.getInstance().loadAllCities().size());
        // The order follows the pinyin of each name, not the characters themselves; for example,
        // changzhou comes before hangzhou, then hefei, and wuhu before wuxi.
        assertEquals(Arrays.asList("常州", "杭州", "合肥", "黄山", "嘉兴", "南京", "宁波", "苏州", "芜湖", "无锡"),
                names(DBContext.getInstance().loadAllCities()));
        // Index 9 is the last of the ten cities; its province code 11 and city code 2 are the same
        // values the city tab test expects as extras.
        City wuxi = DBContext.getInstance().loadAllCities().get(9);
        assertEquals("11", wuxi.getProvince());
        assertEquals("2", wuxi.getCity());

        // A keyword matches any name that contains it, and the matches keep the same pinyin order
        // as the full list.
        assertEquals(Arrays.asList("常州", "杭州", "苏州"), names(DBContext.getInstance().searchCityByKeyword("州")));
        // Upper-case WU matches both wu cities, so matching on pinyin ignores case.
        assertEquals(Arrays.asList("芜湖", "无锡"), names(DBContext.getInstance().searchCityByKeyword("WU")));
        // A keyword with a quote character returns an empty list rather than an error or every
        // city.
        assertEquals(0, DBContext.getInstance().searchCityByKeyword("无'").size());
    }

    @Test
    public void theChatGroupsAndMembersAreKeptUntilEverythingIsRemoved() throws Exception {
        String me = TestUtil.signIn("13904000001");
        String groupId = TestUtil.store().insertJson("rtcGroups", new JSONObject().put("name", "美术周三班")
                .put("tenantId", "school-1").put("logoThumbnail", "/images/g.png")
                .put("members", new JSONArray().put(me).put("teacher-1")).toString());
        // Cities are synced first so that the removeAll check at the end has cities to clear.
        sync();
        DBContext.getInstance().synchronousGroupList();
        // The group is not readable right after the call, so the test polls for it by id.
        TestUtil.waitFor(() -> DBContext.getInstance().searcheGroupInfosById(groupId) != null);

        GroupInfos group = DBContext.getInstance().searcheGroupInfosById(groupId);
        assertEquals("美术周三班", group.getGroupName());
        assertEquals("/images/g.png", group.getGroupLogoThumb());
        // Each member id listed in the group becomes a user entry with a display name, both for
        // the teacher and for the signed-in user.
        assertEquals("王老师", DBContext.getInstance().searcheGroupUserInfosById("teacher-1").getUserName());
        assertEquals("家长0001", DBContext.getInstance().searcheGroupUserInfosById(me).getUserName());
        // An id that matches no group gives null, not an empty object.
        assertNull(DBContext.getInstance().searcheGroupInfosById("group-1"));

        DBContext.getInstance().removeAll();
        assertNull(DBContext.getInstance().searcheGroupInfosById(groupId));
        assertNull(DBContext.getInstance().searcheGroupUserInfosById("teacher-1"));
        // removeAll also empties the city table, not only the chat data.
        assertTrue(DBContext.getInstance().loadAllCities().isEmpty());
    }

    private static void sync() {
        // A one-element array lets the anonymous listener write the outcome, since a captured
        // local must be effectively final.
        final String[] outcome = new String[1];
        DBContext.getInstance().syncCityList(new ISyncCityInfoCallbackListener() {
            // onSyncStart records nothing, so waitFor keeps waiting until one of the ending
            // callbacks fires.
            @Override
            public void onSyncStart() {
            }

            @Override
            public void onSyncError() {
                // Each ending callback stores a different word, so a failed assertion shows which
                // path ran.
                outcome[0] = "error";
            }

            @Override
            public void onSyncSuccess() {
                outcome[0] = "success";
            }

            @Override
            public void onSyncFailed() {
                outcome[0] = "failed";
            }
        });
        TestUtil.waitFor(() -> outcome[0] != null);
        // Waiting for any outcome and then asserting on it makes an error or failure fail the test
        // instead of timing out.
        assertEquals("success", outcome[0]);
    }

    /**
     * Keeps the list order, so the assertions that use it check the order and not just membership.
     */
    private static List<String> names(List<City> cities) {
        List<String> names = new ArrayList<>();
        for (City city : cities) {
            names.add(city.getName());
        }
        return names;
    }
}
