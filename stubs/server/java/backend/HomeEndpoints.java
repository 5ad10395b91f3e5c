/*
 * Part of the backend stand-in (see BackendServer): what the start and the home tab read (app
 * metadata, tags and subjects, ads, regions and cities, products, activities, contests, schools,
 * campuses, galleries, search keywords, distributors, coupons, access statistics, the chat token
 * and the subscription preferences), computed from the Store.
 *
 * Stored items refer to each other by id (a product's tenantId, campusId and subject, an activity's
 * sponsorId, a contest's agent); answers carry them resolved, as the screens read them, with each
 * address's "distance" in metres from the longitude/latitude sent. Lists are filtered by the
 * parameters sent ("_all" or empty means any), sorted by "path:asc|desc,..." or else by distance,
 * and paged by skip/limit.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

class HomeEndpoints {

    static void register(BackendServer server, final Store store) {
        // start
        server.route("GET", "/app/metadata", call -> {
            JSONObject metadata = Store.copy(app(store).getJSONObject("metadata"));
            for (String key : new String[]{"agreementUrl", "downloadUrl", "downloadQRCodeUrl"}) {
                metadata.put(key, absolute(call, metadata.optString(key)));
            }
            return metadata;
        });
        server.route("GET", "/app/latest_version", call -> {
            JSONArray releases = app(store).getJSONArray("releases");
            JSONObject latest = Store.copy(releases.getJSONObject(releases.length() - 1));
            return latest.put("downloadUrl", absolute(call, latest.optString("downloadUrl")));
        });
        server.route("GET", "/constants.json", call -> app(store).getJSONObject("constants"));
        server.route("GET", "/tag/list", call -> {
            List<JSONObject> tags = new ArrayList<>();
            for (JSONObject tag : items(store, "tags")) {
                if (anyOf(call.param("category"), tag.optString("category"))
                        && anyOf(call.param("status"), tag.optString("status"))) {
                    tags.add(tag);
                }
            }
            sort(tags, "order:asc");
            return new JSONArray(tags);
        });
        server.route("GET", "/subject/search", call -> {
            JSONObject school = store.byId("schools", call.param("schoolId"));
            List<JSONObject> subjects = new ArrayList<>();
            for (JSONObject subject : items(store, "subjects")) {
                if (anyOf(call.param("parentId"), subject.optString("parentId"))
                        && (school == null || has(school.optJSONArray("subjects"), subject.getString("_id")))
                        && contains(call.param("keyword"), subject.optString("name"))) {
                    subjects.add(subject);
                }
            }
            sort(subjects, call.param("sort", "order:asc"));
            return page(subjects, call);
        });
        server.route("GET", "/ad/random", call -> {
            List<JSONObject> ads = ads(store, call);
            JSONArray result = new JSONArray();
            if (!ads.isEmpty()) {
                result.put(ads.get((int) (Math.random() * ads.size())));
            }
            return result;
        });
        server.route("GET", "/ad/search", call -> new JSONArray(ads(store, call)));
        server.route("GET", "/rtc/token", call -> "rtc-" + call.requireUser().getString("_id"));
        server.route("POST", "/statistics/access", call -> {
            JSONObject user = call.user();
            store.insert("pageViews", new JSONObject().put("pageId", call.require("page_id"))
                    .put("targetId", call.param("target_id")).put("schoolId", call.param("school_id"))
                    .put("userId", user == null ? null : user.getString("_id"))
                    .put("timestamp", System.currentTimeMillis()));
            return true;
        });
        server.route("POST", "/user/preferences/set", call -> {
            JSONObject user = call.requireUser();
            JSONObject preferences = new JSONObject();
            JSONObject ageGrade = store.find("tags", "code", call.param("ageGrade"));
            if (ageGrade != null) {
                preferences.put("ageGrade", Store.copy(ageGrade));
            }
            JSONArray subjects = new JSONArray();
            JSONArray ids = call.json == null ? null : call.json.optJSONArray("subjectId");
            for (int i = 0; ids != null && i < ids.length(); i++) {
                JSONObject subject = store.byId("subjects", ids.getString(i));
                if (subject != null) {
                    subjects.put(Store.copy(subject));
                }
            }
            user.put("preferences", preferences.put("subjects", subjects));
            return preferences;
        });

        // regions and cities
        server.route("GET", "/region/locate", call -> locate(store, call));
        server.route("GET", "/region/city", call -> locate(store, call));
        server.route("GET", "/citywide/cities", call -> {
            List<JSONObject> cities = new ArrayList<>();
            for (JSONObject city : items(store, "cities")) {
                cities.add(cityOf(city));
            }
            sort(cities, "pinyin:asc");
            return new JSONArray(cities);
        });
        server.route("GET", "/product/cities", call -> {
            // the cities where products are offered, by province or by initial of the pinyin
            boolean byProvince = call.param("group_type", "").startsWith("province");
            Map<String, JSONObject> groups = new TreeMap<>();
            List<JSONObject> cities = items(store, "cities");
            sort(cities, "pinyin:asc");
            for (JSONObject city : cities) {
                boolean offered = false;
                for (JSONObject product : items(store, "products")) {
                    JSONObject campus = store.byId("campuses", product.optString("campusId"));
                    offered |= campus != null && city.getString("city").equals(campus.getJSONObject("address").optString("city"));
                }
                if (!offered) {
                    continue;
                }
                String key = byProvince ? city.getString("province") : city.getString("pinyin").substring(0, 1).toUpperCase();
                JSONObject group = groups.get(key);
                if (group == null) {
                    group = byProvince ? new JSONObject().put("province", key).put("name", city.optString("provinceName"))
                            : new JSONObject().put("abbr", key);
                    groups.put(key, group.put("cities", new JSONArray()));
                }
                group.getJSONArray("cities").put(cityOf(city));
            }
            return new JSONArray(groups.values());
        });

        // products
        server.route("GET", "/product/search", call -> page(products(store, call), call));
        // the old search's course rows: the classes of those products, each as the class term that
        // /class/term knows by its _id, with its course's row fields and its own campus's address
        server.route("GET", "/course/nearby", call -> {
            List<JSONObject> terms = new ArrayList<>();
            for (JSONObject product : products(store, call)) {
                JSONArray classes = product.optJSONArray("items");
                for (int i = 0; classes != null && i < classes.length(); i++) {
                    JSONObject clazz = classes.getJSONObject(i);
                    JSONObject term = Store.copy(product, "items").put("_id", clazz.getString("_id")).put("name", clazz.optString("name"))
                            .put("scheduleMode", clazz.optString("scheduleMode")).put("schedule", clazz.optJSONArray("schedule"));
                    if (clazz.has("campus")) {
                        term.put("address", clazz.getJSONObject("campus").getJSONObject("address"));
                    }
                    terms.add(term);
                }
            }
            sort(terms, call.param("sort", point(call) == null ? null : "distance:asc"));
            return page(terms, call);
        });
        server.route("GET", "/product/details", call -> {
            JSONObject product = store.byId("products", call.param("product_id", call.param("target_id")));
            String classId = call.param("target_id");
            for (JSONObject each : items(store, "products")) {
                JSONArray classes = each.optJSONArray("items");
                for (int i = 0; product == null && classId != null && classes != null && i < classes.length(); i++) {
                    if (classId.equals(classes.getJSONObject(i).optString("_id"))) {
                        product = each;
                    }
                }
            }
            if (product == null) {
                throw new BackendServer.Failure("error.product.not_found", "该课程不存在");
            }
            return product(store, product, point(call));
        });

        // activities
        server.route("GET", "/activity/nearby", call -> {
            double[] from = point(call);
            List<JSONObject> activities = new ArrayList<>();
            for (JSONObject activity : items(store, "activities")) {
                JSONObject shown = activity(store, activity, from);
                if (anyOf(call.param("status"), activity.optString("status"))
                        && anyOf(call.param("sponsorId"), activity.optString("sponsorId"))
                        && anyOf(call.param("sponsorType"), shown.getJSONObject("sponsor").optString("type"))
                        && overlaps(call.param("ageGrades"), activity.optJSONArray("ageGrades"))
                        && inPlace(shown, call)
                        && contains(call.param("keyword"), activity.optString("name"), activity.optString("description"))) {
                    activities.add(shown);
                }
            }
            sort(activities, call.param("sort", from == null ? null : "distance:asc"));
            return page(activities, call);
        });
        server.route("GET", "/activity", call -> {
            JSONObject activity = store.byId("activities", call.require("activity_id"));
            if (activity == null) {
                throw new BackendServer.Failure("error.activity.not_found", "该活动不存在");
            }
            return activity(store, activity, point(call));
        });

        // contests
        server.route("GET", "/contest/search", call -> {
            double[] from = point(call);
            List<JSONObject> contests = new ArrayList<>();
            for (JSONObject contest : items(store, "contests")) {
                if (anyOf(call.param("parent_id"), contest.getJSONObject("agent").optString("_id"))
                        && anyOf(call.param("status"), contest.optString("status"))
                        && overlaps(call.param("age_grades"), contest.optJSONArray("ageGrades"))
                        && inPlace(contest, call)
                        && contains(call.param("keyword"), contest.optString("name"), contest.optString("description"))) {
                    contests.add(contest(store, contest, from, call));
                }
            }
            sort(contests, call.param("sort", "creation.timestamp:desc"));
            return new JSONObject().put("count", contests.size()).put("contests", page(contests, call));
        });
        server.route("GET", "/contest/details", call -> {
            JSONObject contest = store.byId("contests", call.require("contest_id"));
            if (contest == null) {
                throw new BackendServer.Failure("error.contest.not_found", "该比赛不存在");
            }
            return contest(store, contest, point(call), call);
        });

        // schools
        server.route("GET", "/nearby/schools", call -> {
            double[] from = point(call);
            List<JSONObject> schools = new ArrayList<>();
            for (JSONObject school : items(store, "schools")) {
                JSONObject shown = school(store, school, from, call.param("city"));
                if (anyOf(call.param("status"), school.optString("status"))
                        && anyOf(call.param("schoolId"), school.getString("_id"))
                        && anyOf(call.param("memberLevels"), school.optString("memberLevel"))
                        && overlaps(call.param("ageGrades"), school.optJSONArray("ageGrades"))
                        && overlaps(call.param("subjects"), school.optJSONArray("subjects"))
                        && shown.has("address") && inPlace(shown, call)
                        && contains(call.param("keyword"), school.optString("name"), school.optString("shortName"),
                        joined(shown.getJSONArray("subjects")))) {
                    schools.add(shown);
                }
            }
            sort(schools, call.param("sort", from == null ? null : "distance:asc"));
            return page(schools, call);
        });
        server.route("GET", "/school", call -> {
            JSONObject school = store.byId("schools", call.require("school_id"));
            if (school == null) {
                throw new BackendServer.Failure("error.school.not_found", "该学校不存在");
            }
            JSONObject shown = school(store, school, point(call), null);
            String select = call.param("$select");
            if (select == null) {
                return shown;
            }
            JSONObject some = new JSONObject().put("_id", shown.get("_id"));
            for (String key : select.split(",")) {
                some.putOpt(key, shown.opt(key));
            }
            return some;
        });
        server.route("GET", "/campus/search", call -> {
            List<JSONObject> campuses = campuses(store, call.require("school_id"), point(call), null);
            call.extra.put("count", campuses.size());
            return new JSONArray(campuses);
        });
        server.route("GET", "/gallery/search", call -> {
            String owner = call.require("owner_id");
            JSONArray galleries = new JSONArray();
            for (JSONObject gallery : items(store, "galleries")) {
                if (gallery.optString("ownerId").equals(owner)) {
                    galleries.put(Store.copy(gallery, "photos").put("count", gallery.getJSONArray("photos").length()));
                }
            }
            return galleries;
        });
        server.route("GET", "/gallery/photos", call -> {
            JSONObject gallery = store.byId("galleries", call.require("gallery_id"));
            if (gallery == null) {
                throw new BackendServer.Failure("error.gallery.not_found", "相册不存在");
            }
            return gallery;
        });

        // search keywords
        server.route("GET", "/recommend/products", call -> keywords(store, call, "products"));
        server.route("GET", "/recommend/activities", call -> keywords(store, call, "activities"));
        server.route("GET", "/recommend/schools", call -> keywords(store, call, "schools"));
        server.route("GET", "/citywide/hot_keywords", call -> {
            JSONArray all = keywords(store, call, null);
            JSONArray names = new JSONArray();
            for (int i = 0; i < all.length(); i++) {
                String name = all.getJSONObject(i).getString("name");
                if (!has(names, name)) {
                    names.put(name);
                }
            }
            return names;
        });

        // distributors and coupons
        server.route("GET", "/nearby/distributor", call -> {
            double[] from = point(call);
            List<JSONObject> distributors = new ArrayList<>();
            for (JSONObject distributor : items(store, "distributors")) {
                JSONObject shown = Store.copy(distributor);
                shown.put("address", at(distributor.getJSONObject("address"), from));
                if (anyOf(call.param("isPublic"), String.valueOf(distributor.optBoolean("isPublic"))) && inPlace(shown, call)) {
                    distributors.add(shown);
                }
            }
            sort(distributors, from == null ? null : "distance:asc");
            return page(distributors, call);
        });
        server.route("GET", "/distributor", call -> {
            JSONObject distributor = store.byId("distributors", call.require("distributor_id"));
            if (distributor == null) {
                throw new BackendServer.Failure("error.distributor.not_found", "该商家不存在");
            }
            return distributor;
        });
        server.route("GET", "/coupon/search", call -> {
            String owner = call.require("owner_id");
            List<JSONObject> coupons = new ArrayList<>();
            for (JSONObject coupon : items(store, "coupons")) {
                if (coupon.optString("ownerId").equals(owner)
                        && anyOf(call.param("status"), coupon.optString("status"))) {
                    coupons.add(Store.copy(coupon).put("id", coupon.getString("_id")));
                }
            }
            sort(coupons, call.param("sort"));
            return page(coupons, call);
        });

        // the old citywide home (legacy screens): the same data in its own shapes
        server.route("GET", "/citywide/subjects", call -> new JSONArray(items(store, "subjects")));
        server.route("GET", "/citywide/ads", call -> {
            JSONArray grid = new JSONArray();
            for (JSONObject school : items(store, "schools")) {
                JSONObject shown = school(store, school, null, call.param("city"));
                if (shown.has("address")) {
                    grid.put(new JSONObject().put("schoolId", school.getString("_id")).put("schoolShortName", school.optString("shortName"))
                            .put("subjects", joined(shown.getJSONArray("subjects"))).put("img", school.optString("logo")).put("url", ""));
                }
            }
            return new JSONArray().put(new JSONObject().put("type", "banner").put("items", citywideAds(store, call)))
                    .put(new JSONObject().put("type", "grid").put("items", grid));
        });
        server.route("GET", "/citywide/recommend_courses", call -> {
            double[] from = point(call);
            List<JSONObject> products = new ArrayList<>();
            for (JSONObject product : items(store, "products")) {
                JSONObject shown = product(store, product, from);
                if ("normal".equals(product.optString("status")) && inPlace(shown, call)) {
                    products.add(shown);
                }
            }
            JSONArray courses = new JSONArray();
            JSONObject result = new JSONObject();
            for (JSONObject product : after(products, from, call, result)) {
                JSONObject campus = store.byId("campuses", product.optString("campusId"));
                courses.put(new JSONObject().put("schoolId", product.optString("tenantId")).put("courseName", product.optString("name"))
                        .put("courseCoverThumbnail", product.optString("coverThumbnail"))
                        .put("courseAgeGrades", joined(product.getJSONArray("ageGradeTexts")))
                        .put("schoolName", product.getJSONObject("tenant").optString("shortName"))
                        .put("campusName", campus == null ? "" : campus.optString("name"))
                        .put("distance", String.valueOf(product.getJSONObject("address").optInt("distance"))));
            }
            return result.put("courses", courses);
        });
        server.route("GET", "/citywide/subject_schools", call -> citywideSchools(store, call, call.param("subject_id"), null));
        server.route("GET", "/citywide/search", call -> citywideSchools(store, call, null, call.param("keyword")));
        server.route("GET", "/citywide/school_details", call -> {
            JSONObject school = store.byId("schools", call.require("school_id"));
            if (school == null) {
                throw new BackendServer.Failure("error.school.not_found", "该学校不存在");
            }
            JSONObject details = new JSONObject();
            for (String key : new String[]{"_id", "name", "description", "banner", "logoThumbnail"}) {
                details.putOpt(key, school.opt(key));
            }
            JSONArray subjects = new JSONArray();
            JSONArray ids = school.getJSONArray("subjects");
            for (int i = 0; i < ids.length(); i++) {
                List<JSONObject> courses = citywideCourses(store, school.getString("_id"), ids.getString(i));
                subjects.put(new JSONObject().put("_id", ids.getString(i)).put("name", store.byId("subjects", ids.getString(i)).optString("name"))
                        .put("count", courses.size()).put("coverThumbnail", courses.isEmpty() ? "" : courses.get(0).optString("coverThumbnail")));
            }
            JSONArray gallery = new JSONArray();
            for (JSONObject one : items(store, "galleries")) {
                JSONArray photos = one.optString("ownerId").equals(school.getString("_id")) ? one.getJSONArray("photos") : new JSONArray();
                for (int i = 0; i < photos.length(); i++) {
                    gallery.put(photos.get(i));
                }
            }
            JSONArray campuses = new JSONArray();
            for (JSONObject campus : campuses(store, school.getString("_id"), null, null)) {
                JSONObject address = campus.getJSONObject("address");
                campuses.put(new JSONObject().put("name", campus.optString("name")).put("manager", campus.optString("manager"))
                        .put("address", address.optString("countyName") + address.optString("details"))
                        .put("phone", campus.getJSONObject("contact").optString("tel")).put("location", address.opt("location")));
            }
            return details.put("subjects", subjects).put("gallery", gallery).put("campuses", campuses);
        });
        server.route("GET", "/citywide/courses", call -> new JSONArray(citywideCourses(store, call.require("school_id"), call.param("subject_id"))));
    }

    // ---------------------------------------------------------------------------------------------
    // answers as the screens read them

    private static JSONObject app(Store store) {
        return store.byId("app", "app");
    }

    /** A path of the stand-in as a full URL on the host the app called; other text as it is. */
    static String absolute(BackendServer.Call call, String path) {
        return path.startsWith("/") ? "http://" + call.headers.get("host") + path : path;
    }

    private static JSONObject cityOf(JSONObject city) throws JSONException {
        return new JSONObject().put("province", city.getString("province")).put("city", city.getString("city"))
                .put("name", city.getString("name")).put("pinyin", city.getString("pinyin"));
    }

    /** The city of the point sent (the one whose area holds it, else the nearest), or of the code or name. */
    private static JSONObject locate(Store store, BackendServer.Call call) throws JSONException {
        double[] from = point(call);
        JSONObject found = null;
        double best = Double.MAX_VALUE;
        for (JSONObject city : items(store, "cities")) {
            if (from != null) {
                JSONArray bounds = city.getJSONArray("bounds");
                boolean inside = from[0] >= bounds.getDouble(0) && from[1] >= bounds.getDouble(1)
                        && from[0] <= bounds.getDouble(2) && from[1] <= bounds.getDouble(3);
                double distance = distance(from, city.getJSONArray("location")) + (inside ? 0 : 1e9);
                if (distance < best) {
                    best = distance;
                    found = city;
                }
            } else if (found == null && (call.param("code", "-").startsWith(city.getString("adcode"))
                    || city.getString("name").equals(call.param("name")) || (city.getString("name") + "市").equals(call.param("name")))) {
                found = city;
            }
        }
        if (found == null) {
            throw new BackendServer.Failure("error.region.not_found", "未能识别您所在的城市");
        }
        return new JSONObject().put("province", found.getString("province")).put("provinceName", found.getString("provinceName"))
                .put("city", found.getString("city")).put("cityName", found.getString("name")).put("name", found.getString("name"));
    }

    /** The ads of the type, banner and city sent (an ad without a city is shown everywhere), in order. */
    private static List<JSONObject> ads(Store store, BackendServer.Call call) throws JSONException {
        List<JSONObject> ads = new ArrayList<>();
        for (JSONObject ad : items(store, "ads")) {
            if (anyOf(call.param("type"), ad.optString("type"))
                    && anyOf(call.param("banner_code"), ad.optString("bannerCode"))
                    && (!ad.has("province") || anyOf(call.param("province"), ad.optString("province")))
                    && (!ad.has("city") || anyOf(call.param("city"), ad.optString("city")))) {
                JSONObject shown = Store.copy(ad);
                if (ad.has("url")) {
                    shown.put("url", absolute(call, ad.getString("url")));
                }
                ads.add(shown);
            }
        }
        sort(ads, "order:asc");
        return ads;
    }

    private static JSONArray keywords(Store store, BackendServer.Call call, String category) throws JSONException {
        List<JSONObject> keywords = new ArrayList<>();
        for (JSONObject keyword : items(store, "keywords")) {
            if (anyOf(category, keyword.optString("category")) && inPlace(keyword, call)) {
                keywords.add(Store.copy(keyword));
            }
        }
        sort(keywords, "isHot:desc,hasNew:desc");
        return new JSONArray(keywords);
    }

    /** A school as products, activities and contests carry it: tenant, sponsor or agent. */
    static JSONObject tenant(Store store, String schoolId) throws JSONException {
        JSONObject school = store.byId("schools", schoolId);
        if (school == null) {
            return new JSONObject();
        }
        JSONObject tenant = Store.copy(school, "subjects", "ageGrades", "tags", "statistics", "creation");
        List<JSONObject> campuses = campuses(store, schoolId, null, null);
        if (!campuses.isEmpty()) {
            tenant.put("address", campuses.get(0).getJSONObject("address"));
        }
        return tenant.put("type", "school").put("tel", school.getJSONObject("contact").optString("tel"));
    }

    /** The campuses of a school (in CITY if given), nearest first when a point is sent. */
    private static List<JSONObject> campuses(Store store, String schoolId, double[] from, String city) throws JSONException {
        List<JSONObject> campuses = new ArrayList<>();
        for (JSONObject campus : items(store, "campuses")) {
            JSONObject address = campus.getJSONObject("address");
            if (campus.optString("schoolId").equals(schoolId) && anyOf(city, address.optString("city"))) {
                JSONObject shown = Store.copy(campus).put("address", at(address, from));
                campuses.add(shown.put("location", address.opt("location")));
            }
        }
        sort(campuses, from == null ? null : "distance:asc");
        return campuses;
    }

    private static JSONObject school(Store store, JSONObject school, double[] from, String city) throws JSONException {
        JSONObject shown = Store.copy(school);
        List<JSONObject> campuses = campuses(store, school.getString("_id"), from, city);
        shown.put("campuses", new JSONArray(campuses));
        if (!campuses.isEmpty()) {
            shown.put("address", campuses.get(0).getJSONObject("address"));
        }
        JSONArray subjects = new JSONArray();
        JSONArray ids = school.optJSONArray("subjects");
        for (int i = 0; ids != null && i < ids.length(); i++) {
            subjects.put(store.byId("subjects", ids.getString(i)).getString("name"));
        }
        return shown.put("subjects", subjects).put("ageGradeTexts", ageGradeTexts(store, school));
    }

    /** The products that the parameters sent select, as the screens read them, sorted. */
    private static List<JSONObject> products(Store store, BackendServer.Call call) throws JSONException {
        double[] from = point(call);
        List<JSONObject> products = new ArrayList<>();
        for (JSONObject product : items(store, "products")) {
            if (anyOf(call.param("type"), product.optString("type"))
                    && anyOf(call.param("status", "normal"), product.optString("status"))
                    && anyOf(call.param("tenant_id", call.param("schoolId")), product.optString("tenantId"))
                    && anyOf(call.param("subjects"), product.optString("subject"))
                    && overlaps(call.param("ageGrades"), product.optJSONArray("ageGrades"))
                    && product.optInt("bookingFeeByVouchers") >= call.intParam("bvFrom", 0)
                    && product.optInt("bookingFeeByVouchers") <= call.intParam("bvTo", Integer.MAX_VALUE)) {
                JSONObject shown = product(store, product, from);
                if (inPlace(shown, call) && contains(call.param("keyword"), shown.optString("name"), shown.optString("description"),
                        shown.getJSONObject("tenant").optString("shortName"), shown.getJSONObject("subject").optString("name"))) {
                    products.add(shown);
                }
            }
        }
        sort(products, call.param("sort", from == null ? null : "distance:asc"));
        return products;
    }

    private static JSONObject product(Store store, JSONObject product, double[] from) throws JSONException {
        JSONObject shown = Store.copy(product);
        shown.put("tenant", tenant(store, product.optString("tenantId")));
        JSONObject subject = store.byId("subjects", product.optString("subject"));
        shown.put("subject", subject == null ? new JSONObject() : subject);
        JSONObject campus = store.byId("campuses", product.optString("campusId"));
        shown.put("address", campus == null ? new JSONObject() : at(campus.getJSONObject("address"), from));
        JSONArray texts = ageGradeTexts(store, product);
        shown.put("ageGradeTexts", texts).put("ageGrades", texts);
        JSONArray classes = shown.optJSONArray("items");
        for (int i = 0; classes != null && i < classes.length(); i++) {
            JSONObject clazz = classes.getJSONObject(i);
            JSONObject classCampus = store.byId("campuses", clazz.optString("campusId"));
            if (classCampus != null) {
                clazz.put("campus", Store.copy(classCampus).put("address", at(classCampus.getJSONObject("address"), from)));
            }
        }
        return shown;
    }

    static JSONObject activity(Store store, JSONObject activity, double[] from) throws JSONException {
        JSONObject shown = Store.copy(activity);
        JSONObject sponsor = tenant(store, activity.optString("sponsorId"));
        JSONArray tels = new JSONArray();
        if (sponsor.has("tel")) {
            tels.put(sponsor.getString("tel"));
        }
        shown.put("sponsor", sponsor.put("tel", tels));
        shown.put("address", at(activity.getJSONObject("address"), from));
        // the stage-based (legacy) screens read ageGrades as {code, text}
        JSONArray texts = ageGradeTexts(store, activity);
        JSONArray ageGrades = new JSONArray();
        for (int i = 0; i < texts.length(); i++) {
            ageGrades.put(new JSONObject().put("code", activity.getJSONArray("ageGrades").getString(i)).put("text", texts.getString(i)));
        }
        return shown.put("ageGrades", ageGrades).put("ageGradeTexts", texts);
    }

    static JSONObject contest(Store store, JSONObject contest, double[] from, BackendServer.Call call) throws JSONException {
        JSONObject shown = Store.copy(contest);
        JSONObject agent = contest.getJSONObject("agent");
        if ("school".equals(agent.optString("type"))) {
            shown.put("agent", tenant(store, agent.getString("_id")));
        } else {
            JSONObject agency = store.byId("agencies", agent.optString("_id"));
            shown.put("agent", (agency == null ? new JSONObject() : Store.copy(agency)).put("type", agent.optString("type")));
        }
        JSONArray sites = shown.getJSONArray("sites");
        for (int i = 0; i < sites.length(); i++) {
            JSONObject site = sites.getJSONObject(i);
            site.put("address", at(site.getJSONObject("address"), from));
        }
        shown.put("website", absolute(call, contest.optString("website")));
        return shown.put("ageGradeTexts", ageGradeTexts(store, contest));
    }

    /** The old citywide school list (of a subject, or matching a keyword), by distance, as SubjectSchoolsInfoBean. */
    private static JSONObject citywideSchools(Store store, BackendServer.Call call, String subjectId, String keyword) throws JSONException {
        double[] from = point(call);
        List<JSONObject> schools = new ArrayList<>();
        for (JSONObject school : items(store, "schools")) {
            JSONObject shown = school(store, school, from, call.param("city"));
            if ("normal".equals(school.optString("status")) && shown.has("address") && inPlace(shown, call)
                    && (subjectId == null || has(school.optJSONArray("subjects"), subjectId))
                    && contains(keyword, school.optString("name"), school.optString("shortName"), joined(shown.getJSONArray("subjects")))) {
                schools.add(shown);
            }
        }
        JSONObject result = new JSONObject();
        JSONArray list = new JSONArray();
        for (JSONObject school : after(schools, from, call, result)) {
            int courseCount = citywideCourses(store, school.getString("_id"), subjectId).size();
            JSONArray campuses = new JSONArray();
            JSONArray shownCampuses = school.getJSONArray("campuses");
            for (int i = 0; i < shownCampuses.length(); i++) {
                JSONObject address = shownCampuses.getJSONObject(i).getJSONObject("address");
                campuses.put(new JSONObject().put("name", shownCampuses.getJSONObject(i).optString("name"))
                        .put("address", address.optString("countyName") + address.optString("details")));
            }
            list.put(new JSONObject().put("schoolId", school.getString("_id")).put("schoolName", school.optString("shortName"))
                    .put("schoolLogo", school.optString("logo")).put("courseCount", courseCount)
                    .put("subjects", joined(school.getJSONArray("subjects")))
                    .put("ageGrades", joined(school.getJSONArray("ageGradeTexts")))
                    .put("campuses", campuses));
        }
        return result.put("schools", list).put("ads", citywideAds(store, call));
    }

    /** The city's banners that open a page, as the old screens show them. */
    private static JSONArray citywideAds(Store store, BackendServer.Call call) throws JSONException {
        JSONArray ads = new JSONArray();
        for (JSONObject ad : ads(store, call)) {
            if (ad.has("url") && "promote".equals(ad.optString("type"))) {
                ads.put(new JSONObject().put("img", ad.getString("image")).put("url", ad.getString("url")));
            }
        }
        return ads;
    }

    /** The products of a school (in a subject) as the old course list shows them. */
    private static List<JSONObject> citywideCourses(Store store, String schoolId, String subjectId) throws JSONException {
        List<JSONObject> courses = new ArrayList<>();
        for (JSONObject product : items(store, "products")) {
            if (product.optString("tenantId").equals(schoolId) && anyOf(subjectId, product.optString("subject"))) {
                int units = product.optInt("courseUnits");
                courses.add(new JSONObject().put("name", product.optString("name")).put("coverThumbnail", product.optString("coverThumbnail"))
                        .put("description", product.optString("description"))
                        .put("ageGrades", joined(ageGradeTexts(store, product)))
                        .put("courseUnits", String.valueOf(units))
                        .put("lessonPrice", units == 0 ? "" : String.valueOf(product.optInt("totalFee") / units)));
            }
        }
        return courses;
    }

    /**
     * The old lists' paging: ITEMS by distance from the one after "from_id", "limit" (10) of them;
     * puts into RESULT the "fromId" and "maxDistance" of the last one when more follow.
     */
    private static List<JSONObject> after(List<JSONObject> items, double[] from, BackendServer.Call call, JSONObject result)
            throws JSONException {
        sort(items, from == null ? null : "distance:asc");
        int start = 0;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getString("_id").equals(call.param("from_id"))) {
                start = i + 1;
            }
        }
        int end = Math.min(items.size(), start + call.intParam("limit", 10));
        List<JSONObject> page = items.subList(start, end);
        if (end < items.size() && !page.isEmpty()) {
            JSONObject last = page.get(page.size() - 1);
            result.put("fromId", last.getString("_id")).put("maxDistance", String.valueOf(last.getJSONObject("address").optInt("distance")));
        }
        return page;
    }

    private static JSONArray ageGradeTexts(Store store, JSONObject item) throws JSONException {
        JSONArray texts = new JSONArray();
        JSONArray codes = item.optJSONArray("ageGrades");
        for (int i = 0; codes != null && i < codes.length(); i++) {
            JSONObject tag = store.find("tags", "code", codes.getString(i));
            texts.put(tag == null ? codes.getString(i) : tag.getString("text"));
        }
        return texts;
    }

    // ---------------------------------------------------------------------------------------------
    // filters, distances, sorting and paging

    static List<JSONObject> items(Store store, String name) {
        JSONArray all = store.all(name);
        List<JSONObject> items = new ArrayList<>();
        for (int i = 0; i < all.length(); i++) {
            items.add(all.optJSONObject(i));
        }
        return items;
    }

    private static boolean any(String wanted) {
        return wanted == null || wanted.isEmpty() || "_all".equals(wanted) || "null".equals(wanted);
    }

    /** Whether VALUE is one of the comma-separated WANTED values (or nothing is wanted). */
    private static boolean anyOf(String wanted, String value) {
        return any(wanted) || Arrays.asList(wanted.split(",")).contains(value);
    }

    /** Whether one of the comma-separated WANTED values is in VALUES (or nothing is wanted). */
    private static boolean overlaps(String wanted, JSONArray values) {
        if (any(wanted)) {
            return true;
        }
        for (String one : wanted.split(",")) {
            if (has(values, one)) {
                return true;
            }
        }
        return false;
    }

    private static String joined(JSONArray values) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < values.length(); i++) {
            text.append(i == 0 ? "" : " ").append(values.optString(i));
        }
        return text.toString();
    }

    private static boolean has(JSONArray values, String value) {
        for (int i = 0; values != null && i < values.length(); i++) {
            if (value.equals(values.optString(i))) {
                return true;
            }
        }
        return false;
    }

    private static boolean contains(String keyword, String... texts) {
        if (any(keyword)) {
            return true;
        }
        for (String text : texts) {
            if (text != null && text.toLowerCase().contains(keyword.trim().toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    /** Whether the item (its "address", or itself) lies in the province and city sent and within the distances sent. */
    private static boolean inPlace(JSONObject item, BackendServer.Call call) {
        JSONObject address = item.has("address") ? item.optJSONObject("address") : item;
        if (address == null) {
            return false;
        }
        int distance = address.optInt("distance", 0);
        return anyOf(call.param("province"), address.optString("province"))
                && anyOf(call.param("city"), address.optString("city"))
                && distance <= call.intParam("maxDistance", call.intParam("max_distance", Integer.MAX_VALUE))
                && distance >= call.intParam("distanceFrom", call.intParam("distance_from", 0));
    }

    /** The longitude and latitude sent, or null. */
    private static double[] point(BackendServer.Call call) {
        try {
            return new double[]{Double.parseDouble(call.param("longitude")), Double.parseDouble(call.param("latitude"))};
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** A copy of ADDRESS with its distance in metres from FROM (when sent). */
    private static JSONObject at(JSONObject address, double[] from) throws JSONException {
        JSONObject shown = Store.copy(address);
        JSONArray location = address.optJSONArray("location");
        if (from != null && location != null) {
            shown.put("distance", (int) Math.round(distance(from, location)));
        }
        return shown;
    }

    private static double distance(double[] from, JSONArray location) throws JSONException {
        double lat1 = Math.toRadians(from[1]);
        double lat2 = Math.toRadians(location.getDouble(1));
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(location.getDouble(0) - from[0]);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    /** Sorts by SPEC, e.g. "bookingFeeByVouchers:desc,creation.timestamp:desc"; "distance" is the address's. */
    private static void sort(List<JSONObject> items, String spec) {
        if (any(spec)) {
            return;
        }
        final String[] keys = spec.split(",");
        Collections.sort(items, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                for (String key : keys) {
                    String[] parts = key.split(":");
                    String path = "distance".equals(parts[0]) ? "address.distance" : parts[0];
                    int order = compareValues(value(a, path), value(b, path));
                    if (order != 0) {
                        return parts.length > 1 && "desc".equals(parts[1]) ? -order : order;
                    }
                }
                return 0;
            }
        });
    }

    private static Object value(JSONObject item, String path) {
        Object value = item;
        for (String key : path.split("\\.")) {
            value = value instanceof JSONObject ? ((JSONObject) value).opt(key) : null;
        }
        return value == JSONObject.NULL ? null : value;
    }

    private static int compareValues(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof Boolean && b instanceof Boolean) {
            return Boolean.compare((Boolean) a, (Boolean) b);
        }
        return String.valueOf(a).compareTo(String.valueOf(b));
    }

    private static JSONArray page(List<JSONObject> items, BackendServer.Call call) throws JSONException {
        return BackendServer.page(new JSONArray(items), call);
    }
}
