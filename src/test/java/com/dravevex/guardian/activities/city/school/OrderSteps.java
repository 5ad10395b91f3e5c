package com.dravevex.guardian.activities.city.school;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.AdapterView;

import com.dravevex.guardian.AppHost;
import com.dravevex.guardian.R;
import com.dravevex.guardian.TestUtil;
import com.dravevex.guardian.request.ReqAccountOrderSubmit;
import com.dravevex.guardian.request.ReqProfileInfo;
import com.dravevex.guardian.tools.UserInfoUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/** Steps the ordering tests share: the signed-in parent's children and coupons, and the stand-in's orders. */
public final class OrderSteps {

    private OrderSteps() {
    }

    /** Starts the page of the product with the id, as a list row does, and lets it load. */
    public static Activity openProduct(AppHost host, String productId) {
        Activity product = host.start(new Intent(AppHost.app(), ProductDetailActivity_.class).putExtra("productId", productId));
        host.run(2000);
        return product;
    }

    /** Adds a child of the signed-in user to the stand-in and reloads the profile; returns its id. */
    public static String addChild(String name) {
        String id = TestUtil.store().insertJson("children", "{\"name\":\"" + name + "\",\"gender\":\"female\","
                + "\"birthday\":\"2018-05-01\",\"guardianId\":\"" + UserInfoUtils.getUserInfo().get_id() + "\"}");
        try {
            UserInfoUtils.saveProfileInfoByJsonString(TestUtil.send(new ReqProfileInfo()).getJSONObject("result").toString());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return id;
    }

    /** Gives the signed-in user a collected coupon worth VALUE; returns its id. */
    public static String addCoupon(int value) {
        return TestUtil.store().insertJson("coupons", "{\"code\":\"BX-T" + value + "\",\"value\":" + value
                + ",\"status\":\"collected\",\"source\":\"default\",\"ownerId\":\"" + UserInfoUtils.getUserInfo().get_id() + "\"}");
    }

    /** Orders class CLASS_ID for CHILD_ID as the class row's confirm screen does; returns the stand-in's answer. */
    public static JSONObject submit(String childId, String classId, boolean booking) throws Exception {
        ReqAccountOrderSubmit submit = new ReqAccountOrderSubmit();
        submit.setParams(new JSONObject().put("consignee", new JSONObject().put("_id", childId).put("type", "child"))
                .put("items", new JSONArray().put(new JSONObject().put("_id", classId).put("type", "term").put("count", 24)))
                .put("payments", new JSONObject().put("booking", booking)));
        return TestUtil.send(submit);
    }

    /** The stand-in's orders of USER, oldest first. */
    public static JSONArray orders(String userId) throws Exception {
        JSONArray all = new JSONArray(TestUtil.store().allJson("orders"));
        JSONArray mine = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            if (userId.equals(all.getJSONObject(i).optString("ownerId"))) {
                mine.put(all.getJSONObject(i));
            }
        }
        return mine;
    }

    public static JSONObject coupon(String id) throws Exception {
        return new JSONObject(TestUtil.store().findJson("coupons", "_id", id));
    }

    /** Taps row POSITION of the list (or grid) of DIALOG. */
    public static void pick(Dialog dialog, int position) {
        AdapterView<?> list = (AdapterView<?>) (dialog.findViewById(R.id.list) != null
                ? dialog.findViewById(R.id.list) : dialog.findViewById(R.id.gridView));
        tap(list, position);
    }

    /** Taps row POSITION of LIST. */
    public static void tap(AdapterView<?> list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
    }
}
