/*
 * Part of the backend stand-in (see BackendServer): contests, and the school and
 * class library the sign-up forms pick from.
 *
 * A registration makes a contestant ("contestants": contestId, guardianId, name, gender, birthday,
 * levelId, entryCode) with status "unsubmitted" and a timeline of stages whose "currentIndex" is
 * the stage reached; submitting the contestant's data (submit: true) makes it "normal", gives it a
 * contestant number and moves it on to the entry fee. Entry codes are "<admission code>.<agent id>".
 */
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;

class ContestEndpoints {

    static void register(BackendServer server, final Store store) {
        // the contests (zones) sharing an admission code, or the one a distributor's code names
        server.route("GET", "/contest/list", call -> {
            String code = call.require("admissionCode");
            JSONArray contests = new JSONArray();
            for (JSONObject contest : HomeEndpoints.items(store, "contests")) {
                if (code.equals(contest.optString("admissionCode"))) {
                    contests.put(HomeEndpoints.contest(store, contest, null, call));
                }
            }
            if (contests.length() == 0) {
                throw new BackendServer.Failure("error.contest.admission_code_invalid", "参赛码无效");
            }
            return new JSONObject().put("contests", contests)
                    .put("template", new JSONObject().put("website", contests.getJSONObject(0).optString("website")));
        });
        server.route("GET", "/contest/admission/details", call -> {
            String code = call.require("code");
            JSONObject contest = store.find("contests", "admissionCode", code.split("\\.")[0]);
            if (contest == null || agent(store, code) == null) {
                throw new BackendServer.Failure("error.contest.admission_code_invalid", "参赛码无效");
            }
            return new JSONObject().put("contest", HomeEndpoints.contest(store, contest, null, call));
        });
        // the agent (agency or school) of a recommend code; empty when it is no agent of the contest
        server.route("GET", "/contest/agency/details", call -> {
            JSONObject contest = contest(store, call.require("contestId"));
            JSONObject agent = agent(store, "." + call.require("agencyId"));
            boolean ofContest = agent != null && contest.getJSONObject("agent").getString("_id").equals(agent.getString("_id"));
            return ofContest ? agent : new JSONObject();
        });

        // news and announcements
        server.route("GET", "/contest/news/search", call -> {
            JSONArray news = new JSONArray();
            for (JSONObject one : HomeEndpoints.items(store, "contestNews")) {
                if (Store.matches(one, "contestId", call.param("contest_id")) && Store.matches(one, "type", call.param("type"))) {
                    news.put(Store.copy(one, "content").put("url", HomeEndpoints.absolute(call, one.optString("url"))));
                }
            }
            return new JSONObject().put("count", news.length()).put("news", BackendServer.page(news, call));
        });
        server.route("GET", "/contest/news/details", call -> {
            JSONObject news = store.byId("contestNews", call.require("news_id"));
            if (news == null) {
                throw new BackendServer.Failure("error.news.not_found", "该新闻不存在");
            }
            return news;
        });

        // register a child, then submit the contestant's data
        server.route("POST", "/contest/register", call -> {
            JSONObject user = call.requireUser();
            JSONObject contest = contest(store, call.require("contestId"));
            if (call.json.optBoolean("submit")) {
                return submit(store, ownContestant(store, call, call.require("_id")), contest, call.json);
            }
            if (!"open".equals(contest.optString("registrationState")) || contest.optBoolean("suspended")) {
                throw new BackendServer.Failure("error.contest.registration_closed",
                        "not-started".equals(contest.optString("registrationState")) ? "尚未开始报名" : "报名已结束");
            }
            String name = call.require("name");
            JSONObject level = level(contest, call.require("levelId"));
            String entryCode = call.param("entryCode", "");
            if (contest.optBoolean("isEntryCdRequired") && entryCode.isEmpty()) {
                throw new BackendServer.Failure("error.contest.entry_code_required", "请填写参赛推荐码");
            }
            if (entryCode.contains(".") && agent(store, entryCode) == null) {
                throw new BackendServer.Failure("error.contest.entry_code_invalid", "参赛推荐码无效");
            }
            String today = EventEndpoints.iso(Instant.now()).substring(0, 10);
            JSONObject contestant = new JSONObject().put("contestId", contest.getString("_id")).put("guardianId", user.getString("_id"))
                    .put("name", name).put("gender", call.require("gender"))
                    .put("birthday", EventEndpoints.iso(LocalDate.parse(call.require("birthday")).atStartOfDay(ZoneId.systemDefault()).toInstant()))
                    .put("tel", call.param("tel", "")).put("entryCode", entryCode).put("levelId", level.getString("id"))
                    .put("status", "unsubmitted").put("currentIndex", 1).put("creation", EventEndpoints.iso(Instant.now()))
                    .put("timeline", new JSONArray().put(stage("报名成功", today, null))
                            .put(stage("完善资料", "", "submit").put("description", "请上传照片并填写学校、年级与班级")));
            return store.insert("contestants", contestant).getString("_id");
        });

        // my contestants
        server.route("GET", "/contest/contestant/search", call -> {
            call.requireUser();
            JSONArray rows = new JSONArray();
            for (JSONObject contestant : HomeEndpoints.items(store, "contestants")) {
                if (Store.matches(contestant, "contestId", call.param("contest_id")) && Store.matches(contestant, "guardianId", call.param("guardian_id"))) {
                    JSONObject contest = store.byId("contests", contestant.getString("contestId"));
                    JSONObject next = contestant.getJSONArray("timeline").getJSONObject(contestant.getInt("currentIndex"));
                    rows.put(new JSONObject().put("_id", contestant.getString("_id")).put("name", contestant.getString("name"))
                            .put("photo", contestant.optString("photo")).put("status", contestant.getString("status"))
                            .put("contestantNo", contestant.optString("contestantNo")).put("contestId", contest.getString("_id"))
                            .put("contestName", contest.getString("name")).put("level", level(contest, contestant.getString("levelId")).getString("name"))
                            .put("childId", contestant.optString("childId")).put("nextStage", new JSONObject().put("label", next.getString("name"))));
                }
            }
            return new JSONObject().put("count", rows.length()).put("contestants", BackendServer.page(rows, call));
        });
        server.route("GET", "/contest/contestant/details", call -> {
            JSONObject contestant = ownContestant(store, call, call.require("contestant_id"));
            JSONObject contest = store.byId("contests", contestant.getString("contestId"));
            JSONObject shown = Store.copy(contestant, "timeline", "currentIndex", "contestantNo");
            JSONObject level = level(contest, contestant.getString("levelId"));
            shown.put("level", new JSONObject().put("id", level.getString("id")).put("name", level.getString("name")));
            return new JSONObject().put("_id", contestant.getString("_id")).put("contestantNo", contestant.optString("contestantNo"))
                    .put("timeline", contestant.getJSONArray("timeline")).put("currentIndex", contestant.getInt("currentIndex"))
                    .put("contestant", shown)
                    .put("contest", new JSONObject().put("_id", contest.getString("_id")).put("name", contest.getString("name"))
                            .put("isNationalIdRequired", contest.optBoolean("isNationalIdRequired")).put("address", contest.getJSONObject("address")));
        });

        // confirming a stage, and the progress so far
        server.route("POST", "/contest/stage/confirm", call -> {
            JSONArray timeline = ownContestant(store, call, call.require("contestantId")).getJSONArray("timeline");
            for (int i = 0; i < timeline.length(); i++) {
                if (call.require("stageId").equals(timeline.getJSONObject(i).optString("stageId"))) {
                    timeline.getJSONObject(i).put("contestantConfirmed", true);
                    return true;
                }
            }
            throw new BackendServer.Failure("error.contest.stage_not_found", "该阶段不存在");
        });
        server.route("GET", "/contest/progress", call -> {
            JSONObject contestant = ownContestant(store, call, call.require("participant_id"));
            JSONObject contest = store.byId("contests", contestant.getString("contestId"));
            JSONArray stages = new JSONArray();
            JSONArray timeline = contestant.getJSONArray("timeline");
            for (int i = 1; i < contestant.getInt("currentIndex"); i++) {
                stages.put(new JSONObject().put("name", timeline.getJSONObject(i).getString("name")).put("progress", new JSONArray()
                        .put(new JSONObject().put("action", "register").put("timestamp", contestant.getString("submitted")))));
            }
            return new JSONObject().put("activity", new JSONObject().put("name", contest.getString("name"))).put("stages", stages)
                    .put("participant", new JSONObject().put("name", contestant.getString("name"))
                            .put("level", level(contest, contestant.getString("levelId")).getString("name"))
                            .put("timestamp", contestant.getString("creation")));
        });

        // the school and class library of the sign-up forms
        server.route("GET", "/library/school/search", call -> {
            JSONArray schools = new JSONArray();
            for (JSONObject school : HomeEndpoints.items(store, "librarySchools")) {
                if (Store.matches(school, "province", call.param("province")) && Store.matches(school, "city", call.param("city"))
                        && Store.matches(school, "county", call.param("county")) && school.getString("name").contains(call.param("keyword", ""))) {
                    schools.put(school);
                }
            }
            call.extra.put("count", schools.length());
            return BackendServer.page(schools, call);
        });
        server.route("GET", "/library/classes", call -> new JSONArray(HomeEndpoints.items(store, "libraryClasses")));
    }

    private static JSONObject contest(Store store, String id) {
        JSONObject contest = store.byId("contests", id);
        if (contest == null) {
            throw new BackendServer.Failure("error.contest.not_found", "该比赛不存在");
        }
        return contest;
    }

    /** The agency or school named after the last "." of CODE, as the contest screens show an agent; or null. */
    private static JSONObject agent(Store store, String code) throws JSONException {
        String id = code.substring(code.lastIndexOf('.') + 1);
        JSONObject agency = store.byId("agencies", id);
        if (agency != null) {
            return Store.copy(agency).put("type", "agency");
        }
        return store.byId("schools", id) == null ? null : HomeEndpoints.tenant(store, id);
    }

    private static JSONObject level(JSONObject contest, String id) throws JSONException {
        JSONArray levels = contest.getJSONArray("levels");
        for (int i = 0; i < levels.length(); i++) {
            if (levels.getJSONObject(i).getString("id").equals(id) && !"deleted".equals(levels.getJSONObject(i).optString("status"))) {
                return levels.getJSONObject(i);
            }
        }
        throw new BackendServer.Failure("error.contest.level_not_found", "请选择年级分组");
    }

    private static JSONObject stage(String name, String time, String type) throws JSONException {
        return new JSONObject().put("name", name).put("time", time).putOpt("type", type);
    }

    private static JSONObject ownContestant(Store store, BackendServer.Call call, String id) throws JSONException {
        JSONObject user = call.requireUser();
        JSONObject contestant = store.byId("contestants", id);
        if (contestant == null || !contestant.getString("guardianId").equals(user.getString("_id"))) {
            throw new BackendServer.Failure("error.contestant.not_found", "参赛信息不存在");
        }
        return contestant;
    }

    /** For the order submit (ProductEndpoints): the user's contestant WANTED names, as the consignee; or null. */
    static JSONObject contestantConsignee(Store store, JSONObject user, JSONObject wanted) throws JSONException {
        JSONObject contestant = wanted == null ? null : store.byId("contestants", wanted.optString("_id"));
        if (contestant == null || !contestant.getString("guardianId").equals(user.getString("_id"))) {
            return null;
        }
        return new JSONObject().put("_id", contestant.getString("_id")).put("type", "contestant").put("name", contestant.getString("name"));
    }

    /** For the order submit: fills ITEM (and ORDER's tenant) for the entry fee of the consignee's level of a contest. */
    static boolean entryFeeItem(Store store, JSONObject order, JSONObject item) throws JSONException {
        JSONObject contest = store.byId("contests", item.getString("_id"));
        JSONObject contestant = store.byId("contestants", order.getJSONObject("consignee").optString("_id"));
        if (contest == null || contestant == null || !contestant.getString("contestId").equals(contest.getString("_id"))) {
            return false;
        }
        JSONObject agent = contest.getJSONObject("agent");
        order.put("tenant", "school".equals(agent.optString("type")) ? HomeEndpoints.tenant(store, agent.getString("_id")) : agent);
        JSONObject level = level(contest, contestant.getString("levelId"));
        item.put("productId", contest.getString("_id")).put("name", contest.getString("name") + " " + level.getString("name"))
                .put("image", contest.optString("cover")).put("amount", level.optInt("fee")).put("packageId", item.optString("packageId"))
                .put("metadata", new JSONObject().put("contestantName", contestant.getString("name")));
        return true;
    }

    /** The contestant's data; the first submit gives the number and moves on to the entry fee. */
    private static String submit(Store store, JSONObject contestant, JSONObject contest, JSONObject form) throws JSONException {
        JSONObject school = store.byId("librarySchools", form.optString("schoolId"));
        JSONObject tag = store.find("tags", "code", form.optString("ageGrade"));
        if (form.optString("photo").isEmpty()) {
            throw new BackendServer.Failure("error.contestant.photo_required", "请上传头像");
        } else if (school == null) {
            throw new BackendServer.Failure("error.contestant.school_required", "请选择学校");
        } else if (tag == null) {
            throw new BackendServer.Failure("error.contestant.age_grade_required", "请选择年级");
        } else if (form.optString("className").isEmpty()) {
            throw new BackendServer.Failure("error.contestant.class_required", "请选择班级");
        } else if (contest.optBoolean("isNationalIdRequired") && form.optJSONObject("identity") == null) {
            throw new BackendServer.Failure("error.contestant.identity_required", "请输入证件号");
        }
        contestant.put("photo", form.getString("photo")).put("className", form.getString("className"))
                .put("school", new JSONObject().put("_id", school.getString("_id")).put("name", school.getString("name")))
                .put("ageGrade", new JSONObject().put("code", tag.getString("code")).put("text", tag.getString("text")))
                .putOpt("teacherName", form.opt("teacherName")).putOpt("emergencyTel", form.opt("emergencyTel"))
                .putOpt("identity", form.opt("identity"));
        if ("unsubmitted".equals(contestant.getString("status"))) {
            int number = 1;
            for (JSONObject other : HomeEndpoints.items(store, "contestants")) {
                number += other.getString("contestId").equals(contest.getString("_id")) && other.has("contestantNo") ? 1 : 0;
            }
            String now = EventEndpoints.iso(Instant.now());
            contestant.put("status", "normal").put("contestantNo", String.format("%s%04d", contest.getString("admissionCode"), number))
                    .put("submitted", now).put("currentIndex", 2);
            contestant.getJSONArray("timeline").put(1, stage("完善资料", now.substring(0, 10), null).put("description", "资料已提交"))
                    .put(stage("缴纳报名费", "", "entry_fee").put("stageId", "entry_fee")
                            .put("fee", level(contest, contestant.getString("levelId")).optInt("fee")));
        }
        return contestant.getString("_id");
    }
}
