/*
 * Part of the backend stand-in (see BackendServer): my account, my children, their classes and
 * studies, my coupons, class hours, favorites and invitations.
 *
 * A child belongs to the guardian who added it ("guardianId"); the guardians added to it later are
 * kept on it as {mobile, role} and shown as the users of those mobiles. An invitation of another
 * parent ("invitations": inviterId, mobile, validUntil, reminded) is made by the invite page the
 * app shares; it counts as taken ("normal") once a user has that mobile, and earns the inviter
 * INVITE_REWARD 邦学币.
 *
 * A child joins a class (an item of a product) as a "students" item, the studies tab's (see
 * StudyEndpoints, whose lessons, roll calls, evaluations and comments the study history shows); a
 * class's QR code is the address of /qrcode/class_id/<id>. A coupon no one holds ("issued") can be
 * collected; its holder can hand it on ("transferring", with transfer.fromUserId) until someone
 * collects it. A class-hour account is a child's hours of one course: bought by the paid orders of
 * the course for that child (courseUnits each), spent by the lessons the child attended.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

class ProfileEndpoints {

    static final int INVITE_REWARD = 10;

    static void register(BackendServer server, final Store store) {
        // my account
        server.route("POST", "/user/change_name", call -> {
            String name = call.require("name").trim();
            if (name.length() < 2 || name.length() > 16) {
                throw new BackendServer.Failure("error.user.name_invalid", "限2～16个字符以内");
            }
            return set(call.requireUser(), "name", name);
        });
        server.route("POST", "/user/change_signature", call -> set(call.requireUser(), "signature", call.require("signature")));
        server.route("POST", "/user/change_gender", call -> set(call.requireUser(), "gender", oneOf(call, "gender", "male", "female")));
        server.route("POST", "/user/change_relation", call -> {
            JSONObject user = call.requireUser();
            String relation = oneOf(call, "relation", "father", "mother", "grandfather", "grandmother");
            if (children(store, user).isEmpty()) {
                throw new BackendServer.Failure("error.user.no_child", "请先添加孩子");
            }
            return set(user, "relation", relation);
        });
        server.route("POST", "/user/change_avatar", call -> {
            String avatar = call.require("avatar");
            call.requireUser().put("avatar", avatar).put("avatarThumbnail", avatar);
            return new JSONObject().put("avatar", avatar).put("avatarThumbnail", avatar);
        });
        server.route("POST", "/user/change_password", call -> {
            JSONObject user = call.requireUser();
            if (!user.optString("password").equals(call.param("oldPassword"))) {
                throw new BackendServer.Failure("error.user.password_invalid", "原密码错误");
            }
            return set(user, "password", call.require("newPassword"));
        });
        // binds a new mobile (with its bind_mobile code) and answers a new token
        server.route("POST", "/user/change_mobile", call -> {
            JSONObject user = call.requireUser();
            String mobile = mobile(call);
            JSONObject holder = store.find("users", "mobile", mobile);
            if (holder != null && holder != user) {
                throw new BackendServer.Failure("error.mobile.already_in_use", "该手机号已被使用");
            }
            if (!store.checkCode(mobile, "bind_mobile", call.param("mobileVerifyCode"), true)) {
                throw new BackendServer.Failure("error.mobile.verify_code_invalid", "验证码错误");
            }
            user.put("mobile", mobile);
            return store.issueToken(user.getString("_id"));
        });

        // the guardians of my children
        server.route("GET", "/child", call -> {
            JSONObject child = myChild(store, call.requireUser(), call.require("child_id"));
            JSONArray guardians = new JSONArray();
            JSONObject owner = store.byId("users", child.getString("guardianId"));
            guardians.put(guardian(owner, owner.optString("mobile"), child.optString("relation")));
            JSONArray added = child.optJSONArray("guardians");
            for (int i = 0; added != null && i < added.length(); i++) {
                String mobile = added.getJSONObject(i).getString("mobile");
                guardians.put(guardian(store.find("users", "mobile", mobile), mobile, added.getJSONObject(i).optString("role")));
            }
            return Store.copy(child, "guardians").put("guardians", guardians);
        });
        server.route("POST", "/guardian/add", call -> {
            JSONObject user = call.requireUser();
            String mobile = mobile(call);
            List<JSONObject> children = children(store, user);
            if (children.isEmpty()) {
                throw new BackendServer.Failure("error.guardian.no_child", "请先添加孩子");
            }
            for (JSONObject child : children) {
                if (mobile.equals(user.optString("mobile")) || addedGuardian(child, mobile)) {
                    throw new BackendServer.Failure("error.guardian.already_added", "该家长已添加");
                }
            }
            for (JSONObject child : children) {
                if (!child.has("guardians")) {
                    child.put("guardians", new JSONArray());
                }
                child.getJSONArray("guardians").put(new JSONObject().put("mobile", mobile)
                        .put("role", oneOf(call, "role", "father", "mother")));
            }
            return true;
        });

        // invitations
        server.route("GET", "/user/invitation/invitee/search", call -> {
            String inviterId = call.param("inviter_id", call.requireUser().getString("_id"));
            JSONArray invitations = new JSONArray();
            int taken = 0;
            for (JSONObject invitation : invitations(store, inviterId)) {
                String status = status(store, invitation);
                taken += "normal".equals(status) ? 1 : 0;
                invitations.put(new JSONObject().put("_id", invitation.getString("_id"))
                        .put("mobile", invitation.getString("mobile")).put("status", status)
                        .put("reminded", invitation.optBoolean("reminded")));
            }
            return new JSONObject().put("amount", taken * INVITE_REWARD).put("invitations", invitations);
        });
        server.route("POST", "/user/invitation/invitee/remind", call -> {
            JSONObject invitation = store.byId("invitations", call.require("invitationId"));
            if (invitation == null || !invitation.optString("inviterId").equals(call.requireUser().getString("_id"))
                    || !"pending".equals(status(store, invitation))) {
                throw new BackendServer.Failure("error.invitation.not_pending", "该邀请无需提醒");
            }
            if (invitation.optBoolean("reminded")) {
                throw new BackendServer.Failure("error.invitation.reminded", "已提醒过");
            }
            return set(invitation, "reminded", true);
        });
        // an invitation to become a guardian of my children, answered with the link to share
        server.route("POST", "/user/invitation/send", call -> {
            JSONObject user = call.requireUser();
            JSONObject invitation = store.insert("invitations", new JSONObject(call.json.toString())
                    .put("inviterId", user.getString("_id")).put("validUntil", utc(new Date(System.currentTimeMillis() + 72 * 3600 * 1000L))));
            return "http://" + call.headers.get("host") + "/invitation/id/" + invitation.getString("_id");
        });

        // my children
        server.route("POST", "/child/change_name", call -> {
            String name = call.require("name").trim();
            if (name.length() > 16) {
                throw new BackendServer.Failure("error.child.name_invalid", "姓名格式不正确");
            }
            return set(myChild(store, call), "name", name);
        });
        server.route("POST", "/child/change_nickname", call -> set(myChild(store, call), "nickname", call.param("nickname", "").trim()));
        server.route("POST", "/child/change_gender", call -> set(myChild(store, call), "gender", oneOf(call, "gender", "male", "female")));
        server.route("POST", "/child/change_birthday", call -> {
            String birthday = call.require("birthday");
            if (!birthday.matches("\\d{4}-\\d{2}-\\d{2}") || birthday.compareTo(utc(new Date())) > 0) {
                throw new BackendServer.Failure("error.child.birthday_invalid", "生日不正确");
            }
            return set(myChild(store, call), "birthday", birthday);
        });
        server.route("POST", "/child/change_avatar", call -> {
            String avatar = call.require("avatar");
            myChild(store, call).put("avatar", avatar).put("avatarThumbnail", avatar);
            return new JSONObject().put("avatar", avatar).put("avatarThumbnail", avatar);
        });
        server.route("POST", "/child/delete", call -> {
            store.remove("children", myChild(store, call.requireUser(), call.require("_id")));
            return true;
        });

        // their classes: the class of a QR code, joining it, the classes joined
        server.route("GET", "/qrcode", call -> {
            call.requireUser();
            JSONObject[] clazz = classOf(store, call.require("class_id"));
            JSONObject school = HomeEndpoints.tenant(store, clazz[0].optString("tenantId"));
            JSONObject teacher = clazz[1].optJSONObject("teacher");
            return new JSONObject().put("type", "class").put("_id", clazz[1].getString("_id"))
                    .put("name", clazz[1].optString("name")).put("logo", school.optString("logoThumbnail"))
                    .put("status", ended(clazz[1]) ? "ended" : "normal").put("studentCount", clazz[1].optInt("studentCount"))
                    .put("creationDate", clazz[1].optString("dateFrom", clazz[0].getJSONObject("creation").optString("timestamp")).substring(0, 10))
                    .put("teacher", new JSONObject().put("name", teacher == null ? "" : teacher.optString("name")))
                    .put("course", new JSONObject().put("name", clazz[0].optString("name")))
                    .put("school", new JSONObject().put("name", school.optString("name")));
        });
        server.route("GET", "/child/is_joined", call -> {
            myChild(store, call.requireUser(), call.require("child_id"));
            return student(store, call.param("child_id"), call.require("class_id")) != null;
        });
        server.route("POST", "/child/join_class", call -> {
            JSONObject child = myChild(store, call.requireUser(), call.require("childId"));
            JSONObject[] clazz = classOf(store, call.require("classId"));
            if (ended(clazz[1])) {
                throw new BackendServer.Failure("error.class.not_open", "该班级已结束");
            }
            if (student(store, child.getString("_id"), clazz[1].getString("_id")) != null) {
                throw new BackendServer.Failure("error.class.already_joined", "已经加入该班级");
            }
            clazz[1].put("studentCount", clazz[1].optInt("studentCount") + 1);
            return store.insert("students", new JSONObject().put("childId", child.getString("_id"))
                    .put("termId", clazz[1].getString("_id")).put("joinDate", call.param("joinDate", utc(new Date()).substring(0, 10))))
                    .getString("_id");
        });
        server.route("POST", "/child/classes", call -> {
            JSONArray classes = new JSONArray();
            for (JSONObject[] place : places(store, myChild(store, call.requireUser(), call.require("child_id")))) {
                classes.put(new JSONObject().put("_id", place[2].getString("_id")).put("name", place[2].optString("name"))
                        .put("logo", place[1].optString("coverThumbnail")));
            }
            return BackendServer.page(classes, call);
        });

        // their studies
        server.route("GET", "/child/studies", call -> {
            JSONArray studies = new JSONArray();
            for (JSONObject[] place : places(store, myChild(store, call.requireUser(), call.require("child_id")))) {
                List<JSONObject> lessons = StudyEndpoints.lessons(place[2]);
                JSONObject school = HomeEndpoints.tenant(store, place[1].optString("tenantId"));
                studies.put(new JSONObject().put("studentId", place[0].getString("_id"))
                        .put("classTermId", place[2].getString("_id")).put("className", place[2].optString("name"))
                        .put("classLogo", place[1].optString("coverThumbnail"))
                        .put("schoolName", school.optString("shortName")).put("schoolLogo", school.optString("logoThumbnail"))
                        .put("status", ended(place[2]) ? "已结课" : "学习中")
                        .put("dateFrom", lessons.isEmpty() ? "" : lessons.get(0).getString("date"))
                        .put("dateTo", lessons.isEmpty() ? "" : lessons.get(lessons.size() - 1).getString("date")));
            }
            return studies;
        });
        server.route("GET", "/course/count", call -> {
            int studying = 0;
            for (JSONObject[] place : places(store, myChild(store, call.requireUser(), call.require("child_id")))) {
                studying += ended(place[2]) ? 0 : 1;
            }
            return studying;
        });
        // the lessons the student was called at, newest first, after from_id
        server.route("GET", "/evaluation/list", call -> {
            call.requireUser();
            String studentId = call.require("student_id");
            JSONObject[] clazz = classOf(store, call.require("term_id"));
            JSONObject school = HomeEndpoints.tenant(store, clazz[0].optString("tenantId"));
            JSONObject teacher = clazz[1].optJSONObject("teacher");
            JSONObject term = new JSONObject().put("courseName", clazz[0].optString("name"))
                    .put("schoolName", school.optString("shortName")).put("courseCoverThumbnail", clazz[0].optString("coverThumbnail"))
                    .put("teacherName", teacher == null ? "" : teacher.optString("name"));
            List<JSONObject> lessons = StudyEndpoints.lessons(clazz[1]);
            JSONArray rows = new JSONArray();
            boolean after = call.param("from_id") == null;
            for (int i = lessons.size() - 1; i >= 0 && rows.length() < call.intParam("limit", 10); i--) {
                JSONObject row = evaluatedLesson(store, studentId, clazz[1].getString("_id"), lessons.get(i));
                if (row != null && after) {
                    rows.put(row);
                }
                after |= row != null && row.getString("_id").equals(call.param("from_id"));
            }
            return new JSONObject().put("term", term).put("lessons", rows);
        });

        // my coupons
        server.route("POST", "/coupon/details", call -> {
            JSONObject coupon = StudyEndpoints.byId(store, "coupons", call.require("id"), "该邦学币不存在");
            JSONObject shown = Store.copy(coupon, "ownerId", "transfer");
            String status = coupon.optString("status");
            shown.put("status", "issued".equals(status) ? "normal" : status);
            if (coupon.has("ownerId")) {
                shown.put("owner", new JSONObject().put("_id", coupon.getString("ownerId")));
            }
            if (coupon.has("transfer")) {
                JSONObject from = store.byId("users", coupon.getJSONObject("transfer").getString("fromUserId"));
                shown.put("transfer", new JSONObject().put("fromUser", new JSONObject()
                        .put("_id", from.getString("_id")).put("name", from.optString("name"))));
            }
            return shown;
        });
        server.route("POST", "/coupon/collect", call -> {
            JSONObject user = call.requireUser();
            JSONObject coupon = StudyEndpoints.byId(store, "coupons", call.require("id"), "该邦学币不存在");
            boolean transferred = "transferring".equals(coupon.optString("status"));
            if (!"issued".equals(coupon.optString("status")) && !transferred
                    || transferred && user.getString("_id").equals(coupon.optString("ownerId"))) {
                throw new BackendServer.Failure("error.coupon.not_collectable", "该邦学币不能领取");
            }
            coupon.put("ownerId", user.getString("_id")).put("status", "collected").put("collectAt", utc(new Date()));
            if (transferred) {
                coupon.put("source", "others");
            }
            return true;
        });
        server.route("POST", "/coupon/transfer", call -> {
            JSONObject user = call.requireUser();
            JSONObject coupon = StudyEndpoints.byId(store, "coupons", call.require("couponId"), "该邦学币不存在");
            if (!user.getString("_id").equals(coupon.optString("ownerId")) || !"collected".equals(coupon.optString("status"))) {
                throw new BackendServer.Failure("error.coupon.not_transferable", "该邦学币不能转赠");
            }
            coupon.put("status", "transferring").put("transfer", new JSONObject().put("fromUserId", user.getString("_id")));
            return true;
        });

        // class hours
        server.route("GET", "/account/list", call -> {
            List<JSONObject> accounts = new ArrayList<>();
            for (JSONObject child : children(store, call.requireUser())) {
                for (JSONObject product : HomeEndpoints.items(store, "products")) {
                    List<JSONObject> moves = transactions(store, child, product);
                    if (!moves.isEmpty()) {
                        int balance = 0;
                        for (JSONObject move : moves) {
                            balance += move.getInt("io") * move.getInt("amount");
                        }
                        accounts.add(new JSONObject().put("_id", child.getString("_id") + "." + product.getString("_id"))
                                .put("type", "course").put("balance", balance).put("timestamp", moves.get(0).getString("timestamp"))
                                .put("product", new JSONObject().put("_id", product.getString("_id")).put("name", product.optString("name")))
                                .put("owner", new JSONObject().put("_id", child.getString("_id")).put("name", child.optString("name"))));
                    }
                }
            }
            sortByTimestamp(accounts);
            return BackendServer.page(new JSONArray(accounts), call);
        });
        server.route("GET", "/account/transaction/list", call -> {
            String[] account = call.require("accountId").split("\\.");
            JSONObject child = myChild(store, call.requireUser(), account[0]);
            List<JSONObject> moves = transactions(store, child, StudyEndpoints.byId(store, "products", account[1], "该课程不存在"));
            JSONArray shown = new JSONArray();
            for (JSONObject move : moves) {
                shown.put(Store.copy(move).put("amount", String.valueOf(move.getInt("amount"))));
            }
            return new JSONObject().put("transactions", BackendServer.page(shown, call));
        });

        // my favorites: the targets of my favorite ratings of one type, with their rating id
        server.route("GET", "/user/rating/list", call -> {
            String userId = call.param("user_id", call.requireUser().getString("_id"));
            String targetType = call.require("target_type");
            String collection = targetType.startsWith("product") ? "products" : "school".equals(targetType) ? "schools" : "activities";
            List<JSONObject> targets = new ArrayList<>();
            JSONArray ratings = store.all("ratings");
            for (int i = ratings.length() - 1; i >= 0; i--) {
                JSONObject rating = ratings.getJSONObject(i);
                JSONObject target = store.byId(collection, rating.optString("targetId"));
                if (target != null && userId.equals(rating.optString("userId")) && call.require("type").equals(rating.optString("type"))) {
                    targets.add(favorite(store, collection, target, call).put("ratingId", rating.getString("_id"))
                            .put("timestamp", rating.optString("timestamp", "")));
                }
            }
            return new JSONObject().put("targets", BackendServer.page(new JSONArray(targets), call));
        });
    }

    /** The children whose guardian is USER. */
    static List<JSONObject> children(Store store, JSONObject user) throws JSONException {
        List<JSONObject> children = new ArrayList<>();
        JSONArray all = store.all("children");
        for (int i = 0; i < all.length(); i++) {
            if (user.getString("_id").equals(all.getJSONObject(i).optString("guardianId"))) {
                children.add(all.getJSONObject(i));
            }
        }
        return children;
    }

    /** The child of USER with the id, or a refusal. */
    static JSONObject myChild(Store store, JSONObject user, String childId) throws JSONException {
        JSONObject child = store.byId("children", childId);
        if (child == null || !user.getString("_id").equals(child.optString("guardianId"))) {
            throw new BackendServer.Failure("error.child.not_found", "孩子不存在");
        }
        return child;
    }

    /** The child of the signed-in user sent as childId. */
    private static JSONObject myChild(Store store, BackendServer.Call call) throws JSONException {
        return myChild(store, call.requireUser(), call.require("childId"));
    }

    /** The class (an item of a product) as {its product, the class}, or a refusal. */
    private static JSONObject[] classOf(Store store, String classId) {
        JSONObject[] clazz = StudyEndpoints.clazz(store, classId);
        if (clazz == null) {
            throw new BackendServer.Failure("error.class.not_found", "班级不存在");
        }
        return clazz;
    }

    /** The child's place in the class, or null. */
    private static JSONObject student(Store store, String childId, String classId) {
        JSONArray all = store.all("students");
        for (int i = 0; i < all.length(); i++) {
            JSONObject student = all.optJSONObject(i);
            if (student.optString("childId").equals(childId) && student.optString("termId").equals(classId)) {
                return student;
            }
        }
        return null;
    }

    /** The child's places in classes, each as {student, product, class}. */
    private static List<JSONObject[]> places(Store store, JSONObject child) {
        List<JSONObject[]> places = new ArrayList<>();
        JSONArray all = store.all("students");
        for (int i = 0; i < all.length(); i++) {
            JSONObject student = all.optJSONObject(i);
            JSONObject[] clazz = StudyEndpoints.clazz(store, student.optString("termId"));
            if (clazz != null && student.optString("childId").equals(child.optString("_id"))) {
                places.add(new JSONObject[]{student, clazz[0], clazz[1]});
            }
        }
        return places;
    }

    /** Whether the class's last lesson is over. */
    private static boolean ended(JSONObject clazz) throws JSONException {
        List<JSONObject> lessons = StudyEndpoints.lessons(clazz);
        return !lessons.isEmpty() && StudyEndpoints.ended(lessons.get(lessons.size() - 1));
    }

    /** A lesson the student was called at, as the evaluation list shows it, or null. */
    private static JSONObject evaluatedLesson(Store store, String studentId, String termId, JSONObject lesson) throws JSONException {
        JSONObject rollcall = StudyEndpoints.atLesson(store, "rollcalls", studentId, termId, lesson.getInt("lessonNo"));
        if (rollcall == null) {
            return null;
        }
        String attendance = rollcall.optString("attendance");
        JSONObject row = new JSONObject().put("_id", termId + "." + lesson.getInt("lessonNo"))
                .put("lessonNo", lesson.getInt("lessonNo")).put("startTime", StudyEndpoints.local(
                        StudyEndpoints.parse(lesson.getString("startTime")), "yyyy-MM-dd HH:mm"))
                .put("rollcallAttendance", "dayOff".equals(attendance) ? "day_off" : attendance)
                .put("rollcallReasonForAbsence", rollcall.optString("reasonForAbsence"));
        JSONObject homework = StudyEndpoints.atLesson(store, "homeworks", null, termId, lesson.getInt("lessonNo"));
        if (homework != null) {
            row.put("content", homework.optString("content")).putOpt("photos", homework.opt("photos"));
        }
        JSONObject evaluation = StudyEndpoints.atLesson(store, "evaluations", studentId, termId, lesson.getInt("lessonNo"));
        if (evaluation != null) {
            JSONObject shown = StudyEndpoints.evaluation(store, evaluation);
            JSONArray comments = new JSONArray();
            for (int i = 0; i < shown.getJSONArray("comments").length(); i++) {
                JSONObject comment = shown.getJSONArray("comments").getJSONObject(i);
                JSONObject by = comment.getJSONObject("creation").getJSONObject("user");
                JSONObject reference = store.byId("comments", comment.optString("referenceId"));
                JSONObject to = reference == null ? null : reference.getJSONObject("creation").getJSONObject("user");
                comments.put(new JSONObject().put("_id", comment.getString("_id")).put("text", comment.optString("text"))
                        .put("createrId", by.optString("_id")).put("createrName", by.optString("name"))
                        .putOpt("replyToUserId", to == null ? null : to.optString("_id"))
                        .putOpt("replyToUserName", to == null ? null : to.optString("name")));
            }
            String created = evaluation.getJSONObject("creation").getString("timestamp");
            row.put("evaluation", new JSONObject().put("_id", evaluation.getString("_id"))
                    .put("comment", evaluation.optString("comment")).put("score", evaluation.opt("score"))
                    .putOpt("photos", evaluation.opt("photos")).put("comments", comments)
                    .put("createTime", StudyEndpoints.local(StudyEndpoints.parse(created), "yyyy-MM-dd HH:mm")));
        }
        return row;
    }

    /**
     * The moves of the child's hours of a course, newest first: a purchase by each paid order of
     * the course for the child (a refund when the order was refunded), a spending by each lesson
     * of its classes the child attended.
     */
    private static List<JSONObject> transactions(Store store, JSONObject child, JSONObject product) throws JSONException {
        List<JSONObject> moves = new ArrayList<>();
        for (JSONObject order : HomeEndpoints.items(store, "orders")) {
            JSONObject consignee = order.optJSONObject("consignee");
            JSONArray items = order.optJSONArray("items");
            boolean refunded = "refunded".equals(order.optString("status"));
            for (int i = 0; items != null && consignee != null && i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                if (child.getString("_id").equals(consignee.optString("_id")) && product.getString("_id").equals(item.optString("productId"))
                        && ("paid".equals(order.optString("status")) || refunded)) {
                    int units = product.optInt("courseUnits") * item.optInt("count", 1);
                    moves.add(move("purchase", 1, units, order.optString("timestamp")));
                    if (refunded) {
                        moves.add(move("refund", -1, units, order.optString("timestamp")));
                    }
                }
            }
        }
        for (JSONObject[] place : places(store, child)) {
            if (place[1] != product) {
                continue;
            }
            for (JSONObject lesson : StudyEndpoints.lessons(place[2])) {
                JSONObject rollcall = StudyEndpoints.atLesson(store, "rollcalls", place[0].getString("_id"), place[2].getString("_id"), lesson.getInt("lessonNo"));
                if (rollcall != null && "attended".equals(rollcall.optString("attendance"))) {
                    moves.add(move("course.consume", -1, lesson.getInt("units"), lesson.getString("startTime")));
                }
            }
        }
        sortByTimestamp(moves);
        return moves;
    }

    private static JSONObject move(String type, int io, int amount, String timestamp) throws JSONException {
        return new JSONObject().put("type", type).put("io", io).put("amount", amount).put("timestamp", timestamp);
    }

    private static void sortByTimestamp(List<JSONObject> items) {
        Collections.sort(items, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return b.optString("timestamp").compareTo(a.optString("timestamp"));
            }
        });
    }

    /** A favorite course, school or activity as the favorites rows read it. */
    private static JSONObject favorite(Store store, String collection, JSONObject target, BackendServer.Call call) throws JSONException {
        JSONObject shown = new JSONObject().put("_id", target.getString("_id")).put("name", target.optString("name"))
                .put("status", target.optString("status"));
        JSONObject address;
        if ("products".equals(collection)) {
            JSONObject school = HomeEndpoints.tenant(store, target.optString("tenantId"));
            JSONObject campus = store.byId("campuses", target.optString("campusId"));
            address = campus == null ? new JSONObject() : campus.getJSONObject("address");
            shown.put("logo", target.optString("coverThumbnail")).put("school", new JSONObject().put("shortName", school.optString("shortName")))
                    .put("bookingFeeByVouchers", target.optInt("bookingFeeByVouchers")).put("totalFee", target.optInt("totalFee"))
                    .put("ageGrades", texts(store, "tags", "code", target.optJSONArray("ageGrades"), "text"));
        } else if ("schools".equals(collection)) {
            JSONObject tenant = HomeEndpoints.tenant(store, target.getString("_id"));
            address = tenant.optJSONObject("address") == null ? new JSONObject() : tenant.getJSONObject("address");
            shown.put("logo", target.optString("logoThumbnail")).put("contact", target.opt("contact"))
                    .put("reputationCount", target.getJSONObject("statistics").optInt("reputationCount"))
                    .put("subjects", texts(store, "subjects", "_id", target.optJSONArray("subjects"), "name"));
        } else {
            address = target.getJSONObject("address");
            shown.put("logo", target.optString("cover")).put("dateFrom", target.optString("dateFrom"))
                    .put("totalFee", target.optInt("fee"));
        }
        JSONObject city = store.find("cities", "city", address.optString("city"));
        shown.put("address", Store.copy(address).put("provinceName", city == null ? "" : city.optString("provinceName")));
        JSONArray location = address.optJSONArray("location");
        String lng = call.param("longitude");
        String lat = call.param("latitude");
        if (location != null && lng != null && lat != null) {
            double dLat = Math.toRadians(location.getDouble(1) - Double.parseDouble(lat));
            double dLng = Math.toRadians(location.getDouble(0) - Double.parseDouble(lng));
            double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(Double.parseDouble(lat)))
                    * Math.cos(Math.toRadians(location.getDouble(1))) * Math.pow(Math.sin(dLng / 2), 2);
            shown.put("distance", (int) Math.round(2 * 6371000 * Math.asin(Math.sqrt(h))));
        }
        return shown;
    }

    /** The FIELD of the items of NAME whose KEY is one of VALUES, in their order. */
    private static JSONArray texts(Store store, String name, String key, JSONArray values, String field) {
        JSONArray texts = new JSONArray();
        for (int i = 0; values != null && i < values.length(); i++) {
            JSONObject item = store.find(name, key, values.optString(i));
            texts.put(item == null ? values.optString(i) : item.optString(field));
        }
        return texts;
    }

    static Object set(JSONObject item, String key, Object value) throws JSONException {
        item.put(key, value);
        return true;
    }

    static String oneOf(BackendServer.Call call, String name, String... values) {
        String value = call.require(name);
        for (String allowed : values) {
            if (allowed.equals(value)) {
                return value;
            }
        }
        throw new BackendServer.Failure("error.param.invalid", "参数错误 " + name);
    }

    static String utc(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    /** The "mobile" parameter, refused unless it is a mainland mobile number. */
    static String mobile(BackendServer.Call call) {
        String mobile = call.require("mobile");
        if (!mobile.matches("^1\\d{10}$")) {
            throw new BackendServer.Failure("error.mobile.invalid", "手机号码格式不正确");
        }
        return mobile;
    }

    private static boolean addedGuardian(JSONObject child, String mobile) throws JSONException {
        JSONArray added = child.optJSONArray("guardians");
        for (int i = 0; added != null && i < added.length(); i++) {
            if (mobile.equals(added.getJSONObject(i).optString("mobile"))) {
                return true;
            }
        }
        return false;
    }

    /** A guardian as the child's guardian list shows it: the user of the mobile, when there is one. */
    private static JSONObject guardian(JSONObject user, String mobile, String role) throws JSONException {
        JSONObject guardian = new JSONObject().put("role", role).put("contact", new JSONObject().put("mobile", mobile));
        if (user != null) {
            guardian.put("_id", user.getString("_id")).put("name", user.optString("name"))
                    .putOpt("avatarThumbnail", user.opt("avatarThumbnail"));
        }
        return guardian;
    }

    /** The invitations of a mobile that INVITERID made. */
    private static List<JSONObject> invitations(Store store, String inviterId) throws JSONException {
        List<JSONObject> invitations = new ArrayList<>();
        JSONArray all = store.all("invitations");
        for (int i = 0; i < all.length(); i++) {
            JSONObject invitation = all.getJSONObject(i);
            if (inviterId.equals(invitation.optString("inviterId")) && invitation.has("mobile")) {
                invitations.add(invitation);
            }
        }
        return invitations;
    }

    /** normal once the invitee has signed up, else expired after validUntil, else pending. */
    private static String status(Store store, JSONObject invitation) {
        if (store.find("users", "mobile", invitation.optString("mobile")) != null) {
            return "normal";
        }
        return utc(new Date()).compareTo(invitation.optString("validUntil", "9999")) > 0 ? "expired" : "pending";
    }
}
