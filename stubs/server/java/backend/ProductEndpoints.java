/*
 * Part of the backend stand-in (see BackendServer): class terms and courses of the old screens,
 * and ordering.
 *
 * A class term is one of a product's "items"; a course is the product itself. An order ("orders")
 * is stored as the screens read it: ownerId, owners, consignee (a child or the user), items (the
 * first one decides the order list's tab by its type: term, product, activity; with name, count,
 * amount, image, course, term, activity and metadata), tenant, branch, status, booking, bookingFee,
 * totalAmount, actualAmountByVouchers, amountPayable, vouchers, comment, tradeNo, timestamp,
 * creation and paymentLogs. Its status moves only by these requests: submit makes it unpaid, or
 * booked when its vouchers cover the product's voucher booking fee; cancel makes it cancelled and
 * gives its vouchers back. Paying only answers the parameters for WeChat Pay or Alipay, whose
 * stand-ins never pay, so an order stays unpaid.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

class ProductEndpoints {

    private static final List<String> PAYABLE = Arrays.asList("unpaid", "insufficient", "booked");

    static void register(BackendServer server, final Store store) {
        // the old class and course screens
        server.route("GET", "/class/term/search", call -> {
            JSONArray terms = new JSONArray();
            for (JSONObject product : HomeEndpoints.items(store, "products")) {
                JSONArray classes = product.optJSONArray("items");
                for (int i = 0; classes != null && i < classes.length(); i++) {
                    if (Store.matches(product, "tenantId", call.param("school_id"))) {
                        terms.put(term(store, product, classes.getJSONObject(i), call));
                    }
                }
            }
            return BackendServer.page(terms, call);
        });
        server.route("GET", "/class/term", call -> {
            JSONObject[] found = classOf(store, call.require("term_id"));
            return term(store, found[0], found[1], call);
        });
        server.route("GET", "/course", call -> {
            JSONObject product = store.byId("products", call.require("course_id"));
            if (product == null) {
                throw new BackendServer.Failure("error.course.not_found", "该课程不存在");
            }
            return course(store, product);
        });

        // orders
        server.route("POST", "/account/order/submit", call -> {
            JSONObject user = call.requireUser();
            JSONObject body = call.json == null ? new JSONObject() : call.json;
            JSONObject payments = body.optJSONObject("payments") == null ? new JSONObject() : body.getJSONObject("payments");
            JSONObject order = new JSONObject().put("ownerId", user.getString("_id"))
                    .put("owners", new JSONArray().put(new JSONObject().put("_id", user.getString("_id"))
                            .put("name", user.optString("name")).put("tel", user.optString("mobile"))))
                    .put("consignee", consignee(store, user, body.optJSONObject("consignee")));
            JSONArray items = body.optJSONArray("items");
            if (items == null || items.length() == 0) {
                throw new BackendServer.Failure("error.order.item_invalid", "请选择要购买的课程");
            }
            JSONArray shown = new JSONArray();
            int total = 0;
            int bookingFee = 0;
            int voucherCap = 0;
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = item(store, order, items.getJSONObject(i));
                refuseRepeat(store, order, item.getString("productId"));
                total += item.getInt("amount");
                bookingFee += item.optInt("bookingFee");
                voucherCap += item.optInt("bookingFeeByVouchers");
                shown.put(item);
            }
            boolean booking = payments.optBoolean("booking");
            int byVouchers = spendVouchers(store, user, payments.optJSONArray("vouchers"), voucherCap);
            String now = isoNow();
            order.put("items", shown).put("booking", booking).put("bookingFee", bookingFee)
                    .put("totalAmount", total).put("actualAmountByVouchers", Math.min(byVouchers, voucherCap))
                    .put("amountPayable", Math.max(0, (booking ? bookingFee : total) - Math.min(byVouchers, voucherCap)))
                    .put("vouchers", payments.optJSONArray("vouchers") == null ? new JSONArray() : payments.getJSONArray("vouchers"))
                    .put("status", byVouchers > 0 && byVouchers >= voucherCap ? "booked" : "unpaid")
                    .put("comment", body.optString("comment", "")).put("timestamp", now)
                    .put("creation", new JSONObject().put("timestamp", now)).put("paymentLogs", new JSONArray());
            store.insert("orders", order);
            order.put("tradeNo", "T" + System.currentTimeMillis() + order.getString("_id").replace("orders-", ""));
            for (String couponId : strings(order.getJSONArray("vouchers"))) {
                store.byId("coupons", couponId).put("orderId", order.getString("_id"));
            }
            return new JSONObject().put("_id", order.getString("_id")).put("tradeNo", order.getString("tradeNo"))
                    .put("status", order.getString("status")).putOpt("prepayOrder", payments.has("weixin") ? new JSONObject()
                            .put("tradeNo", order.getString("tradeNo")).put("amount", order.getInt("amountPayable")) : null);
        });
        server.route("GET", "/account/order/verify", call -> {
            JSONObject user = call.requireUser();
            if (call.param("orderId") != null) {
                return status(ownOrder(store, user, call.param("orderId")));
            }
            JSONArray orders = new JSONArray();
            for (JSONObject order : tradeOrders(store, user, call.require("tradeNo"))) {
                orders.put(status(order));
            }
            return orders;
        });
        server.route("POST", "/account/order/pay", call -> {
            JSONObject user = call.requireUser();
            List<JSONObject> orders = call.param("orderId") != null
                    ? Arrays.asList(ownOrder(store, user, call.param("orderId")))
                    : tradeOrders(store, user, call.require("tradeNo"));
            int amount = 0;
            for (JSONObject order : orders) {
                if (!PAYABLE.contains(order.getString("status"))) {
                    throw new BackendServer.Failure("error.order.not_payable", "订单无法支付");
                }
                amount += order.getInt("amountPayable");
            }
            if (orders.isEmpty()) {
                throw new BackendServer.Failure("error.order.not_found", "订单不存在");
            }
            String tradeNo = orders.get(0).getString("tradeNo");
            JSONObject payments = call.json.optJSONObject("payments");
            if (payments != null && payments.has("alipay")) {
                String content = new JSONObject().put("out_trade_no", tradeNo).put("total_amount", amount)
                        .put("subject", orders.get(0).getJSONArray("items").getJSONObject(0).optString("name")).toString();
                // Unlike Alipay, which expects the order string's parameters URL-encoded and
                // signed with the merchant's RSA key, this string is signed only with the hex of
                // Java's String.hashCode of biz_content, so it carries no signature Alipay could
                // verify.
                return new JSONObject().put("orderInfo", "app_id=stand-in&method=alipay.trade.app.pay&biz_content="
                        + content + "&sign=" + Integer.toHexString(content.hashCode()));
            }
            String nonce = Long.toHexString(Double.doubleToLongBits(Math.random()));
            // Unlike WeChat Pay, which issues the prepayid itself and expects a sign that is an
            // MD5 or HMAC-SHA256 digest of the sorted parameters with the merchant key, this
            // prepayid is built from the trade number and the sign is the hex of String.hashCode
            // of the trade number, nonce and amount.
            return new JSONObject().put("appid", "wx-stand-in").put("partnerid", "1900000109")
                    .put("prepayid", "wx" + tradeNo).put("noncestr", nonce)
                    .put("timestamp", String.valueOf(System.currentTimeMillis() / 1000)).put("package", "Sign=WXPay")
                    .put("sign", Integer.toHexString((tradeNo + nonce + amount).hashCode()));
        });
        server.route("POST", "/account/order/cancel", call -> {
            JSONObject order = ownOrder(store, call.requireUser(), call.require("_id"));
            if (!PAYABLE.contains(order.getString("status"))) {
                throw new BackendServer.Failure("error.order.cannot_cancel", "订单无法取消");
            }
            for (String couponId : strings(order.getJSONArray("vouchers"))) {
                store.byId("coupons", couponId).put("status", "collected").remove("orderId");
            }
            order.put("status", "cancelled");
            return true;
        });
        server.route("GET", "/account/order/list", call -> {
            JSONObject user = call.requireUser();
            List<String> types = Arrays.asList(call.param("itemType", "").split(","));
            JSONArray orders = new JSONArray();
            List<JSONObject> all = HomeEndpoints.items(store, "orders");
            for (int i = all.size() - 1; i >= 0; i--) {
                JSONObject order = all.get(i);
                if (order.optString("ownerId").equals(call.param("owner_id", user.getString("_id")))
                        && types.contains(order.getJSONArray("items").getJSONObject(0).optString("type"))
                        && Store.matches(order, "status", call.param("status"))) {
                    orders.put(order);
                }
            }
            return BackendServer.page(orders, call);
        });
        server.route("GET", "/account/order", call -> ownOrder(store, call.requireUser(), call.require("order_id")));

        // receipts: the PDF of a paid order, made from the order when it is fetched
        server.route("POST", "/pdf/generate", call -> {
            JSONObject order = ownOrder(store, call.requireUser(), call.require("targetId"));
            if (!"paid".equals(order.getString("status"))) {
                throw new BackendServer.Failure("error.pdf.order_not_paid", "订单未支付，暂无收据");
            }
            return "/pdf/order/" + order.getString("_id") + ".pdf";
        });
        server.route("GET", "/pdf/order", call -> {
            JSONObject order = store.byId("orders", call.require("id").replace(".pdf", ""));
            if (order == null || !"paid".equals(order.getString("status"))) {
                throw new BackendServer.Failure("error.pdf.not_found", "收据不存在");
            }
            return receipt(order);
        });
    }

    /** The child (of the user) or the user the order is for. */
    private static JSONObject consignee(Store store, JSONObject user, JSONObject wanted) throws JSONException {
        String type = wanted == null ? "" : wanted.optString("type");
        JSONObject other = "contestant".equals(type) ? ContestEndpoints.contestantConsignee(store, user, wanted)
                : EventEndpoints.participantConsignee(store, user, wanted);
        if (other != null) {
            return other;
        }
        if ("user".equals(type)) {
            return new JSONObject().put("_id", user.getString("_id")).put("type", type).put("name", user.optString("name"));
        }
        JSONObject child = "child".equals(type) ? store.byId("children", wanted.optString("_id")) : null;
        if (child == null || !user.getString("_id").equals(child.optString("guardianId"))) {
            throw new BackendServer.Failure("error.order.consignee_invalid", "请先选择孩子");
        }
        return Store.copy(child, "guardianId", "guardians").put("type", type);
    }

    /** An ordered item as the order keeps it; puts the tenant and branch into ORDER. */
    private static JSONObject item(Store store, JSONObject order, JSONObject wanted) throws JSONException {
        String type = wanted.optString("type");
        String id = wanted.optString("_id");
        JSONObject item = new JSONObject().put("_id", id).put("type", type).put("count", wanted.optInt("count", 1));
        JSONObject product;
        JSONObject clazz = null;
        if ("contest".equals(type) && ContestEndpoints.entryFeeItem(store, order, item)) {
            return item;
        }
        if ("activity".equals(type)) {
            JSONObject activity = store.byId("activities", id);
            if (activity == null && EventEndpoints.stageLevelItem(store, order, item)) {
                return item;
            } else if (activity == null) {
                throw new BackendServer.Failure("error.order.item_invalid", "该活动不存在");
            }
            order.put("tenant", HomeEndpoints.tenant(store, activity.optString("sponsorId")));
            return item.put("productId", id).put("name", activity.optString("name")).put("image", activity.optString("cover"))
                    .put("amount", activity.optInt("fee") * item.getInt("count"))
                    .put("activity", new JSONObject().put("fee", activity.optInt("fee")).put("address", activity.opt("address")))
                    .put("metadata", new JSONObject().put("dateFrom", activity.optString("dateFrom")));
        } else if ("term".equals(type)) {
            JSONObject[] found = classOf(store, id);
            product = found[0];
            clazz = found[1];
            item.put("amount", clazz.optInt("courseFee") + clazz.optInt("sundryFees")).put("bookingFee", clazz.optInt("bookingFee"));
        } else if ("product".equals(type) && store.byId("products", id) != null) {
            product = store.byId("products", id);
            JSONArray classes = product.optJSONArray("items");
            for (int i = 0; classes != null && i < classes.length(); i++) {
                if (classes.getJSONObject(i).optString("_id").equals(wanted.optString("packageId"))) {
                    clazz = classes.getJSONObject(i);
                }
            }
            item.put("amount", product.optInt("totalFee")).put("packageId", wanted.optString("packageId", null));
        } else {
            throw new BackendServer.Failure("error.order.item_invalid", "该课程不存在");
        }
        order.put("tenant", HomeEndpoints.tenant(store, product.optString("tenantId")));
        JSONObject campus = store.byId("campuses", clazz == null ? product.optString("campusId") : clazz.optString("campusId"));
        if (campus != null) {
            order.put("branch", new JSONObject().put("_id", campus.getString("_id")).put("name", campus.optString("name")));
        }
        item.put("productId", product.getString("_id")).put("bookingFeeByVouchers", product.optInt("bookingFeeByVouchers"))
                .put("name", clazz == null ? product.optString("name") : clazz.optString("name"))
                .put("image", product.optString("coverThumbnail")).put("course", course(store, product))
                .put("metadata", new JSONObject().put("courseName", product.optString("name"))
                        .put("courseCover", product.optString("coverThumbnail"))
                        .put("offlinePaymentOnly", product.optBoolean("offlinePaymentOnly")));
        return clazz == null ? item : item.put("term", term(store, product, clazz, null));
    }

    /** Refuses a second unpaid order of the owner, and a product the consignee already has. */
    private static void refuseRepeat(Store store, JSONObject order, String productId) throws JSONException {
        for (JSONObject other : HomeEndpoints.items(store, "orders")) {
            JSONObject first = other.getJSONArray("items").getJSONObject(0);
            if (!productId.equals(first.optString("productId")) || "activity".equals(first.optString("type"))) {
                continue;
            }
            String status = other.optString("status");
            if ("unpaid".equals(status) && order.getString("ownerId").equals(other.optString("ownerId"))) {
                throw new BackendServer.Failure("error.order.unpaid_order_exists", "您有未支付的订单");
            }
            if (("paid".equals(status) || "booked".equals(status))
                    && order.getJSONObject("consignee").optString("_id").equals(other.getJSONObject("consignee").optString("_id"))) {
                throw new BackendServer.Failure("error.order.product_already_purchased", "您已经购买过该产品");
            }
        }
    }

    /** Marks the user's collected coupons IDS used and answers their value; none may be spent where CAP is 0. */
    private static int spendVouchers(Store store, JSONObject user, JSONArray ids, int cap) throws JSONException {
        int sum = 0;
        for (String id : strings(ids)) {
            JSONObject coupon = store.byId("coupons", id);
            if (coupon == null || cap == 0 || !user.getString("_id").equals(coupon.optString("ownerId"))
                    || !"collected".equals(coupon.optString("status"))) {
                throw new BackendServer.Failure("error.order.voucher_invalid", "邦学币不可用");
            }
            sum += coupon.optInt("value");
        }
        for (String id : strings(ids)) {
            store.byId("coupons", id).put("status", "consumed");
        }
        return sum;
    }

    private static JSONObject ownOrder(Store store, JSONObject user, String id) throws JSONException {
        JSONObject order = store.byId("orders", id);
        if (order == null || !user.getString("_id").equals(order.optString("ownerId"))) {
            throw new BackendServer.Failure("error.order.not_found", "订单不存在");
        }
        return order;
    }

    private static List<JSONObject> tradeOrders(Store store, JSONObject user, String tradeNo) throws JSONException {
        List<JSONObject> orders = new ArrayList<>();
        for (JSONObject order : HomeEndpoints.items(store, "orders")) {
            if (tradeNo.equals(order.optString("tradeNo")) && user.getString("_id").equals(order.optString("ownerId"))) {
                orders.add(order);
            }
        }
        return orders;
    }

    private static JSONObject status(JSONObject order) throws JSONException {
        return new JSONObject().put("_id", order.getString("_id")).put("tradeNo", order.optString("tradeNo"))
                .put("status", order.getString("status")).put("amountPayable", order.optInt("amountPayable"));
    }

    /** The product and the class whose id is ID. */
    private static JSONObject[] classOf(Store store, String id) throws JSONException {
        for (JSONObject product : HomeEndpoints.items(store, "products")) {
            JSONArray classes = product.optJSONArray("items");
            for (int i = 0; classes != null && i < classes.length(); i++) {
                if (classes.getJSONObject(i).optString("_id").equals(id)) {
                    return new JSONObject[]{product, classes.getJSONObject(i)};
                }
            }
        }
        throw new BackendServer.Failure("error.term.not_found", "该班级不存在");
    }

    /** A class as a term of the old screens, with its course, school, campus and (from the point sent) distance. */
    private static JSONObject term(Store store, JSONObject product, JSONObject clazz, BackendServer.Call call) throws JSONException {
        JSONObject term = Store.copy(clazz);
        JSONObject campus = store.byId("campuses", clazz.optString("campusId"));
        JSONObject course = course(store, product);
        term.put("course", course).put("unitDuration", course.opt("unitDuration"))
                .put("promotion", new JSONObject().put("bookingFeeByVouchers", product.optInt("bookingFeeByVouchers")))
                .put("clazz", new JSONObject().put("school", course.getJSONObject("school")).put("campus", campus));
        JSONArray students = new JSONArray();
        for (int i = 0; i < clazz.optInt("enrolledCount"); i++) {
            students.put(new JSONObject());
        }
        term.put("students", students);
        if (campus != null && call != null && call.param("longitude") != null) {
            JSONArray at = campus.getJSONObject("address").getJSONArray("location");
            double dx = (at.getDouble(0) - Double.parseDouble(call.param("longitude"))) * 111320 * Math.cos(Math.toRadians(at.getDouble(1)));
            double dy = (at.getDouble(1) - Double.parseDouble(call.param("latitude", "0"))) * 110540;
            term.put("distance", (int) Math.round(Math.sqrt(dx * dx + dy * dy)));
        }
        return term;
    }

    /** A product as the old screens' course: its school, grades and subject resolved, lesson length from its schedule. */
    private static JSONObject course(Store store, JSONObject product) throws JSONException {
        JSONObject course = Store.copy(product, "items", "fees", "tenantId", "subject", "ageGrades");
        JSONObject school = store.byId("schools", product.optString("tenantId"));
        JSONObject campus = store.byId("campuses", product.optString("campusId"));
        course.put("school", new JSONObject().put("_id", school.getString("_id")).put("name", school.optString("name"))
                .put("contact", school.opt("contact")).put("address", campus == null ? new JSONObject() : campus.opt("address")));
        JSONArray grades = new JSONArray();
        for (String code : strings(product.optJSONArray("ageGrades"))) {
            JSONObject tag = store.find("tags", "code", code);
            grades.put(new JSONObject().put("code", code).put("text", tag == null ? code : tag.optString("text")));
        }
        JSONObject subject = store.byId("subjects", product.optString("subject"));
        course.put("ageGrades", grades).put("subjects", subject == null ? new JSONArray() : new JSONArray().put(subject));
        JSONArray schedule = product.optJSONArray("schedule");
        if (schedule != null && schedule.length() > 0) {
            course.put("unitDuration", minutes(schedule.getJSONObject(0).optString("endTime"))
                    - minutes(schedule.getJSONObject(0).optString("startTime")));
        }
        return course;
    }

    /** A one-page PDF receipt of a paid order (ASCII text: the standard fonts have no Chinese). */
    private static byte[] receipt(JSONObject order) throws JSONException {
        JSONObject item = order.getJSONArray("items").getJSONObject(0);
        String[] lines = {"Receipt", "Trade No: " + order.optString("tradeNo"), "Order: " + order.getString("_id"),
                "Item: " + item.optString("type") + " " + item.optString("_id") + " x" + item.optInt("count", 1),
                "Amount paid: " + order.optInt("amountPayable") + " CNY", "Date: " + order.optString("timestamp")};
        StringBuilder text = new StringBuilder("BT /F1 14 Tf 72 760 Td 20 TL");
        for (String line : lines) {
            text.append(" (").append(line.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") Tj T*");
        }
        text.append(" ET");
        String[] objects = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format(Locale.ROOT, "%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int start = pdf.length();
        pdf.append(xref).append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(start).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    private static int minutes(String time) {
        String[] parts = time.split(":");
        return parts.length < 2 ? 0 : Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
    }

    private static String isoNow() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ROOT);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    private static List<String> strings(JSONArray values) {
        List<String> strings = new ArrayList<>();
        for (int i = 0; values != null && i < values.length(); i++) {
            strings.add(values.optString(i));
        }
        return strings;
    }
}
