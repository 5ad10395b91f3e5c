/*
 * Part of the backend stand-in (see BackendServer): events.
 *
 * Free activities hand out tickets ("tickets": activityId, ownerId, code), each one counted in the
 * activity's participants.registered. The stage-based (legacy) activities keep their stages in
 * "activityStages" (fields asked, levels with fee and quota), the people signed up in
 * "activityParticipants" and their registrations for a stage's level in "activityRegistrations".
 */
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class EventEndpoints {

    static void register(BackendServer server, final Store store) {
        // free tickets, within the activity's quota and the tickets each user may hold
        server.route("POST", "/activity/ticket/collect", call -> {
            JSONObject user = call.requireUser();
            JSONObject activity = activity(store, call.require("activityId"));
            int count = call.intParam("count", 1);
            if (activity.optInt("fee") != 0) {
                throw new BackendServer.Failure("error.activity.not_free", "该活动需付费报名");
            }
            checkOpen(activity);
            int perUser = store.byId("app", "app").getJSONObject("constants").getJSONObject("activity").getInt("ticketsPerUser");
            if (count < 1 || tickets(store, activity.getString("_id"), user.getString("_id")).size() + count > perUser) {
                throw new BackendServer.Failure("error.ticket.limit_exceeded", "每人最多可领取" + perUser + "张");
            }
            JSONObject participants = activity.getJSONObject("participants");
            int quota = activity.optInt("quota");
            if (quota > 0 && participants.optInt("registered") + count > quota) {
                throw new BackendServer.Failure("error.activity.quota_exceeded", "可用名额已达到上限");
            }
            participants.put("registered", participants.optInt("registered") + count);
            JSONArray ids = new JSONArray();
            for (int i = 0; i < count; i++) {
                JSONObject ticket = store.insert("tickets", new JSONObject().put("activityId", activity.getString("_id"))
                        .put("ownerId", user.getString("_id")).put("status", "valid").put("timestamp", iso(Instant.now())));
                ids.put(ticket.put("code", String.format("%08d", Math.abs(ticket.getString("_id").hashCode()) % 100000000)).getString("_id"));
            }
            return ids;
        });

        // my tickets, one row per activity with their number
        server.route("GET", "/activity/ticket/collected", call -> {
            JSONObject user = call.requireUser();
            List<String> activityIds = new ArrayList<>();
            for (JSONObject ticket : HomeEndpoints.items(store, "tickets")) {
                if (ticket.getString("ownerId").equals(user.getString("_id")) && any(call.param("status"), ticket.optString("status"))
                        && !activityIds.contains(ticket.getString("activityId"))) {
                    activityIds.add(0, ticket.getString("activityId"));
                }
            }
            JSONArray rows = new JSONArray();
            for (String id : activityIds) {
                JSONObject shown = HomeEndpoints.activity(store, store.byId("activities", id), null);
                rows.put(new JSONObject().put("activity", shown).put("sponsor", shown.get("sponsor")).put("owner", owner(user))
                        .put("tickets", tickets(store, id, user.getString("_id")).size()));
            }
            return BackendServer.page(rows, call);
        });
        server.route("GET", "/activity/ticket/search", call -> {
            JSONObject user = call.requireUser();
            JSONArray found = new JSONArray();
            for (JSONObject ticket : HomeEndpoints.items(store, "tickets")) {
                if (ticket.getString("ownerId").equals(user.getString("_id")) && Store.matches(ticket, "activityId", call.param("activity_id"))
                        && Store.matches(ticket, "ownerId", call.param("owner_id")) && any(call.param("status"), ticket.optString("status"))) {
                    JSONObject shown = HomeEndpoints.activity(store, store.byId("activities", ticket.getString("activityId")), null);
                    found.put(Store.copy(ticket).put("activity", shown).put("sponsor", shown.get("sponsor")).put("owner", owner(user)));
                }
            }
            return found;
        });

        // the stage-based activities
        server.route("GET", "/activity/stage/current", call -> {
            JSONObject stage = currentStage(store, call.require("activity_id"));
            JSONObject shown = Store.copy(stage);
            JSONArray levels = shown.getJSONArray("levels");
            for (int i = 0; i < levels.length(); i++) {
                int registered = 0;
                int purchased = 0;
                for (JSONObject registration : HomeEndpoints.items(store, "activityRegistrations")) {
                    if (registration.getJSONObject("level").getString("_id").equals(levels.getJSONObject(i).getString("_id"))) {
                        registered++;
                        purchased += completed(store, registration) ? 1 : 0;
                    }
                }
                levels.getJSONObject(i).put("participants", new JSONObject().put("registered", registered).put("purchased", purchased));
            }
            JSONArray participants = new JSONArray();
            JSONObject user = call.user();
            for (JSONObject participant : HomeEndpoints.items(store, "activityParticipants")) {
                if (user != null && participant.getString("userId").equals(user.getString("_id"))
                        && participant.getString("stageId").equals(stage.getString("_id"))) {
                    JSONObject registration = registrationOf(store, participant.getString("_id"));
                    if (registration != null) {
                        registration = Store.copy(registration).put("order", new JSONObject().put("isCompleted", completed(store, registration)));
                    }
                    participants.put(Store.copy(participant).putOpt("registration", registration));
                }
            }
            return shown.put("participants", participants);
        });
        server.route("GET", "/activity/news/search", call -> {
            JSONArray news = new JSONArray();
            for (JSONObject one : HomeEndpoints.items(store, "activityNews")) {
                if (Store.matches(one, "activityId", call.param("activity_id"))) {
                    news.put(Store.copy(one, "content"));
                }
            }
            return new JSONObject().put("count", news.length()).put("news", BackendServer.page(news, call));
        });
        server.route("GET", "/activity/news", call -> {
            JSONObject news = store.byId("activityNews", call.require("news_id"));
            if (news == null) {
                throw new BackendServer.Failure("error.news.not_found", "该新闻不存在");
            }
            return news;
        });
        // the public distributors of the activity's city (or of the province and city sent)
        server.route("GET", "/activity/distributor/search", call -> {
            JSONObject address = call.param("activity_id") == null ? new JSONObject()
                    : activity(store, call.param("activity_id")).getJSONObject("address");
            JSONArray found = new JSONArray();
            for (JSONObject distributor : HomeEndpoints.items(store, "distributors")) {
                JSONObject at = distributor.getJSONObject("address");
                if (distributor.optBoolean("isPublic") && Store.matches(at, "province", address.optString("province", call.param("province")))
                        && Store.matches(at, "city", address.optString("city", call.param("city")))
                        && distributor.getString("name").contains(call.param("keyword", ""))) {
                    found.put(distributor);
                }
            }
            return BackendServer.page(found, call);
        });
        server.route("POST", "/activity/participant/create", call -> {
            JSONObject user = call.requireUser();
            JSONObject stage = store.byId("activityStages", call.require("stageId"));
            if (stage == null) {
                throw new BackendServer.Failure("error.stage.not_found", "报名阶段不存在");
            }
            JSONObject participant = participantFields(store, call.json, stage);
            participant.put("stageId", stage.getString("_id")).put("activityId", stage.getString("activityId"))
                    .put("userId", user.getString("_id")).put("timestamp", iso(Instant.now()));
            return store.insert("activityParticipants", participant).getString("_id");
        });
        server.route("POST", "/activity/participant/update", call -> {
            JSONObject participant = ownParticipant(store, call, call.require("_id"));
            JSONObject fields = participantFields(store, call.json, store.byId("activityStages", participant.getString("stageId")));
            for (Iterator<String> keys = fields.keys(); keys.hasNext(); ) {
                String key = keys.next();
                participant.put(key, fields.get(key));
            }
            return participant;
        });
        // a participant's registration for a level of the stage: what it costs
        server.route("POST", "/activity/register", call -> {
            JSONObject participant = ownParticipant(store, call, call.require("participantId"));
            JSONObject stage = store.byId("activityStages", participant.getString("stageId"));
            if (!Instant.now().isBefore(Instant.parse(stage.getString("registrationDateTo")))) {
                throw new BackendServer.Failure("error.stage.registration_closed", "报名已截止");
            }
            JSONObject level = level(stage, call.require("levelId"));
            int taken = 0;
            for (JSONObject registration : HomeEndpoints.items(store, "activityRegistrations")) {
                taken += registration.getJSONObject("level").getString("_id").equals(level.getString("_id")) ? 1 : 0;
            }
            JSONObject registration = registrationOf(store, participant.getString("_id"));
            if (registration == null && level.optInt("quota") > 0 && taken >= level.optInt("quota")) {
                throw new BackendServer.Failure("error.stage.quota_exceeded", "该级别名额已满");
            }
            if (registration == null) {
                registration = store.insert("activityRegistrations", new JSONObject().put("participantId", participant.getString("_id")));
            }
            int amount = level.optBoolean("isFree") ? 0 : level.optInt("fee");
            registration.put("stageId", stage.getString("_id")).put("level", Store.copy(level)).put("amount", amount)
                    .put("certificate", new JSONObject().put("secret", call.param("certificate", "")))
                    .put("distributorId", call.param("distributorId", "")).put("timestamp", iso(Instant.now()));
            return new JSONObject().put("_id", registration.getString("_id")).put("amount", amount);
        });
        server.route("GET", "/activity/progress", call -> {
            JSONObject participant = ownParticipant(store, call, call.require("participant_id"));
            JSONObject stage = store.byId("activityStages", participant.getString("stageId"));
            JSONArray progress = new JSONArray();
            JSONObject registration = registrationOf(store, participant.getString("_id"));
            if (registration != null) {
                progress.put(new JSONObject().put("action", "register").put("timestamp", registration.getString("timestamp")));
                if (completed(store, registration) && registration.getInt("amount") > 0) {
                    progress.put(new JSONObject().put("action", "purchase").put("amount", registration.getInt("amount"))
                            .put("timestamp", registration.getString("timestamp")));
                }
            }
            return new JSONObject().put("activity", new JSONObject().put("name", store.byId("activities", participant.getString("activityId")).getString("name")))
                    .put("stages", new JSONArray().put(new JSONObject().put("name", stage.getString("name")).put("progress", progress)))
                    .put("participant", new JSONObject().put("name", participant.getString("name"))
                            .put("level", participant.getJSONObject("level").optString("name")).put("timestamp", participant.getString("timestamp")));
        });
    }

    /** A time as the app reads the server's: UTC with milliseconds. */
    static String iso(Instant time) {
        return DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC).format(time);
    }

    static JSONObject activity(Store store, String id) {
        JSONObject activity = store.byId("activities", id);
        if (activity == null) {
            throw new BackendServer.Failure("error.activity.not_found", "该活动不存在");
        }
        return activity;
    }

    /** Refuses a sign-up to an activity that is suspended, ended or past its registration date. */
    static void checkOpen(JSONObject activity) {
        if (!"normal".equals(activity.optString("status"))
                || !Instant.now().isBefore(Instant.parse(activity.optString("registrationDateTo")))) {
            throw new BackendServer.Failure("error.activity.registration_closed", "报名已关闭");
        }
    }

    private static List<JSONObject> tickets(Store store, String activityId, String ownerId) throws JSONException {
        List<JSONObject> tickets = new ArrayList<>();
        for (JSONObject ticket : HomeEndpoints.items(store, "tickets")) {
            if (ticket.getString("activityId").equals(activityId) && ticket.getString("ownerId").equals(ownerId)) {
                tickets.add(ticket);
            }
        }
        return tickets;
    }

    private static JSONObject owner(JSONObject user) throws JSONException {
        return new JSONObject().put("_id", user.getString("_id")).put("name", user.optString("name")).put("mobile", user.optString("mobile"));
    }

    private static boolean any(String wanted, String value) {
        return wanted == null || "_all".equals(wanted) || wanted.equals(value);
    }

    /** The stage of the activity whose registration opened last. */
    static JSONObject currentStage(Store store, String activityId) {
        JSONObject current = null;
        for (JSONObject stage : HomeEndpoints.items(store, "activityStages")) {
            if (stage.optString("activityId").equals(activityId) && Instant.now().isAfter(Instant.parse(stage.optString("registrationDateFrom")))
                    && (current == null || stage.optString("registrationDateFrom").compareTo(current.optString("registrationDateFrom")) > 0)) {
                current = stage;
            }
        }
        if (current == null) {
            throw new BackendServer.Failure("error.stage.not_found", "该活动暂无报名阶段");
        }
        return current;
    }

    static JSONObject level(JSONObject stage, String id) throws JSONException {
        JSONArray levels = stage.getJSONArray("levels");
        for (int i = 0; i < levels.length(); i++) {
            if (levels.getJSONObject(i).getString("_id").equals(id) || levels.getJSONObject(i).getString("code").equals(id)) {
                return levels.getJSONObject(i);
            }
        }
        throw new BackendServer.Failure("error.stage.level_not_found", "请选择考试级别");
    }

    /** Whether the registration is paid for: free, or an order of its level for its participant is paid. */
    private static boolean completed(Store store, JSONObject registration) throws JSONException {
        boolean paid = registration.getInt("amount") == 0;
        for (JSONObject order : HomeEndpoints.items(store, "orders")) {
            JSONObject item = order.getJSONArray("items").getJSONObject(0);
            paid |= "paid".equals(order.optString("status")) && item.optString("_id").equals(registration.getJSONObject("level").getString("_id"))
                    && order.getJSONObject("consignee").optString("_id").equals(registration.getString("participantId"));
        }
        return paid;
    }

    /** For the order submit (ProductEndpoints): the user's stage participant WANTED names, as the consignee; or null. */
    static JSONObject participantConsignee(Store store, JSONObject user, JSONObject wanted) throws JSONException {
        JSONObject participant = wanted == null ? null : store.byId("activityParticipants", wanted.optString("_id"));
        if (participant == null || !participant.getString("userId").equals(user.getString("_id"))) {
            return null;
        }
        return new JSONObject().put("_id", participant.getString("_id")).put("type", "participant").put("name", participant.getString("name"));
    }

    /** For the order submit: fills ITEM (and ORDER's tenant) when it names a level of an activity's stage. */
    static boolean stageLevelItem(Store store, JSONObject order, JSONObject item) throws JSONException {
        for (JSONObject stage : HomeEndpoints.items(store, "activityStages")) {
            JSONArray levels = stage.getJSONArray("levels");
            for (int i = 0; i < levels.length(); i++) {
                JSONObject level = levels.getJSONObject(i);
                if (level.getString("_id").equals(item.getString("_id"))) {
                    JSONObject activity = store.byId("activities", stage.getString("activityId"));
                    order.put("tenant", HomeEndpoints.tenant(store, activity.optString("sponsorId")));
                    item.put("productId", level.getString("_id")).put("name", activity.getString("name") + " " + level.getString("name"))
                            .put("image", activity.optString("cover")).put("amount", level.optInt("fee") * item.getInt("count"))
                            .put("activity", new JSONObject().put("fee", level.optInt("fee")).put("address", activity.opt("address")))
                            .put("metadata", new JSONObject().put("dateFrom", stage.optString("dateFrom")));
                    return true;
                }
            }
        }
        return false;
    }

    private static JSONObject registrationOf(Store store, String participantId) {
        return store.find("activityRegistrations", "participantId", participantId);
    }

    private static JSONObject ownParticipant(Store store, BackendServer.Call call, String id) throws JSONException {
        JSONObject user = call.requireUser();
        JSONObject participant = store.byId("activityParticipants", id);
        if (participant == null || !participant.getString("userId").equals(user.getString("_id"))) {
            throw new BackendServer.Failure("error.participant.not_found", "报名信息不存在");
        }
        return participant;
    }

    /** The sign-up form as stored: the stage's required fields must be given; ids become {_id, name}. */
    private static JSONObject participantFields(Store store, JSONObject form, JSONObject stage) throws JSONException {
        JSONArray required = stage.getJSONObject("fields").getJSONArray("required");
        for (int i = 0; i < required.length(); i++) {
            Object value = form.opt(required.getString(i));
            if (value == null || "".equals(value) || (value instanceof JSONObject && ((JSONObject) value).optString("code").isEmpty())) {
                throw new BackendServer.Failure("error.participant.field_required", "请填写" + required.getString(i));
            }
        }
        JSONObject fields = new JSONObject();
        for (String key : new String[]{"name", "mobile", "identity", "teacherName", "photo"}) {
            fields.putOpt(key, form.opt(key));
        }
        JSONObject tag = store.find("tags", "code", form.optString("ageGrade"));
        if (tag != null) {
            fields.put("ageGrade", new JSONObject().put("code", tag.getString("code")).put("text", tag.getString("text")));
        }
        JSONObject school = store.byId("librarySchools", form.optString("schoolId"));
        if (school != null) {
            fields.put("school", new JSONObject().put("_id", school.getString("_id")).put("name", school.getString("name")));
        }
        if (!form.optString("levelCode").isEmpty()) {
            JSONObject level = level(stage, form.getString("levelCode"));
            fields.put("level", new JSONObject().put("_id", level.getString("_id")).put("code", level.getString("code")).put("name", level.getString("name")));
        }
        return fields;
    }
}
