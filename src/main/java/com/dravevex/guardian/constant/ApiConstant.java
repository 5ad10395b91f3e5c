package com.dravevex.guardian.constant;

public class ApiConstant {
    private static final _ACCESS_POINT ACCESS_POINT = _ACCESS_POINT.RELEASE;

    // The one setting: a host such as "http://127.0.0.1:8080" that all hosts below point at.
    private static final String LOCAL_HOST = System.getProperty("guardian.api.host");


    // base ua name
    public static String BASE_UA_APP_NAME = "jxb_guardian";
    public static String BASE_URL = ApiConstant.getSaasGuardianHost();
    public static String SAAS_CORE_HOST = ApiConstant.getSaasCoreHost();
    public static String BASE_JXB_PROMOTE_URL = ApiConstant.getJxbPromoteHost();
    public static String BASE_JXB_CONTEST_URL = ApiConstant.getJxbContestHost();
    public static boolean BUGLY_DEBUG_FLAG = ApiConstant.getBuglyDebugFlag();

    public static String getSaasGuardianHost() {
        if (LOCAL_HOST != null) {
            return LOCAL_HOST;
        }
        String hostName = null;
        switch (ACCESS_POINT) {
            case RELEASE: {
                hostName = "http://g.app-host.example";
                break;
            }
            case STAGING: {
                hostName = "http://203.0.113.10:3400";
                break;
            }
            case LOCAL: {
                hostName = "http://192.168.11.254:3400";
                break;
            }
            default: {
                hostName = "http://192.168.11.4:3400";
                break;
            }
        }
        return hostName;
    }

    public static String getSaasCoreHost() {
        if (LOCAL_HOST != null) {
            return LOCAL_HOST + "/core";
        }
        String hostName = null;
        switch (ACCESS_POINT) {
            case RELEASE: {
                hostName = "http://app-host.example";
                break;
            }
            case STAGING: {
                hostName = "http://203.0.113.10:3000";
                break;
            }
            case LOCAL: {
                hostName = "http://192.168.11.254:3000";
                break;
            }
            default: {
                hostName = "http://192.168.11.4:3000";
                break;
            }
        }
        return hostName;
    }

    public static String getJxbPromoteHost() {
        if (LOCAL_HOST != null) {
            return LOCAL_HOST + "/promote/#/";
        }
        String hostName = null;
        switch (ACCESS_POINT) {
            case RELEASE: {
                hostName = "https://weixin.app-host.example/promote/#/";
                break;
            }
            case STAGING: {
                hostName = "http://203.0.113.10:81/promote/#/";
                break;
            }
            case LOCAL: {
                hostName = "http://192.168.11.254:3000";
                break;
            }
            default: {
                hostName = "http://192.168.11.4:3000";
                break;
            }
        }
        return hostName;
    }

    public static String getJxbContestHost() {
        if (LOCAL_HOST != null) {
            return LOCAL_HOST + "/h5/#contest";
        }
        String hostName = null;
        switch (ACCESS_POINT) {
            case RELEASE: {
                hostName = "https://app-h5.app-host.example/#contest";
                break;
            }
            case STAGING: {
                hostName = "http://203.0.113.10:82/index-debug.html#/contest";
                break;
            }
            case LOCAL: {
                hostName = "http://192.168.11.254:3000";
                break;
            }
            default: {
                hostName = "http://192.168.11.4:3000";
                break;
            }
        }
        return hostName;
    }

    public static boolean getBuglyDebugFlag() {
        boolean debugFlag = true;
        switch (ACCESS_POINT) {
            case RELEASE: {
                debugFlag = false;
                break;
            }
            default: {
                debugFlag = true;
                break;
            }
        }
        return debugFlag;
    }


    // Auth 认证注册相关接口
    public static String API_AUTH_IS_MOBILE_AVAILABLE = BASE_URL + "/user/is_mobile_available";
    public static String API_AUTH_MOBILE_VERIFY = BASE_URL + "/mobile/verify";
    public static String API_AUTH_MOBILE_VERIFY_CALL = BASE_URL + "/mobile/verify_call";
    public static String API_AUTH_MOBILE_VALIDATE = BASE_URL + "/mobile/validate";
    public static String API_AUTH_MOBILE_IS_REGISTERED = BASE_URL + "/mobile/is_registered";
    public static String API_AUTH_USER_SIGN_UP = BASE_URL + "/user/signup";
    public static String API_ORIGIN_AUTH_USER_SIGN_UP = SAAS_CORE_HOST + "/user/signup";
    public static String API_MOBILE_COUNTDOWN = BASE_URL + "/mobile/countdown/mobile/";

    // 微信注册
    public static String API_AUTH_USER_WEI_XIN_SIGN_UP = BASE_URL + "/user/signup/origin/weixin";

    // user signin
    public static String API_AUTH_USER_SIGN_IN = BASE_URL + "/user/signin";

    // 校验服务
    public static String API_AUTH_CAPTCHA_REQUIRED = BASE_URL + "/captcha/required";
    public static String API_AUTH_CAPTCHA_REFRESH = BASE_URL + "/captcha/refresh";
    public static String API_AUTH_CAPTCHA_VALIDATE = BASE_URL + "/captcha/validate";

    // 重置密码
    public static String API_AUTH_USER_RESET_PASSWORD = BASE_URL + "/user/reset_password";

    // 主要用于OnBoarding使用的服务
    public static String API_CHILD_CHANGE_NAME = BASE_URL + "/child/change_name";
    public static String API_CHILD_CHANGE_GENDER = BASE_URL + "/child/change_gender";
    public static String API_CHILD_CHANGE_BIRTHDDAY = BASE_URL + "/child/change_birthday";
    public static String API_CHILD_CHANGE_NICKNAME = BASE_URL + "/child/change_nickname";

    // city 城区班social service
    // to get city list
    public static String API_CITY_LIST = BASE_URL + "/citywide/cities";
    // to get subject list
    public static String API_SUBJECT_LIST = BASE_URL + "/citywide/subjects";

    // to get city ad list
    public static String API_CITY_AD_LIST = BASE_URL + "/citywide/ads";
    // to get city guess you like list
    public static String API_CITY_GUESS_YOU_LIKE_LIST = BASE_URL + "/citywide/recommend_courses";
    // to get course details
    public static String API_COURSE_DETAILS = BASE_URL + "/citywide/courses";
    // get special school details
    public static String API_SCHOOL_DETAILS = BASE_URL + "/citywide/school_details";
    // to get specify subject school list
    public static String API_SPECIFY_SUBJECT_SCHOOL_LIST = BASE_URL + "/citywide/subject_schools";
    // to get city hot keywords
    public static String API_CITY_HOT_KEYWORDS = BASE_URL + "/citywide/hot_keywords";
    // to get search city wide service
    public static String API_CITY_SEARCH = BASE_URL + "/citywide/search";

    // to get city region city object with coordinate array, [x, y]
    public static String API_CITY_REGION_CITY = BASE_URL + "/region/city";
    public static String API_CITY_REGION_LOCATE = BASE_URL + "/region/locate";

    // recommend service
    // to get promote recommend service
    public static String API_RECOMMEND_PRODUCTS = BASE_URL + "/recommend/products";
    public static String API_RECOMMEND_ACTIVITIES = BASE_URL + "/recommend/activities";
    public static String API_RECOMMEND_SCHOOLS = BASE_URL + "/recommend/schools";

    // 招生相关
    // to get product cities
    public static String API_PROMOTE_PRODUCT_CITIES = BASE_URL + "/product/cities/group_type/province.json";
    public static String API_PROMOTE_PRODUCT_CITIES_TYPE_ABBR = BASE_URL + "/product/cities/group_type/abbr.json";
    // 全球招生自然分页接口
    // course of nearby public courses list
    public static String API_PROMOTE_COURSE_NEARBY = BASE_URL + "/course/nearby";
    // activity type of nearby public courses list
    public static String API_PROMOTE_ACTIVITY_NEARBY = BASE_URL + "/activity/nearby";
    // contest type of nearby public course list
    public static String API_PROMOTE_CONTEST_NEARBY = BASE_URL + "/contest/nearby";
    // nearby of schools
    public static String API_PROMOTE_NEARBY_SCHOOLS = BASE_URL + "/nearby/schools";
    // get tag list
    public static String API_PROMOTE_TAG_LIST = BASE_URL + "/tag/list";
    // subject search
    public static String API_PROMOTE_SUBJECT_SEARCH = BASE_URL + "/subject/search";
    // user preferences/set
    public static String API_PROMOTE_USER_PREFERENCES_SET = BASE_URL + "/user/preferences/set";
    // to get activity details
    public static String API_PROMOTE_ACTIVITY = BASE_URL + "/activity";
    // to get current activity stage index
    public static String API_PROMOTE_ACTIVITY_STAGE_CURRENT = BASE_URL + "/activity/stage/current";
    // to get activity news search
    public static String API_PROMOTE_ACTIVITY_NEWS_SEARCH = BASE_URL + "/activity/news/search";
    // to get activity distributor details by distributor_id
    public static String API_PROMOTE_ACTIVITY_DISTRIBUTOR_SEARCH = BASE_URL + "/activity/distributor/search";
    // to get activity news details by news_id
    public static String API_PROMOTE_ACTIVITY_NEWS = BASE_URL + "/activity/news";
    // to submit an order for course
    public static String API_ACCOUNT_ORDER_SUBMIT = BASE_URL + "/account/order/submit";
    // to paying order
    public static String API_ACCOUNT_ORDER_PAY = BASE_URL + "/account/order/pay";
    // to cancel order
    public static String API_ACCOUNT_ORDER_CANCEL = BASE_URL + "/account/order/cancel";
    // to check and get details of an order, by order_id
    public static String API_ACCOUNT_ORDER = BASE_URL + "/account/order";
    // to verify if the order is valid
    public static String API_ACCOUNT_ORDER_VERIFY = BASE_URL + "/account/order/verify";
    // order pdf generate
    public static String API_PDF_GENERATE = BASE_URL + "/pdf/generate";
    // to get all schools of a library, without pagination
    public static String API_PROMOTE_LIBRARY_SCHOOLS = BASE_URL + "/library/school/search";
    // public course of school classes, with pagination
    public static String API_LIBRARY_CLASSES = BASE_URL + "/library/classes";
    // to create activity participant, invitation
    public static String API_PROMOTE_ACTIVITY_PARTICIPANT_CREATE = BASE_URL + "/activity/participant/create";
    // to update activity participant
    public static String API_PROMOTE_ACTIVITY_PARTICIPANT_UPDATE = BASE_URL + "/activity/participant/update";
    // to register
    public static String API_PROMOTE_ACTIVITY_REGISTER = BASE_URL + "/activity/register";

    // 竞赛相关
    // 比赛详情
    public static String API_CONTEST = BASE_URL + "/contest/details";
    // 比赛列表
    public static String API_CONTEST_LIST = BASE_URL + "/contest/list";
    // 比赛方详情
    public static String API_CONTEST_AGENCY_DETAILS = BASE_URL + "/contest/agency/details";
    // 比赛新闻搜索
    public static String API_CONTEST_NEWS_SEARCH = BASE_URL + "/contest/news/search";
    // 比赛注册
    public static String API_CONTEST_REGISTER = BASE_URL + "/contest/register";
    // 竞赛搜索服务
    public static String API_CONTEST_SEARCH = BASE_URL + "/contest/search";
    // 竞赛排名服务：中途赛阶段
    public static String API_CONTEST_CONTESTANT_SEARCH = BASE_URL + "/contest/contestant/search";
    // 竞赛排名服务：决赛阶段
    public static String API_CONTEST_CONTESTANT_DETAILS = BASE_URL + "/contest/contestant/details";
    // 竞赛新闻详情
    public static String API_CONTEST_NEWS_DETAILS = BASE_URL + "/contest/news/details";
    // 竞赛阶段确认
    public static String API_CONTEST_STAGE_CONFIRM = BASE_URL + "/contest/stage/confirm";
    // 竞赛录取接口
    public static String API_CONTEST_ADMISSION_DETAILS = BASE_URL + "/contest/admission/details";

    // to collect activity ticket, 领取凭证
    public static String API_ACTIVITY_TICKET_COLLECT = BASE_URL + "/activity/ticket/collect";

    // my activity service
    // going to cancel favorite
    // to get favorite list of course
    public static String API_FAVORITE_COURSE_LIST = BASE_URL + "/user/rating/list/type/favorite/target_type/product.course";
    // to get favorite list of school
    public static String API_FAVORITE_SCHOOL_LIST = BASE_URL + "/user/rating/list/type/favorite/target_type/school";
    // to get favorite list of activity
    public static String API_FAVORITE_ACTIVITY_LIST = BASE_URL + "/user/rating/list/type/favorite/target_type/activity";

    // to cancel favorite
    public static String API_RATING_CANCEL = BASE_URL + "/user/rating/cancel";
    // to get order list for course
    public static String API_ACCOUNT_ORDER_COURSE_LIST = BASE_URL + "/account/order/list";
    // to get registration list(course、activity、contest)
    public static String API_REGISTRATION_LIST = BASE_URL + "/activity/registration/search";

    // course or activity progress
    public static String API_ACTIVITY_PROGRESS_LIST = BASE_URL + "/activity/progress";

    // registration of contest list
    public static String API_CONTEST_REGISTRATION_LIST = BASE_URL + "/contest/registration/search";

    // message of contest progress list
    public static String API_CONTEST_PROGRESS_LIST = BASE_URL + "/contest/progress";

    // to get collected activity ticket list
    public static String API_ACTIVITY_TICKET_COLLECTED = BASE_URL + "/activity/ticket/collected";

    // to get activity ticket list, 活动凭证列表
    public static String API_ACTIVITY_TICKET_SEARCH = BASE_URL + "/activity/ticket/search";

    // gallery photos manage
    public static String API_GALLERY_SEARCH = BASE_URL + "/gallery/search";

    // gallery photos of child
    public static String API_GALLERY_PHOTOS = BASE_URL + "/gallery/photos";

    // to get class term list
    public static String API_CLASS_TERM_SEARCH = BASE_URL + "/class/term/search";

    // to get class term details with stages|subjects
    public static String API_CLASS_TERM = BASE_URL + "/class/term";

    // to get parent level class subjects list
    public static String API_SUBJECT_PARENT_LEVEL = BASE_URL + "/subject/parent_level";

    // to get school campus list
    public static String API_CAMPUS_SEARCH = BASE_URL + "/campus/search";

    // get course search service
    public static String API_COURSE_SEARCH = BASE_URL + "/course/search";

    // global app side ad search
    public static String API_AD_SEARCH = BASE_URL + "/ad/search";

    // 随机获取一个广告的详细信息
    public static String API_AD_RANDOM = BASE_URL + "/ad/random";

    // get course uuid detail
    public static String API_COURSE = BASE_URL + "/course";

    // to coupon search service
    public static String API_COUPON_SEARCH = BASE_URL + "/coupon/search";
    // to get coupon details, by coupon_id
    public static String API_COUPON_DETAIL = BASE_URL + "/coupon/details";
    // to coupon transfer
    public static String API_COUPON_TRANSFER = BASE_URL + "/coupon/transfer";
    // to coupon collect
    public static String API_COUPON_COLLECT = BASE_URL + "/coupon/collect";

    // to get distributor which near by current location
    public static String API_NEAR_BY_DISTRIBUTOR = BASE_URL + "/nearby/distributor";

    // to get distributor details by uuid
    public static String API_DISTRIBUTOR = BASE_URL + "/distributor";

    // to remind invitee to open weixin to register
    public static String API_INVITEE_REMIND = BASE_URL + "/user/invitation/invitee/remind";

    // to get my invitee list
    public static String API_INVITEE_SEARCH = BASE_URL + "/user/invitation/invitee/search";


    // 家长评价相关的Model定义
    // to get Reputation aspects from remote API
    public static String API_REPUTATION_ASPECTS = BASE_URL + "/reputation/aspects.json";

    // get my classes list to select which class will to reputation
    public static String API_REPUTATION_CLASS = BASE_URL + "/reputation/my-classes";

    // School detail info
    public static String API_SCHOOL_INFO = BASE_URL + "/school";

    // school評價提交服务
    public static String API_REPUTATION_SAVE = BASE_URL + "/reputation/save";

    // reputation remove with personal
    public static String API_REPUTATION_REMOVE = BASE_URL + "/reputation/remove";

    // to post reputation info with impression
    public static String API_REPUTATION_POST = BASE_URL + "/reputation/post";

    // to impression tag list
    public static String API_REPUTATION_IMPRESSION_TAGS = BASE_URL + "/reputation/impression/tags";

    // to create|remove impression for opinion server
    public static String API_REPUTATION_IMPRESSION_TAG = BASE_URL + "/reputation/impression/tag";

    // to get reputation search for my reputation list observe
    public static String API_REPUTATION_SEARCH = BASE_URL + "/reputation/search";

    // to get reputation details by _id
    public static String API_REPUTATION_DETAILS = BASE_URL + "/reputation/details";

    // to check if user has rated or not
    public static String API_CHECK_USER_RATE = BASE_URL + "/user/rating/rated";

    // to rate for target object
    public static String API_RATING_RATE = BASE_URL + "/user/rating/rate";
    // change main ui banner
    public static String API_MAIN_CHANGE_BANNER = BASE_URL + "/user/change_banner";

    // Profile My信息获取
    public static String API_PROFILE_INFO = BASE_URL + "/my/details";

    // My账号管理（到达设置的流程）
    public static String API_PROFILE_MY_CHANGE_MOBILE = BASE_URL + "/user/change_mobile";
    public static String API_PROFILE_CHANGE_PARENT_NAME = BASE_URL + "/user/change_name";
    public static String API_PROFILE_CHANGE_PARENT_GENDER = BASE_URL + "/user/change_gender";
    public static String API_PROFILE_CHANGE_RELATION = BASE_URL + "/user/change_relation";
    public static String API_PROFILE_CHANGE_DESCRIPTION = BASE_URL + "/user/change_signature";

    // child join to class with style attribute
    // deprecating
    @Deprecated
    public static String API_PROFILE_CHILD_JOIN_CLASS = BASE_URL + "/child/join_class";
    // to is_joined child check, relation and style relation
    public static String API_PROFILE_CHILD_IS_JOINED = BASE_URL + "/child/is_joined";

    // My child studies relation
    public static String API_PROFILE_CHILD_STUDIES = BASE_URL + "/child/studies";

    // To get my child classes || to get my child details | to change term id in class list
    public static String API_PROFILE_CHILD_CLASSES = BASE_URL + "/child/classes";

    // To get child details
    public static String API_PROFILE_CHILD = BASE_URL + "/child";

    // To delete child object
    public static String API_PROFILE_CHILD_DELETE = BASE_URL + "/child/delete";

    // To invitation code activation service
    // deprecating
    @Deprecated
    public static String API_PROFILE_USER_INVITATION_SEND = BASE_URL + "/user/invitation/send";

    // to add guardian with role & description properties
    public static String API_PROFILE_GUARDIAN_ADD = BASE_URL + "/guardian/add";

    // To change My pwd service
    public static String API_PROFILE_CHANGE_PWD = BASE_URL + "/user/change_password";

    // change my profile avatar
    public static String API_PROFILE_CHANGE_PARENT_AVATAR = BASE_URL + "/user/change_avatar";

    // To change children profile avatar
    public static String API_PROFILE_CHANGE_CHILDREN_AVATAR = BASE_URL + "/child/change_avatar";

    // to child create logic
    public static String API_PROFILE_CHILD_CREATE = BASE_URL + "/child/create";

    // to get cached courses number
    public static String API_PROFILE_CHILD_COURSE_COUNT = BASE_URL + "/course/count";

    // to get DIC constants
    public static String API_CONSTANTS = BASE_URL + "/constants.json";

    // user feedback send api
    public static String API_SETTING_FEEDBACK_SEND = BASE_URL + "/feedback/create";

    // app metadata
    public static String API_SETTING_APP_METADATA = BASE_URL + "/app/metadata";

    // to sign out of saas sys
    public static String API_SETTING_USER_SIGNOUT = BASE_URL + "/user/signout";

    // to get android latest version release info
    public static String API_SETTING_APP_LATEST_VERSION = BASE_URL + "/app/latest_version";

    // to get course list which is for studies tab page, target "child"
    public static String API_COURSE_COURSE_LIST = BASE_URL + "/course/list";

    // to get evaluation list which is about studies tab page, target "child"
    public static String API_COURSE_EVALUATION_LIST = BASE_URL + "/evaluation/list";

    // to imposed praise on the evaluation, evaluation_id
    public static String API_COURSE_EVALUATION_PRAISE = BASE_URL + "/evaluation/praise";

    // to imposed comment on the evaluation, evaluation_id
    public static String API_COURSE_EVALUATION_COMMENT = BASE_URL + "/evaluation/comment";

    // course comments remove method, comment_id
    public static String API_COURSE_COMMENT_REMOVE = BASE_URL + "/comment/remove";

    // to get child creation welcome page for courses
    public static String API_COURSE_IMAGE_ALBUMS = BASE_URL + "/image/albums/category/user_banner";

    // to get course list observe for guardian, target student classes
    public static String API_COURSE_CLASS_STUDENT_OURSES = BASE_URL + "/class/student/courses";

    // to get student evaluation list, target student classes
    public static String API_COURSE_CLASS_STUDENT_EVALUATIONS = BASE_URL + "/class/student/evaluations";

    // to get student homework list, target student classes
    public static String API_COURSE_CLASS_STUDENT_HOMEWORKS = BASE_URL + "/class/student/homeworks";

    // to get student schedule with status: "normal", beyond_class, "free", "temporary"
    public static String API_COURSE_CLASS_STUDENT_SCHEDULE = BASE_URL + "/class/student/schedule";

    // to get product search with pagination or not
    public static String API_PROMOTE_PRODUCT_SEARCH = BASE_URL + "/product/search";

    // to get product details
    public static String API_PROMOTE_PRODUCT_DETAILS = BASE_URL + "/product/details";

    // to get token of room
    public static String API_RTC_TOKEN = BASE_URL + "/rtc/token";
    public static String API_RTC_GROUPS = BASE_URL +"/rtc/groups/";

    // circle
    // to get notification list
    public static String API_CIRCLE_LIST = BASE_URL + "/circle/list";
    public static String API_CIRCLE = BASE_URL + "/circle";
    public static String API_CIRCLE_POST = BASE_URL + "/circle/post";
    public static String API_CIRCLE_REMOVE = BASE_URL + "/circle/remove";
    public static String API_CIRCLE_LIKE = BASE_URL + "/circle/like";
    public static String API_CIRCLE_UNLIKE = BASE_URL + "/circle/unlike";

    // 网校公告
    public static String API_ANNOUNCEMENT_TENANT_LIST = BASE_URL + "/announcement/tenant/list";
    // 网校数量
    public static String API_ANNOUNCEMENTS = BASE_URL + "/announcements";
    // 用户统计字段
    public static String API_USER_ACCESS_LOG_SEARCH = BASE_URL + "/user/access_logs/search";
    public static String API_USER_ACCESS_LOG_UPDATE = BASE_URL + "/user/access_logs/update";

    // image upload
    public static String API_IMAGE_UPLOAD = "/upload/image";

    // 权限控制的日程列表数据获取
    public static String API_CLASS_STUDENT_SCHEDULE_SEARCH = BASE_URL + "/class/student/schedule";

    // my schedule
    public static String API_STUDENT_SCHEDULE = BASE_URL + "/student/schedule";

    // class student terms
    public static String API_CLASS_STUDENT_TERMS = BASE_URL + "/class/student/terms";

    // 获取班级选择
    public static String API_REPUTATION_SELECTABLE_CLASSES = BASE_URL + "/reputation/selectable-classes";

    // 上报访问统计数量
    public static String API_STATISTICS_ACCESS = BASE_URL + "/statistics/access";

    // account
    // 更安心账户信息
    public static String API_ACCOUNT_LIST = BASE_URL + "/account/list";

    // account transaction
    public static String API_ACCOUNT_TRANSACTION_LIST = BASE_URL + "/account/transaction/list";

    private enum _ACCESS_POINT {
        RELEASE,
        STAGING,
        LOCAL
    }


}
