/*
 * Part of the backend stand-in (see BackendServer): the studies tab.
 *
 * A child's place in a class is a "students" item {_id (the studentId), childId, termId (the id of
 * the class, an item of a product's "items"), joinDate}. A class's lessons are computed from its
 * schedule: weekly slots {dayOfWeek, startTime, endTime, units} from its dateFrom (up to dateTo)
 * until courseUnits units are planned, or customized slots {date, startTime, endTime}; times are
 * local times of this JVM. What happened at a lesson is stored by lesson number: "rollcalls"
 * {studentId, termId, lessonNo, attendance (attended|absented|dayOff), reasonForAbsence, timestamp},
 * "evaluations" {studentId, termId, lessonNo, score{comprehensive}, comment, photos, praises,
 * creation{timestamp, user}}, "homeworks" {termId, lessonNo, content, photos, creation{timestamp}},
 * and "comments" on evaluations {contextId, referenceId, text, creation{timestamp, user}}. A term
 * shows an unread mark of a type while the newest of these is later than the user's last look
 * (see unreadTerms).
 */
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

class StudyEndpoints {

    private static final String[] WEEK_DAYS = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
    private static final String[] TERM_TYPES = {"attendance", "evaluation", "homework"};

    static void register(BackendServer server, final Store store) {
        server.route("GET", "/class/student/terms", call -> {
            JSONArray terms = new JSONArray();
            for (JSONObject student : students(store, call.requireUser().getString("_id"))) {
                JSONObject[] clazz = clazz(store, student.optString("termId"));
                if (clazz == null) {
                    continue;
                }
                List<JSONObject> lessons = lessons(clazz[1]);
                int finished = 0;
                JSONObject next = null;
                for (JSONObject lesson : lessons) {
                    if (ended(lesson)) {
                        finished += lesson.getInt("units");
                    } else if (next == null) {
                        next = lesson;
                    }
                }
                terms.put(new JSONObject().put("studentId", student.getString("_id"))
                        .put("termId", clazz[1].getString("_id")).put("childId", student.optString("childId"))
                        .put("status", next == null && !lessons.isEmpty() ? "ended" : "normal")
                        .put("course", course(clazz[0])).put("teacher", teacher(clazz[1]))
                        .put("coverThumbnail", clazz[0].optString("coverThumbnail")).put("name", clazz[1].optString("name"))
                        .put("courseUnits", clazz[1].optInt("courseUnits")).put("unitsFinished", finished)
                        .put("nextStartTime", next == null ? "" : local(parse(next.getString("startTime")), "yyyy-MM-dd HH:mm")));
            }
            return terms;
        });

        // the children's lessons by local date: {"yyyy-MM-dd": [lesson, ...], ...}
        server.route("GET", "/student/schedule", call -> {
            String from = call.param("date_from", "");
            String to = call.param("date_to", "9999");
            Map<String, List<JSONObject>> days = new TreeMap<>();
            for (JSONObject student : students(store, call.requireUser().getString("_id"))) {
                JSONObject[] clazz = clazz(store, student.optString("termId"));
                if (clazz == null || !Store.matches(student, "childId", call.param("child_id"))
                        || !Store.matches(student, "_id", call.param("student_id"))) {
                    continue;
                }
                JSONObject child = store.byId("children", student.optString("childId"));
                JSONObject campus = store.byId("campuses", clazz[1].optString("campusId"));
                for (JSONObject lesson : lessons(clazz[1])) {
                    String date = lesson.getString("date");
                    if (date.compareTo(from) < 0 || date.compareTo(to) > 0) {
                        continue;
                    }
                    boolean past = ended(lesson);
                    JSONObject shown = new JSONObject().put("_id", clazz[0].getString("_id"))
                            .put("termId", clazz[1].getString("_id")).put("courseName", clazz[0].optString("name"))
                            .put("cover", clazz[0].optString("cover"))
                            .put("student", new JSONObject().put("_id", student.getString("_id")))
                            .put("child", new JSONObject().put("_id", student.optString("childId"))
                                    .put("name", child == null ? "" : child.optString("name")))
                            .put("status", new JSONObject().put("code", past ? "past" : "coming").put("name", past ? "已上课" : "未上课"))
                            .put("startTime", local(parse(lesson.getString("startTime")), "HH:mm"))
                            .put("endTime", local(parse(lesson.getString("endTime")), "HH:mm"))
                            .put("classroom", new JSONObject().put("name", campus == null ? "" : campus.optString("name")))
                            .put("lessonNo", lesson.getInt("lessonNo")).put("teacher", teacher(clazz[1]));
                    if (!days.containsKey(date)) {
                        days.put(date, new ArrayList<JSONObject>());
                    }
                    days.get(date).add(shown);
                }
            }
            JSONObject result = new JSONObject();
            for (Map.Entry<String, List<JSONObject>> day : days.entrySet()) {
                Collections.sort(day.getValue(), new Comparator<JSONObject>() {
                    @Override
                    public int compare(JSONObject a, JSONObject b) {
                        return a.optString("startTime").compareTo(b.optString("startTime"));
                    }
                });
                result.put(day.getKey(), new JSONArray(day.getValue()));
            }
            return result;
        });

        // one student's term: course, class, statistics and lessons by date (also by term_id/child_id)
        server.route("GET", "/class/student/schedule", call -> {
            call.requireUser();
            JSONObject student = student(store, call);
            JSONObject[] clazz = clazz(store, student.optString("termId"));
            String studentId = student.getString("_id");
            String termId = clazz[1].getString("_id");
            List<JSONObject> lessons = lessons(clazz[1]);
            Map<String, int[]> counts = new LinkedHashMap<>();
            for (String key : new String[]{"attended", "absented", "dayOff", "remainder"}) {
                counts.put(key, new int[2]);
            }
            Map<String, JSONObject> days = new LinkedHashMap<>();
            JSONObject upcoming = null;
            for (JSONObject lesson : lessons) {
                int no = lesson.getInt("lessonNo");
                JSONObject rollcall = atLesson(store, "rollcalls", studentId, termId, no);
                String attendance = rollcall == null ? null : rollcall.optString("attendance");
                int[] count = counts.get(ended(lesson) ? attendance : "remainder");
                if (count != null) {
                    count[0]++;
                    count[1] += lesson.getInt("units");
                }
                boolean isUpcoming = upcoming == null && !ended(lesson);
                if (isUpcoming) {
                    upcoming = lesson;
                }
                String date = lesson.getString("date");
                JSONObject day = days.get(date);
                if (day == null) {
                    Date start = parse(lesson.getString("startTime"));
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(start);
                    day = new JSONObject().put("date", date).put("time", lesson.getString("startTime"))
                            .put("dayOfWeek", WEEK_DAYS[calendar.get(Calendar.DAY_OF_WEEK) - 1]).put("lessons", 0)
                            .put("dailyLessons", new JSONArray());
                    days.put(date, day);
                }
                day.put("lessons", day.getInt("lessons") + 1);
                if (rollcall != null) {
                    for (String key : new String[]{"attended", "absented", "dayOff"}) {
                        day.put(key, day.optInt(key) + (key.equals(attendance) ? 1 : 0));
                    }
                    day.putOpt("reasonForAbsence", rollcall.opt("reasonForAbsence"));
                }
                day.getJSONArray("dailyLessons").put(new JSONObject().put("lessonNo", no)
                        .put("period", local(parse(lesson.getString("startTime")), "HH:mm") + "-"
                                + local(parse(lesson.getString("endTime")), "HH:mm"))
                        .put("units", lesson.getInt("units")).put("status", ended(lesson) ? "ended" : "normal")
                        .put("attended", "attended".equals(attendance)).put("upcoming", isUpcoming)
                        .put("hasEvaluation", atLesson(store, "evaluations", studentId, termId, no) != null)
                        .put("hasHomework", atLesson(store, "homeworks", null, termId, no) != null));
            }
            JSONObject statistics = new JSONObject();
            for (Map.Entry<String, int[]> count : counts.entrySet()) {
                statistics.put(count.getKey(), new JSONObject().put("lessons", count.getValue()[0]).put("units", count.getValue()[1]));
            }
            String dateFrom = lessons.isEmpty() ? null : lessons.get(0).getString("startTime");
            String dateTo = lessons.isEmpty() ? null : lessons.get(lessons.size() - 1).getString("endTime");
            statistics.putOpt("dateFrom", dateFrom).putOpt("dateTo", dateTo);
            JSONObject course = course(clazz[0]).put("cover", clazz[0].optString("cover"))
                    .put("courseUnits", clazz[1].optInt("courseUnits")).put("ageGradeTexts", ageGradeTexts(store, clazz[0]));
            return new JSONObject()
                    .put("term", new JSONObject().put("_id", termId).put("name", clazz[1].optString("name"))
                            .putOpt("dateFrom", dateFrom).putOpt("dateTo", dateTo))
                    .put("course", course).put("teacher", teacher(clazz[1]))
                    .put("clazz", new JSONObject().put("_id", termId).put("name", clazz[1].optString("name"))
                            .put("scheduleMode", clazz[1].optString("scheduleMode")).put("schedule", clazz[1].optJSONArray("schedule"))
                            .put("studentCount", clazz[1].optInt("studentCount")))
                    .put("joinDate", student.opt("joinDate")).put("statistics", statistics)
                    .put("schedule", new JSONArray(days.values()));
        });

        // the lessons the student was called at, newest first, with their evaluations
        server.route("GET", "/class/student/evaluations", call -> {
            call.requireUser();
            String studentId = call.require("studentId");
            String termId = call.require("termId");
            JSONObject[] clazz = clazz(store, termId);
            List<JSONObject> lessons = clazz == null ? new ArrayList<JSONObject>() : lessons(clazz[1]);
            List<JSONObject> rows = new ArrayList<>();
            for (int i = lessons.size() - 1; i >= 0; i--) {
                JSONObject lesson = lessons.get(i);
                JSONObject rollcall = atLesson(store, "rollcalls", studentId, termId, lesson.getInt("lessonNo"));
                if (rollcall == null) {
                    continue;
                }
                JSONObject row = new JSONObject().put("lessonNo", lesson.get("lessonNo")).put("unitNo", lesson.get("unitNo"))
                        .put("startTime", lesson.get("startTime"))
                        .put("studentRollcall", Store.copy(rollcall, "_id", "studentId", "termId", "lessonNo"))
                        .put("attendance", rollcall.optString("attendance"))
                        .put("reasonForAbsence", rollcall.optString("reasonForAbsence"));
                JSONObject evaluation = atLesson(store, "evaluations", studentId, termId, lesson.getInt("lessonNo"));
                if (evaluation != null) {
                    row.put("evaluation", evaluation(store, evaluation));
                }
                rows.add(row);
            }
            return BackendServer.page(new JSONArray(rows), call);
        });
        server.route("POST", "/evaluation/praise", call -> {
            String userId = call.requireUser().getString("_id");
            JSONObject evaluation = byId(store, "evaluations", call.require("evaluationId"), "该评价不存在");
            if (!evaluation.has("praises")) {
                evaluation.put("praises", new JSONArray());
            }
            JSONArray praises = evaluation.getJSONArray("praises");
            for (int i = 0; i < praises.length(); i++) {
                if (praises.getString(i).equals(userId)) {
                    return praises.length();
                }
            }
            return praises.put(userId).length();
        });
        server.route("POST", "/evaluation/comment", call -> {
            JSONObject user = call.requireUser();
            byId(store, "evaluations", call.require("contextId"), "该评价不存在");
            return store.insert("comments", new JSONObject().put("contextId", call.param("contextId"))
                    .putOpt("referenceId", call.param("referenceId")).put("text", call.require("text"))
                    .put("creation", creation(user))).getString("_id");
        });
        server.route("POST", "/comment/remove", call -> {
            JSONObject user = call.requireUser();
            JSONObject comment = byId(store, "comments", call.require("_id"), "该评论不存在");
            if (!user.getString("_id").equals(comment.getJSONObject("creation").getJSONObject("user").optString("_id"))) {
                throw new BackendServer.Failure("error.comment.not_yours", "只能删除自己的评论");
            }
            store.remove("comments", comment);
            return true;
        });
        server.route("GET", "/class/student/homeworks", call -> {
            call.requireUser();
            String termId = call.require("termId");
            JSONObject[] clazz = clazz(store, termId);
            List<JSONObject> lessons = clazz == null ? new ArrayList<JSONObject>() : lessons(clazz[1]);
            List<JSONObject> rows = new ArrayList<>();
            for (int i = lessons.size() - 1; i >= 0; i--) {
                JSONObject homework = atLesson(store, "homeworks", null, termId, lessons.get(i).getInt("lessonNo"));
                if (homework != null) {
                    rows.add(Store.copy(homework).put("unitNo", lessons.get(i).get("unitNo"))
                            .put("startTime", lessons.get(i).get("startTime")));
                }
            }
            return BackendServer.page(new JSONArray(rows), call);
        });

        // home cover images (legacy)
        server.route("GET", "/image/albums", call -> {
            JSONArray albums = new JSONArray();
            JSONArray all = store.all("imageAlbums");
            for (int i = 0; i < all.length(); i++) {
                if (Store.matches(all.getJSONObject(i), "category", call.param("category"))) {
                    albums.put(all.getJSONObject(i));
                }
            }
            return albums;
        });
        server.route("POST", "/user/change_banner", call -> {
            JSONObject user = call.requireUser();
            user.put("banner", call.require("banner"));
            return user.getString("banner");
        });
    }

    /**
     * The unread marks of USER's class terms (answered by MessageEndpoints' access_logs/search,
     * whose access_logs/update records each look as an "accessLogs" item with its "time").
     */
    static List<JSONObject> unreadTerms(Store store, String userId) throws JSONException {
        List<JSONObject> marks = new ArrayList<>();
        for (JSONObject student : students(store, userId)) {
            JSONObject[] clazz = clazz(store, student.optString("termId"));
            for (int i = 0; clazz != null && i < TERM_TYPES.length; i++) {
                JSONObject mark = new JSONObject().put("type", TERM_TYPES[i]).put("studentId", student.getString("_id"))
                        .put("termId", student.optString("termId"));
                String newest = newest(store, TERM_TYPES[i], student.getString("_id"), student.optString("termId"));
                JSONObject seen = accessLog(store, userId, mark);
                if (newest != null && (seen == null || seen.optLong("time") < parse(newest).getTime())) {
                    marks.add(mark.put("childId", student.optString("childId")).put("courseId", clazz[0].getString("_id")));
                }
            }
        }
        return marks;
    }

    /** USER's children's places in classes. */
    static List<JSONObject> students(Store store, String userId) {
        List<JSONObject> students = new ArrayList<>();
        JSONArray children = store.all("children");
        JSONArray all = store.all("students");
        for (int i = 0; i < children.length(); i++) {
            JSONObject child = children.optJSONObject(i);
            for (int j = 0; child.optString("guardianId").equals(userId) && j < all.length(); j++) {
                if (all.optJSONObject(j).optString("childId").equals(child.optString("_id"))) {
                    students.add(all.optJSONObject(j));
                }
            }
        }
        return students;
    }

    /** The class TERMID as {its product, the class}, or null. */
    static JSONObject[] clazz(Store store, String termId) {
        JSONArray products = store.all("products");
        for (int i = 0; i < products.length(); i++) {
            JSONArray items = products.optJSONObject(i).optJSONArray("items");
            for (int j = 0; items != null && j < items.length(); j++) {
                if (items.optJSONObject(j).optString("_id").equals(termId)) {
                    return new JSONObject[]{products.optJSONObject(i), items.optJSONObject(j)};
                }
            }
        }
        return null;
    }

    /**
     * The class's lessons in time order: {lessonNo, unitNo (its first unit), units, startTime,
     * endTime, date (local yyyy-MM-dd)}.
     */
    static List<JSONObject> lessons(JSONObject clazz) throws JSONException {
        List<JSONObject> lessons = new ArrayList<>();
        JSONArray slots = clazz.optJSONArray("schedule");
        for (int i = 0; "customized".equals(clazz.optString("scheduleMode")) && i < slots.length(); i++) {
            Calendar day = Calendar.getInstance();
            day.setTime(parse(slots.getJSONObject(i).getString("date")));
            lessons.add(lesson(day, slots.getJSONObject(i)));
        }
        Date from = parse(clazz.optString("dateFrom"));
        if (lessons.isEmpty() && slots != null && slots.length() > 0 && from != null) {
            Date to = parse(clazz.optString("dateTo"));
            Calendar day = Calendar.getInstance();
            day.setTime(from);
            int planned = 0;
            while (planned < clazz.optInt("courseUnits") && (to == null || !day.getTime().after(to))) {
                for (int i = 0; i < slots.length(); i++) {
                    if (slots.getJSONObject(i).optInt("dayOfWeek") == day.get(Calendar.DAY_OF_WEEK) - 1) {
                        JSONObject lesson = lesson(day, slots.getJSONObject(i));
                        lessons.add(lesson);
                        planned += lesson.getInt("units");
                    }
                }
                day.add(Calendar.DAY_OF_MONTH, 1);
            }
        }
        Collections.sort(lessons, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return a.optString("startTime").compareTo(b.optString("startTime"));
            }
        });
        int unit = 1;
        for (int i = 0; i < lessons.size(); i++) {
            lessons.get(i).put("lessonNo", i + 1).put("unitNo", unit);
            unit += lessons.get(i).getInt("units");
        }
        return lessons;
    }

    private static JSONObject lesson(Calendar day, JSONObject slot) throws JSONException {
        return new JSONObject().put("units", slot.optInt("units", 1))
                .put("startTime", iso(at(day, slot.getString("startTime"))))
                .put("endTime", iso(at(day, slot.getString("endTime"))))
                .put("date", local(day.getTime(), "yyyy-MM-dd"));
    }

    private static Date at(Calendar day, String time) {
        Calendar at = (Calendar) day.clone();
        at.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time.substring(0, 2)));
        at.set(Calendar.MINUTE, Integer.parseInt(time.substring(3, 5)));
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        return at.getTime();
    }

    static boolean ended(JSONObject lesson) {
        return lesson.optString("endTime").compareTo(iso(new Date())) < 0;
    }

    /** The student asked for by studentId, or by term_id and child_id. */
    private static JSONObject student(Store store, BackendServer.Call call) {
        JSONArray all = store.all("students");
        for (int i = 0; i < all.length(); i++) {
            JSONObject student = all.optJSONObject(i);
            if (call.param("studentId") != null ? student.optString("_id").equals(call.param("studentId"))
                    : student.optString("termId").equals(call.param("term_id"))
                    && student.optString("childId").equals(call.param("child_id"))) {
                return student;
            }
        }
        throw new BackendServer.Failure("error.student.not_found", "该学员不在班级中");
    }

    /** The item of NAME for a lesson of a term (and of a student, when STUDENTID is given). */
    static JSONObject atLesson(Store store, String name, String studentId, String termId, int lessonNo) {
        JSONArray all = store.all(name);
        for (int i = 0; i < all.length(); i++) {
            JSONObject item = all.optJSONObject(i);
            if (Store.matches(item, "studentId", studentId) && item.optString("termId").equals(termId)
                    && item.optInt("lessonNo") == lessonNo) {
                return item;
            }
        }
        return null;
    }

    /** The time of the newest item of TYPE for a student's term, or null. */
    private static String newest(Store store, String type, String studentId, String termId) {
        String name = "attendance".equals(type) ? "rollcalls" : type + "s";
        String newest = null;
        JSONArray all = store.all(name);
        for (int i = 0; i < all.length(); i++) {
            JSONObject item = all.optJSONObject(i);
            String time = item.has("creation") ? item.optJSONObject("creation").optString("timestamp") : item.optString("timestamp");
            if (item.optString("termId").equals(termId) && (name.equals("homeworks") || item.optString("studentId").equals(studentId))
                    && (newest == null || time.compareTo(newest) > 0)) {
                newest = time;
            }
        }
        return newest;
    }

    private static JSONObject accessLog(Store store, String userId, JSONObject mark) {
        JSONArray all = store.all("accessLogs");
        for (int i = 0; i < all.length(); i++) {
            JSONObject log = all.optJSONObject(i);
            if (log.optString("userId").equals(userId) && log.optString("type").equals(mark.optString("type"))
                    && log.optString("studentId").equals(mark.optString("studentId"))
                    && log.optString("termId").equals(mark.optString("termId"))) {
                return log;
            }
        }
        return null;
    }

    /** An evaluation as the screens read it, with its comments. */
    static JSONObject evaluation(Store store, JSONObject evaluation) throws JSONException {
        JSONArray comments = new JSONArray();
        JSONArray all = store.all("comments");
        for (int i = 0; i < all.length(); i++) {
            JSONObject comment = all.getJSONObject(i);
            if (comment.optString("contextId").equals(evaluation.getString("_id"))) {
                JSONObject shown = Store.copy(comment);
                JSONObject reference = store.byId("comments", comment.optString("referenceId"));
                if (reference != null) {
                    shown.put("referenceComment", new JSONObject().put("creation", reference.get("creation")));
                }
                comments.put(shown);
            }
        }
        return Store.copy(evaluation).put("comments", comments);
    }

    static JSONObject course(JSONObject product) throws JSONException {
        return new JSONObject().put("_id", product.getString("_id")).put("name", product.optString("name"))
                .put("coverThumbnail", product.optString("coverThumbnail"));
    }

    private static JSONObject teacher(JSONObject clazz) throws JSONException {
        JSONObject teacher = clazz.optJSONObject("teacher");
        return teacher == null ? new JSONObject().put("name", "") : teacher;
    }

    private static JSONArray ageGradeTexts(Store store, JSONObject product) {
        JSONArray texts = new JSONArray();
        JSONArray codes = product.optJSONArray("ageGrades");
        for (int i = 0; codes != null && i < codes.length(); i++) {
            JSONObject tag = store.find("tags", "code", codes.optString(i));
            texts.put(tag == null ? codes.optString(i) : tag.optString("text"));
        }
        return texts;
    }

    static JSONObject creation(JSONObject user) throws JSONException {
        return new JSONObject().put("timestamp", iso(new Date())).put("user", new JSONObject()
                .put("_id", user.getString("_id")).put("name", user.optString("name"))
                .put("avatar", user.optString("avatar")).put("avatarThumbnail", user.optString("avatarThumbnail")));
    }

    static JSONObject byId(Store store, String name, String id, String missing) {
        JSONObject item = store.byId(name, id);
        if (item == null) {
            throw new BackendServer.Failure("error.not_found", missing);
        }
        return item;
    }

    private static String iso(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    static Date parse(String iso) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return iso == null || iso.isEmpty() ? null : format.parse(iso);
        } catch (ParseException e) {
            return null;
        }
    }

    static String local(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }
}
