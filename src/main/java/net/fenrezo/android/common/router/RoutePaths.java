/*
 * Holds the app's route strings. A page path is a module prefix ending in a slash joined to a page
 * name; tab routes add a tab query to the main index path; notification codes are short strings.
 * getRoutePath turns a code into one of these paths, and two codes pick their path by the current
 * account role. Every String field is a compile-time constant, so the concatenations are folded
 * when compiling and the code constants can be used as switch labels.
 */
package net.fenrezo.android.common.router;

import account.session.AccountManager;

/**
 * All members are static. getRoutePath's result depends only on its argument and, for two codes,
 * the role read when it runs.
 */
public class RoutePaths {

    /**
     * Each prefix ends in a slash, so joining is direct: MAIN_PREFIX + "indexPage" gives
     * "main/indexPage". Some paths below spell a prefix out as a literal, such as
     * "circle/circleDetail", so renaming a prefix here does not change those paths.
     */
    private static final String ENGLISH_PREFIX = "english/";
    private static final String FAMILY_PREFIX = "family/";
    private static final String MAIN_PREFIX = "main/";
    private static final String HOMEWORK_PREFIX = "homeWork/";
    private static final String GROW_UP_PREFIX = "growUp/";
    private static final String USER_PREFIX = "user/";
    private static final String OA_PREFIX = "oa/";
    private static final String HAND_WRITE_PREFIX = "handWrite/";
    private static final String CLOUD_TEACH_PREFIX = "cloudTeach/";
    private static final String SCHOOL_MANAGE_PREFIX = "schoolmanage/";
    private static final String MY_INFO_PREFIX = "myInfo/";
    private static final String PARENT_PREFIX = "parent/";
    private static final String APP_CENTER_PREFIX = "appCenter/";
    private static final String IM_PREFIX = "im/";
    private static final String CHALLENGE_PREFIX = "challenge/";
    private static final String MANAGE_PREFIX = "manage/";
    private static final String LEARN_RECORD_PREFIX = "learnRecord/";
    /**
     * These four prefixes are public, unlike the rest, so they can be read outside this class, and
     * changing their values reaches there too.
     */
    public static final String HAPPY_LEARN_PREFIX = "happyLearn/";
    private static final String SMART_COACH_PREFIX = "smartCoach/";
    public static final String QIANGJI_PREFIX = "qiangJi/";
    public static final String SPACE_PREFIX = "space/";
    public static final String CIRCLE_PREFIX = "circle/";
    private static final String CLOUD_LEARN_PREFIX = "cloudLearn/";

    /**
     * Holds twelve names; eleven begin with "app." and one has no dot. final fixes only the array
     * reference, so treat its elements as read-only.
     */
    public static final String[] APP_MODULE_NAMES = new String[]{
            "app.challenge",
            "app.englishSpeak",
            "app.growUp",
            "app.homework",
            "app.im",
            "app.learnRecord",
            "app.magicwork",
            "app.oa",
            "app.schoolmanage",
            "app.space",
            "app.user",
            "XLLibExtension"};
    //首页
    public static final String MAIN_INDEX_PAGE = MAIN_PREFIX + "indexPage";
    //登录页
    public static final String MAIN_LOGIN_PAGE = MAIN_PREFIX + "loginPage";
    //欢迎页
    public static final String MAIN_SPLASH_PAGE = MAIN_PREFIX + "splashPage";
    public static final String MAIN_DELIVER_PAGE = MAIN_PREFIX + "deliverPage";
    //选择科目
    public static final String MAIN_SELECT_COURSE = MAIN_PREFIX + "selectCourse";
    //邀请家人
    public static final String MAIN_FAMILY_INVITE = MAIN_PREFIX + "familyInvite";
    //引导年级科目
    public static final String MAIN_USER_INIT_SUBJECT = MAIN_PREFIX + "userInitSubject";
    /**
     * Lives under "main/" as "main/handWritePlan", a different string from HAND_WRITE's
     * "handWrite/handWrite".
     */
    public static final String MAIN_HAND_WRITE_PLAN = MAIN_PREFIX + "handWritePlan";
    /**
     * This is the query key in every MAIN_INDEX_* tab route below. Those routes are built from it,
     * so renaming it renames the key in all of them.
     */
    public static final String TAB_PARAM = "tab";
    //对应不同tab 页面跳转方式为 RoutePaths.MAIN_INDEX_PAGE + "?" + TAB_PARAM + "=" + TAB
    public static final String MAIN_INDEX_TAB_PREFIX = MAIN_PREFIX + "indexPage?" + TAB_PARAM + "=";
    //对应 首页-作业tab
    public static final String MAIN_INDEX_HOMEWORK = MAIN_PREFIX + "indexPage?" + TAB_PARAM + "=" + RoutePaths.HOMEWORK;
    //对应 首页-人人动态 tab
    public static final String MAIN_INDEX_SPACE_RENREN = MAIN_PREFIX + "indexPage?" + TAB_PARAM + "=" + RoutePaths.SPACE_RENREN;
    //对应 首页-我的动态 tab
    public static final String MAIN_INDEX_MY_SPACE_NEW_POST = MAIN_PREFIX + "indexPage?" + TAB_PARAM + "=" + RoutePaths.MY_SPACE_NEW_POST;
    //对应 首页-积分中心 tab
    public static final String MAIN_INDEX_POINT_CENTER = MAIN_PREFIX + "indexPage?" + TAB_PARAM + "=" + RoutePaths.POINT_CENTER;
    //对应 首页-学生评价 tab
    public static final String MAIN_INDEX_STUDENT_EVAL = MAIN_PREFIX + "indexPage?" + TAB_PARAM + "=" + RoutePaths.STUDENT_EVAL;
    //对应 首页-圈子 tab
    public static final String MAIN_INDEX_CIRCLE = MAIN_PREFIX + "indexPage?" + TAB_PARAM + "=" + RoutePaths.CIRCLE;
    //对应 首页-教学进度 tab
    public static final String MAIN_INDEX_TEACH_PROCESS = MAIN_PREFIX + "indexPage?" + TAB_PARAM + "=" + RoutePaths.TEACH_PROCESS;
    /**
     * Folds to "main/indexPage?tab=homeTrace". Like its neighbours, it writes "indexPage?" as a
     * literal rather than reusing MAIN_INDEX_TAB_PREFIX.
     */
    public static final String MAIN_INDEX_HOME_TRACE = MAIN_PREFIX + "indexPage?" + TAB_PARAM + "=" + RoutePaths.HOME_TRACE;
    //对应 首页-闪卡 tab
    public static final String MAIN_INDEX_FLASH_CARD = MAIN_PREFIX + "indexPage?" + TAB_PARAM + "=" + RoutePaths.FLASH_CARD;
    //对应 首页-我的 tab
    public static final String MAIN_INDEX_MY_INFO = MAIN_PREFIX + "indexPage?" + TAB_PARAM + "=" + RoutePaths.MY_INFO;
    /**
     * Any reference to this deprecated field compiles with a warning. Its value is
     * "handWrite/handWrite".
     */
    @Deprecated
    public static final String HAND_WRITE = HAND_WRITE_PREFIX + "handWrite";
    /**
     * The GROW_UP_* paths all sit under "growUp/"; for example, GROW_UP_SLEEP is "growUp/sleep".
     */
    public static final String GROW_UP_CLASS_PERFORMANCE = GROW_UP_PREFIX + "classPerformance";
    public static final String GROW_UP_VITAL_CAPACITY = GROW_UP_PREFIX + "vitalCapacity";
    public static final String GROW_UP_SLEEP = GROW_UP_PREFIX + "sleep";
    public static final String GROW_UP_HEALTH_RECORD = GROW_UP_PREFIX + "healthRecord";
    public static final String GROW_UP_LIST = GROW_UP_PREFIX + "growUpList";
    public static final String GROW_UP_PUBLISH_WEIGHT = GROW_UP_PREFIX + "publishWeight";
    public static final String GROW_UP_PUBLISH_HEIGHT = GROW_UP_PREFIX + "publishHeight";
    public static final String GROW_UP_DYNAMIC_PUBLISH = GROW_UP_PREFIX + "dynamicPublish";
    //问答列表
    public static final String ONLINE_ASK_LIST = "onLineAsk" + "/List";
    //个人信息-头像管理
    public static final String USER_PERSON_INFO_HEAD_MANAGER = USER_PREFIX + "personInfoHeadManager";
    //个人信息-真实姓名
    public static final String USER_REAL_NAME = USER_PREFIX + "realName";
    //绑定手机
    public static final String USER_BIND_MOBILE = USER_PREFIX + "bindMobile";
    //绑定邮箱
    public static final String USER_BIND_EMAIL = USER_PREFIX + "bindEmail";
    //修改邮箱
    public static final String USER_CHANGE_EMAIL = USER_PREFIX + "changeEmail";
    //设置-密码设置
    public static final String USER_PASSWORD_SETTING = USER_PREFIX + "passwordSetting";
    public static final String USER_TRANSFER_PAGE = USER_PREFIX + "transferPage";
    //设置
    public static final String USER_SETTING = USER_PREFIX + "setting";
    //系统设置
    public static final String USER_SYSTEM_SETTING = USER_PREFIX + "systemSetting";
    //成就列表
    public static final String USER_ACHIEVE_LIST = USER_PREFIX + "achieveList";
    //我的钱包
    public static final String USER_MY_WALLET = USER_PREFIX + "myWallet";
    /**
     * Built on USER_PREFIX, for example "user/userInitAddClass". The teacher-setting path two
     * fields down uses a separate "userInfo/" literal instead.
     */
    public static final String USER_INIT_ADD_CLASS = USER_PREFIX + "userInitAddClass";
    public static final String USER_INIT_CLASS = USER_PREFIX + "userInitClass";
    public static final String USER_INFO_TEACHER_SETTING = "userInfo/teacherSetting";
    public static final String USER_VIP_PRODUCT_SELECT = USER_PREFIX + "vipProductSelect";
    public static final String USER_VIP_ITEM_INTRO = USER_PREFIX + "vipItemIntro";
    public static final String USER_VIP_CENTER = USER_PREFIX + "vipCenter";
    public static final String USER_IMPROVE_BASIC_BUY = USER_PREFIX + "improveBasicBuy";
    public static final String USER_IMPROVE_BASIC_BUY_HISTORY = USER_PREFIX + "improveBasicBuyHistory";
    //红包页
    public static final String USER_OPEN_RED_MONEY = USER_PREFIX + "openRedMoney";

    /**
     * Holds only the scheme name, with no ":" or "//", and nothing in this class joins it to a
     * path.
     */
    public static final String APP_SCHEME = "xueleapp";
    /**
     * Codes are Strings because getRoutePath switches on a String. "10", "11" and "12" give the
     * index, splash and login paths, while a form like "010" matches no case and gives "".
     */
    public static final String ROUTE_CODE_10 = "10";
    public static final String ROUTE_CODE_11 = "11";
    public static final String ROUTE_CODE_12 = "12";
    /**
     * These paths start with "homeWork/" with a capital W. The tab value HOMEWORK is "homework",
     * so the two spellings are different strings.
     */
    public static final String HOMEWORK_TCH_INDEX = HOMEWORK_PREFIX + "tchIndex";
    public static final String HOMEWORK_TCH_RESULT = HOMEWORK_PREFIX + "tchResult";
    public static final String HOMEWORK_STUDENT_INDEX = HOMEWORK_PREFIX + "studentIndex";
    //教师作业发布
    public static final String HOMEWORK_TEACHER_PUBLISH = HOMEWORK_PREFIX + "teacherHomeWorkPublish";
    //教师作业详情
    public static final String HOMEWORK_TEACHER_DETAIL = HOMEWORK_PREFIX + "teacherHomeWorkDetail";
    //作业提交
    public static final String HOMEWORK_COMMIT = HOMEWORK_PREFIX + "HomeWorkCommit";
    /**
     * These are the two results getRoutePath can give for code "1111", picked by the account role.
     */
    public static final String HOMEWORK_SMART_WORK_STUDENT = HOMEWORK_PREFIX + "smartWorkStudentActivity";
    public static final String HOMEWORK_SMART_WORK_TEACHER = HOMEWORK_PREFIX + "smartWorkTeacherActivity";
    public static final String HOMEWORK_PARENT_LIST = HOMEWORK_PREFIX + "homeworkParentList";
    public static final String HOMEWORK_PARENT_QUALITY_EVAL = HOMEWORK_PREFIX + "parentQualityEval";
    public static final String HOMEWORK_STUDENT_RESULT = HOMEWORK_PREFIX + "studentResult";
    public static final String HOMEWORK_STUDENT_DETAIL = HOMEWORK_PREFIX + "studentHomeWorkDetail";
    public static final String HOMEWORK_STUDENT_ANSWER_DETAIL = HOMEWORK_PREFIX + "studentAnswerDetailActivity";
    public static final String HOMEWORK_EXAM_REVIEW = HOMEWORK_PREFIX + "examReview";
    public static final String HOMEWORK_ENGLISH_EVALUATION = HOMEWORK_PREFIX + "englishEvaluation";
    public static final String HOMEWORK_STUDENT_LIST = HOMEWORK_PREFIX + "studentHomeWorkList";
    //202
    public static final String CIRCLE_DETAIL = "circle/circleDetail";
    /**
     * Built from CIRCLE_PREFIX as "circle/index", while CIRCLE_DETAIL above writes its "circle/"
     * by hand.
     */
    public static final String CIRCLE_INDEX = CIRCLE_PREFIX + "index";
    public static final String HOMEWORK_SYNC_WEB = HOMEWORK_PREFIX + "syncWeb";
    public static final String HOMEWORK_QUALITY_EVAL_MY_SELF = HOMEWORK_PREFIX + "qualityEvalMySelf";
    public static final String HOMEWORK_QUALITY_EVAL_EACH_OTHER = HOMEWORK_PREFIX + "qualityEvalEachOther";
    /**
     * Two literals fold to "guidance/indexList" when compiled, the same as writing the whole
     * string.
     */
    public static final String GUIDANCE_INDEX_LIST = "guidance" + "/indexList";
    //501
    public static final String ROUTE_CODE_501 = "501";
    //1201
    public static final String ROUTE_CODE_1201 = "1201";
    // 601
    public static final String ROUTE_CODE_601 = "601";
    /**
     * XllibextensionRouteContentProvider maps this "short/shortMenu" path to XLShortMenuActivity.
     */
    public static final String SHORT_MENU = "short/shortMenu";
    //1111
    public static final String ROUTE_CODE_1111 = "1111";
    /**
     * The value is "homeWork/qualityEmptyNotify".
     */
    public static final String HOMEWORK_PARENT_CAN_PRAISE = HOMEWORK_PREFIX + "qualityEmptyNotify";
    /**
     * Whatever the field name suggests, the value is the ordinary path
     * "homeWork/qualitySummaryEnter".
     */
    public static final String HOMEWORK_DETAIL_CODE_PLACEHOLDER = HOMEWORK_PREFIX + "qualitySummaryEnter";
    //1011
    public static final String ROUTE_CODE_1011 = "1011";
    //圈子活动详情
    public static final String CIRCLE_ACTIVITY_DETAIL = "circle/activityDetail";
    /**
     * getRoutePath gives this path for code "402" and CIRCLE_ACTIVITY_DETAIL for "403". Both write
     * "circle/" as a literal.
     */
    public static final String CIRCLE_ACTIVITY_CHECK = "circle/activityCheck";
    public static final String ROUTE_CODE_400 = "400";
    /**
     * Folds to "happyCard/task", the path returned for code "150".
     */
    public static final String HAPPY_CARD_TASK = "happyCard" + "/task";
    /**
     * Every OA_* path begins "oa/". getRoutePath returns three of them: OA_APPLY_DETAIL for "601",
     * OA_STU_CHECK_ON_LEAVE_DETAIL for "613" and OA_WALL_WARNING for "621".
     */
    public static final String OA_CHECK_ON_MANAGE_NEW = OA_PREFIX + "checkOnManageNew";
    public static final String OA_CHECK_SETTING_V2 = OA_PREFIX + "checkSettingV2";
    public static final String OA_CHECK_ON_FACE_DETAIL = OA_PREFIX + "checkOnFaceDetail";
    public static final String OA_APPLY_DETAIL = OA_PREFIX + "applyDetail";
    public static final String OA_APPLY_EDIT = OA_PREFIX + "applyEdit";
    public static final String OA_APPROVE_FLOW_SETTING = OA_PREFIX + "approveFlowSetting";
    public static final String OA_RECEIVE_SEND_TEXT_MANAGE = OA_PREFIX + "receiveSendTextManage";
    public static final String OA_APPROVE_MANAGE = OA_PREFIX + "approveManage";
    public static final String OA_APPROVE_LIST = OA_PREFIX + "approveList";
    public static final String OA_GUARD_OUT_TICKET = OA_PREFIX + "guardOutTicket";
    public static final String OA_OUT_TICKET_DETAIL = OA_PREFIX + "outTicketDetail";
    public static final String OA_DAILY_ATTENCE = OA_PREFIX + "dailyAttence";
    public static final String OA_DAILY_WORK_MAIN_PAGE = OA_PREFIX + "dailyWorkMainPage";
    public static final String OA_LOG_EDIT = OA_PREFIX + "logEdit";
    public static final String OA_LOG_DETAIL = OA_PREFIX + "logDetail";
    public static final String OA_NOTICE_DETAIL = OA_PREFIX + "oaNoticeDetail";
    public static final String OA_LOG_LIST_MY_RECEIVED = OA_PREFIX + "logListMyReceived";
    public static final String OA_LOG_LIST_MY_SUBMISSION = OA_PREFIX + "logListMySubmission";
    public static final String OA_CHECK_ON_MANAGE_STUDENT = OA_PREFIX + "checkOnManageStudent";
    public static final String OA_CHECK_ON_TEACHER_STATISTIC = OA_PREFIX + "checkOnTeacherStatistic";
    public static final String OA_STU_CHECK_ON_LEAVE_LIST = OA_PREFIX + "stuCheckOnLeaveList";
    public static final String OA_STU_CHECK_ON_LEAVE_DETAIL = OA_PREFIX + "stuCheckOnLeaveDetail";
    public static final String OA_CHECK_ON_TEACHER_RECORD = OA_PREFIX + "checkOnTeacherRecord";
    public static final String OA_CHECK_ON_TEACHER_ABNORMAL = OA_PREFIX + "checkOnTeacherAbnormal";
    public static final String OA_SCHOOL_LIVE_LIST = OA_PREFIX + "schoolLiveList";
    public static final String OA_LIVE_MY_CLASS = OA_PREFIX + "liveMyClass";
    public static final String OA_LIVE_STUDENT = OA_PREFIX + "liveStudent";
    public static final String OA_LIVE_EDU = OA_PREFIX + "liveEdu";
    public static final String OA_LIVE_RECORD = OA_PREFIX + "liveRecord";
    public static final String OA_SCHOOL_LIVE_ENTER = OA_PREFIX + "schoolLiveEnter";
    public static final String OA_CLASS_LIVE_DETAIL = OA_PREFIX + "classLiveDetail";
    /**
     * This is the only code that is not all digits. A String switch matches exactly and by case,
     * so "XL_3301" would not reach USER_OPEN_RED_MONEY.
     */
    public static final String XL_3301_CODE = "xl_3301";
    //OA预警
    public static final String ROUTE_CODE_621 = "621";
    public static final String OA_WALL_WARNING = OA_PREFIX + "wallWarning";
    /**
     * Of 610, 611, 612, 613 and 615, only "613" has a case in getRoutePath; the other four fall to
     * default and give "".
     */
    public static final String ROUTE_CODE_610 = "610";
    public static final String ROUTE_CODE_611 = "611";
    public static final String ROUTE_CODE_612 = "612";
    public static final String ROUTE_CODE_613 = "613";
    public static final String ROUTE_CODE_615 = "615";
    /**
     * 251, 252, 253, 255 and 256 each have a case in getRoutePath, and 251 shares FAMILY_INVITE
     * with 301.
     */
    public static final String ROUTE_CODE_256 = "256";
    public static final String ROUTE_CODE_255 = "255";
    public static final String ROUTE_CODE_253 = "253";
    public static final String ROUTE_CODE_252 = "252";
    public static final String ROUTE_CODE_251 = "251";
    public static final String ROUTE_CODE_405 = "405";
    public static final String ROUTE_CODE_403 = "403";
    public static final String ROUTE_CODE_120 = "120";
    public static final String ROUTE_CODE_119 = "119";
    public static final String ROUTE_CODE_402 = "402";
    public static final String ROUTE_CODE_302 = "302";
    public static final String ROUTE_CODE_301 = "301";
    public static final String ROUTE_CODE_202 = "202";
    public static final String ROUTE_CODE_505 = "505";
    /**
     * "701" has no case in getRoutePath, so it gives "".
     */
    public static final String ROUTE_CODE_701 = "701";
    //开始挑战
    public static final String CHALLENGE_START = CHALLENGE_PREFIX + "startChallenge";
    /**
     * The CHALLENGE_* paths sit under "challenge/"; for example, CHALLENGE_STUDENT_RANK is
     * "challenge/studentRank".
     */
    public static final String CHALLENGE_STUDENT_RANK = CHALLENGE_PREFIX + "studentRank";
    public static final String CHALLENGE_TEACHER_RANK = CHALLENGE_PREFIX + "teacherRank";
    /**
     * The IM_* paths sit under "im/"; for example, IM_MESSAGE_LIST is "im/messageList".
     */
    public static final String IM_USER_DETAIL = IM_PREFIX + "userDetail";
    public static final String IM_CONTACT_GROUP_LIST = IM_PREFIX + "contactGroupList";
    public static final String IM_NOTIFICATION_MANAGE = IM_PREFIX + "notificationManage";
    public static final String IM_MESSAGE_LIST = IM_PREFIX + "messageList";
    public static final String IM_SEND_NOTIFY = IM_PREFIX + "sendNotify";
    public static final String IM_CONTACT_LIST = IM_PREFIX + "contactList";
    public static final String IM_SELECT_SINGLE_STUDENT_USER = IM_PREFIX + "selectSingleStudentUser";
    public static final String IM_GROUP_HOMEWORK_USER = IM_PREFIX + "groupHomeworkUser";
    public static final String IM_SELECT_HOMEWORK_USER = IM_PREFIX + "selectHomeworkUser";
    /**
     * Folds to "common/documentPreview", which XllibextensionRouteContentProvider maps to
     * DocumentPreviewActivity.
     */
    public static final String COMMON_DOCUMENT_PREVIEW = "common" + "/documentPreview";
    public static final String APP_CENTER_MAGIC_STORE = APP_CENTER_PREFIX + "magicStore";
    public static final String PARENT_CHALLENGE_RESULT = PARENT_PREFIX + "challengeResult";
    public static final String PARENT_MAGIC_RESULT = PARENT_PREFIX + "magicResult";
    public static final String PARENT_FORGET_PASSWORD = PARENT_PREFIX + "forgetPassword";
    public static final String ENGLISH_SPEAK = ENGLISH_PREFIX + "speak";
    /**
     * "myInfo/family" uses MY_INFO_PREFIX. The tab value MY_INFO, just below, differs from that
     * prefix only by the missing slash.
     */
    public static final String MY_INFO_FAMILY = MY_INFO_PREFIX + "family";
    /**
     * As a tab value it has no slash; MAIN_INDEX_MY_INFO appends it after "tab=" to give
     * "main/indexPage?tab=myInfo".
     */
    public static final String MY_INFO = "myInfo";
    /**
     * The bare names from here down carry no prefix, and several of them are the tab values of the
     * MAIN_INDEX_* routes.
     */
    public static final String MY_SPACE_NEW_POST = "mySpaceNewPost";
    public static final String MY_SPACE_GUIDANCE = "mySpaceGuidance";
    /**
     * "family/invite" is what codes "251" and "301" give. Code "302" gives the different string
     * "main/familyInvite".
     */
    public static final String FAMILY_INVITE = FAMILY_PREFIX + "invite";
    /**
     * Folds to "resource/pickSingleImage", which is mapped to SingleImageSelectActivity in
     * XllibextensionRouteContentProvider.
     */
    public static final String RESOURCE_PICK_SINGLE_IMAGE = "resource" + "/pickSingleImage";
    public static final String TEACH = "teach";
    public static final String STUDENT_EVAL = "studentEval";
    /**
     * "circle" with no slash is a tab value. CIRCLE_PREFIX, "circle/", starts paths instead.
     */
    public static final String CIRCLE = "circle";
    public static final String HOME_TRACE = "homeTrace";
    public static final String TEACH_PROCESS = "teachProcess";
    public static final String FLASH_CARD = "flashCard";
    public static final String HOMEWORK = "homework";
    public static final String EXAM = "exam";
    public static final String POINT_CENTER = "pointCenter";
    public static final String SPACE_RENREN = "spaceRenRen";
    public static final String LEARN_SITUATION = "learnSituation";
    public static final String TEACH_DESIGN = "teachDesign";
    public static final String LEARN_EVALUATE = "learnEvaluate";
    /**
     * Unlike the other paths, this one has no slash and is in upper case.
     * XllibextensionRouteContentProvider maps it to DownLoadRequestActivity.
     */
    public static final String DOWNLOAD_DIALOG_ROUTE = "ROUTE_DOWNLOAD_WITH_DIR_DIALOG";
    /**
     * This writes its "race/" segment inline; there is no prefix constant for it.
     */
    public static final String RACE_RANK_LIST_RESULT = "race/rankListResult";
    /**
     * getRoutePath maps "150" to HAPPY_CARD_TASK.
     */
    public static final String ROUTE_CODE_150 = "150";
    /**
     * SCHOOL_MANAGE_PREFIX is all lower case, "schoolmanage/", and is separate from MANAGE_PREFIX,
     * "manage/", used by the MANAGE_* paths below.
     */
    public static final String SCHOOL_MANAGE_DISTRICT_MANAGER = SCHOOL_MANAGE_PREFIX + "districtManager";
    public static final String SCHOOL_MANAGE_SCHOOL_TEACH = SCHOOL_MANAGE_PREFIX + "schoolTeach";
    public static final String SCHOOL_MANAGE_OFFICIAL_WEB_MANAGE = SCHOOL_MANAGE_PREFIX + "officialWebManage";
    public static final String SCHOOL_MANAGE_TEXT_BOOK_MANAGE = SCHOOL_MANAGE_PREFIX + "textBookManage";
    public static final String SCHOOL_MANAGE_TEACHER_MANAGE = SCHOOL_MANAGE_PREFIX + "teacherManage";
    public static final String SCHOOL_MANAGE_STUDENT_MANAGE = SCHOOL_MANAGE_PREFIX + "studentManage";
    public static final String SCHOOL_MANAGE_BIG_DATA_INFO = SCHOOL_MANAGE_PREFIX + "bigDataInfo";
    public static final String SCHOOL_MANAGE_TEACHER_EVAL_MAIN = SCHOOL_MANAGE_PREFIX + "teacherEvalMain";
    public static final String SCHOOL_MANAGE_TEACHER_EVAL_EDUCATION = SCHOOL_MANAGE_PREFIX + "teacherEvalEducation";
    public static final String SCHOOL_MANAGE_TEACHER_EVAL_CREATE = SCHOOL_MANAGE_PREFIX + "teacherEvalCreate";
    public static final String SCHOOL_MANAGE_TEACHER_EVAL_RANK_RESULT = SCHOOL_MANAGE_PREFIX + "teacherEvalRankResult";
    public static final String SCHOOL_MANAGE_TEACHER_EVAL_SCORE_RESULT = SCHOOL_MANAGE_PREFIX + "teacherEvalScoreResult";
    public static final String SCHOOL_MANAGE_TEACHER_EVAL_SELF_ING = SCHOOL_MANAGE_PREFIX + "teacherEvalSelfIng";
    public static final String SCHOOL_MANAGE_TEACHER_EVAL_OTHER_ING = SCHOOL_MANAGE_PREFIX + "teacherEvalOtherIng";
    public static final String SCHOOL_MANAGE_COMMENT = SCHOOL_MANAGE_PREFIX + "comment";
    public static final String SCHOOL_MANAGE_COMMENT_LIST = SCHOOL_MANAGE_PREFIX + "commentList";
    public static final String SCHOOL_MANAGE_CLASS_MANAGE_LIST = SCHOOL_MANAGE_PREFIX + "classManageList";
    public static final String MANAGE_TEACH_MANAGE = MANAGE_PREFIX + "teachManage";
    public static final String MANAGE_SCHOOL_MANAGE_LIST = MANAGE_PREFIX + "schoolManageList";
    public static final String MANAGE_TEACHER_MANAGE_LIST = MANAGE_PREFIX + "teacherManageList";
    public static final String MANAGE_STUDENT_MANAGE_LIST = MANAGE_PREFIX + "studentManageList";
    public static final String MANAGE_FAMILY_MANAGE_LIST = MANAGE_PREFIX + "familyManageList";
    public static final String MANAGE_PLATFORM_WEB = MANAGE_PREFIX + "platformWeb";
    public static final String MANAGE_RESOURCE_CENTER = MANAGE_PREFIX + "resourceCenter";
    public static final String MANAGE_INSTITUSION_MANAGE = MANAGE_PREFIX + "institusionManage";
    /**
     * The SPACE_* paths sit under "space/". Five of them are getRoutePath results: USER_DETAIL for
     * 252, MANAGE_MAIN for 253, APPLY_MANAGE for 255, GUIDANCE_DETAIL for 256 and JOIN_CLASS for
     * 405.
     */
    public static final String SPACE_MANAGE_MAIN = SPACE_PREFIX + "manageMain";
    public static final String SPACE_PUBLISH_CIRCLE = SPACE_PREFIX + "publishCircle";
    public static final String SPACE_TO_SHARE_CIRCLE = SPACE_PREFIX + "toShareCircle";
    public static final String SPACE_JOIN_CLASS = SPACE_PREFIX + "joinClass";
    public static final String SPACE_USER_DETAIL = SPACE_PREFIX + "userDetail";
    public static final String SPACE_APPLY_MANAGE = SPACE_PREFIX + "applyManage";
    public static final String SPACE_MY_CIRCLE = SPACE_PREFIX + "myCircle";
    public static final String SPACE_SHARE_ENGLISH = SPACE_PREFIX + "shareEnglish";
    public static final String SPACE_SHARE_IMAGE = SPACE_PREFIX + "shareImage";
    public static final String SPACE_GUIDANCE_DETAIL = SPACE_PREFIX + "guidanceDetail";
    /**
     * The stored path is "space/guidanceCreateFormHomework", exactly as written.
     */
    public static final String SPACE_GUIDANCE_CREATE_FROM_HOMEWORK = SPACE_PREFIX + "guidanceCreateFormHomework";
    public static final String SPACE_GUIDANCE_CREATE = SPACE_PREFIX + "guidanceCreate";
    public static final String SPACE_POST_VOTE = SPACE_PREFIX + "postVote";
    public static final String SPACE_POST_ACTIVITY = SPACE_PREFIX + "postActivity";
    /**
     * "FRAGMENT_FLASH_CARD" is a different string from the tab value FLASH_CARD, "flashCard".
     */
    public static final String FLASH_CARD_FRAGMENT = "FRAGMENT_FLASH_CARD";
    /**
     * The LEARN_RECORD_* paths sit under "learnRecord/"; for example, LEARN_RECORD_COACH_RESULT_V2
     * is "learnRecord/coachResultV2".
     */
    public static final String LEARN_RECORD_BEGIN_COACH = LEARN_RECORD_PREFIX + "beginCoach";
    public static final String LEARN_RECORD_COACH_RESULT = LEARN_RECORD_PREFIX + "coachResult";
    public static final String LEARN_RECORD_COACH_RESULT_V2 = LEARN_RECORD_PREFIX + "coachResultV2";
    public static final String LEARN_RECORD_STUDY_BIG_DATA = LEARN_RECORD_PREFIX + "studyBigData";
    public static final String LEARN_RECORD_UNDO_COACH = LEARN_RECORD_PREFIX + "unDoCoach";
    public static final String LEARN_RECORD_CHILD_INFO = LEARN_RECORD_PREFIX + "childInfo";
    public static final String LEARN_RECORD_WRONG_COACH_CREATE = LEARN_RECORD_PREFIX + "wrongCoachCreate";
    public static final String LEARN_RECORD_WRONG_COACH_STUDENT = LEARN_RECORD_PREFIX + "wrongCoachStudent";
    public static final String LEARN_RECORD_WRONG_WORKS_DETAIL = LEARN_RECORD_PREFIX + "wrongWorksDetail";
    public static final String LEARN_RECORD_WRONG_COACH_DO_WORK = LEARN_RECORD_PREFIX + "wrongCoachDoWork";
    public static final String LEARN_RECORD_WRONG_COACH_RESULT = LEARN_RECORD_PREFIX + "wrongCoachResult";
    public static final String LEARN_RECORD_SMART_COMPET = LEARN_RECORD_PREFIX + "smartCompet";
    /**
     * Folds to "smartCoach/parentPractice".
     */
    public static final String SMART_COACH_PARENT_PRACTICE = SMART_COACH_PREFIX + "parentPractice";
    public static final String CLOUD_LEARN_GOLD_RANK_HOME = CLOUD_LEARN_PREFIX + "goldRankHome";
    public static final String CLOUD_LEARN_MAGIC_WORK_HOME = CLOUD_LEARN_PREFIX + "magicWorkHome";
    public static final String CLOUD_LEARN_MAGIC_RESULT = CLOUD_LEARN_PREFIX + "magicResult";
    public static final String CLOUD_LEARN_SYNC_TRAIN_HOME = CLOUD_LEARN_PREFIX + "syncTrainHome";
    public static final String HAPPY_LEARN_VIP_POWER = HAPPY_LEARN_PREFIX + "vipPower";
    public static final String HAPPY_LEARN_DRESS_UP = HAPPY_LEARN_PREFIX + "dressUp";
    public static final String HAPPY_LEARN_PRACTICE_HISTORY = HAPPY_LEARN_PREFIX + "practiceHistory";
    /**
     * Three pieces fold to "smartCoach/endLessLand/entry". These paths put a second segment under
     * the prefix, so they contain two slashes, and "Continent" keeps its capital C.
     */
    public static final String SMART_COACH_END_LESS_LAND_ENTRY = SMART_COACH_PREFIX + "endLessLand" + "/entry";
    public static final String SMART_COACH_END_LESS_LAND_CONTINENT = SMART_COACH_PREFIX + "endLessLand" + "/Continent";
    public static final String SMART_COACH_END_LESS_LAND_FIRST_PAGE = SMART_COACH_PREFIX + "endLessLand" + "/firstPage";
    /**
     * Bare names with no prefix and no slash.
     */
    public static final String STUDY_GROWTH = "studyGrowth";
    public static final String HOME_CONTROL = "homeControl";
    /**
     * The AI class helper path, "cloudTeach/aiClassHelper", is mapped to AIClassWebViewActivity in
     * XllibextensionRouteContentProvider.
     */
    public static final String CLOUD_TEACH_UPLOAD = CLOUD_TEACH_PREFIX + "teachUpload";
    public static final String CLOUD_TEACH_AI_CLASS_HELPER = CLOUD_TEACH_PREFIX + "aiClassHelper";
    public static final String CLOUD_TEACH_FEEDBACK = CLOUD_TEACH_PREFIX + "feedBackInClass";
    /**
     * getRoutePath maps "101" to a homework detail path chosen by role, not to USER_VIP_CENTER.
     */
    public static final String USER_VIP_CENTER_MEMBER_CODE = "101";
    //强记
    public static final String QIANGJI_BUY_CARD = QIANGJI_PREFIX + "buyCard";
    /**
     * The QIANGJI_* paths sit under "qiangJi/"; for example, this one is "qiangJi/improveBasic".
     */
    public static final String QIANGJI_IMPROVE_BASIC = QIANGJI_PREFIX + "improveBasic";
    public static final String QIANGJI_ANALYSE_BY_BOOK = QIANGJI_PREFIX + "analyseByBook";

    /**
     * 根据通知类型 code 返回对应的路由地址, 未知 code 返回空串
     */
    public static String getRoutePath(String code) {
        // Starting from the student detail path lets "101" (for a non-teacher) and "1201" return
        // it without assigning anything. Every other known case overwrites it, and unknown codes
        // never reach it because default returns first.
        String path = HOMEWORK_STUDENT_DETAIL;
        // A String switch compares with equals, so a null code throws NullPointerException here
        // rather than reaching default. Case labels must be distinct constants, so two codes with
        // the same value would not compile.
        switch (code) {
            // The role is read from AccountManager at call time, so the same code can give
            // different paths after switching user.
            case USER_VIP_CENTER_MEMBER_CODE:
                // Only the teacher role changes the result: a teacher gets
                // "homeWork/teacherHomeWorkDetail", and anyone else keeps
                // "homeWork/studentHomeWorkDetail".
                if (AccountManager.getInstance().isTeacherRole()) {
                    path = HOMEWORK_TEACHER_DETAIL;
                }
                break;
            // "1011" gives "homeWork/studentAnswerDetailActivity".
            case ROUTE_CODE_1011:
                path = HOMEWORK_STUDENT_ANSWER_DETAIL;
                break;
            // "202" gives the literal path "circle/circleDetail".
            case ROUTE_CODE_202:
                path = CIRCLE_DETAIL;
                break;
            // Two labels share one body, so "251" and "301" both give "family/invite".
            case ROUTE_CODE_251:
            case ROUTE_CODE_301:
                path = FAMILY_INVITE;
                break;
            // "402" gives "circle/activityCheck" and "403" gives "circle/activityDetail".
            case ROUTE_CODE_402:
                path = CIRCLE_ACTIVITY_CHECK;
                break;
            case ROUTE_CODE_403:
                path = CIRCLE_ACTIVITY_DETAIL;
                break;
            // Matches only the exact text "xl_3301" and gives "user/openRedMoney".
            case XL_3301_CODE:
                path = USER_OPEN_RED_MONEY;
                break;
            // "119" and "120" both give "homeWork/HomeWorkCommit".
            case ROUTE_CODE_119:
            case ROUTE_CODE_120:
                path = HOMEWORK_COMMIT;
                break;
            // Listing this case keeps "1201" out of default, which would return "".
            case ROUTE_CODE_1201:
                //沿用默认的学生作业详情
                break;
            // "252" gives "space/userDetail", "253" gives "space/manageMain" and "405" gives
            // "space/joinClass".
            case ROUTE_CODE_252:
                path = SPACE_USER_DETAIL;
                break;
            case ROUTE_CODE_253:
                path = SPACE_MANAGE_MAIN;
                break;
            case ROUTE_CODE_405:
                path = SPACE_JOIN_CLASS;
                break;
            // "10", "11" and "12" give "main/indexPage", "main/splashPage" and "main/loginPage"
            // respectively.
            case ROUTE_CODE_10:
                path = MAIN_INDEX_PAGE;
                break;
            case ROUTE_CODE_11:
                path = MAIN_SPLASH_PAGE;
                break;
            case ROUTE_CODE_12:
                path = MAIN_LOGIN_PAGE;
                break;
            // "505" gives "main/userInitSubject".
            case ROUTE_CODE_505:
                path = MAIN_USER_INIT_SUBJECT;
                break;
            // "302" gives "main/familyInvite", not the "family/invite" given to 251 and 301.
            case ROUTE_CODE_302:
                path = MAIN_FAMILY_INVITE;
                break;
            case ROUTE_CODE_400:
                path = USER_ACHIEVE_LIST;
                break;
            // The role picks between the two paths: a teacher gets
            // "homeWork/smartWorkTeacherActivity", and any other role gets
            // "homeWork/smartWorkStudentActivity".
            case ROUTE_CODE_1111:
                path = AccountManager.getInstance().isTeacherRole() ? HOMEWORK_SMART_WORK_TEACHER : HOMEWORK_SMART_WORK_STUDENT;
                break;
            case ROUTE_CODE_255:
                path = SPACE_APPLY_MANAGE;
                break;
            case ROUTE_CODE_501:
                path = MAIN_SELECT_COURSE;
                break;
            // "601" gives "oa/applyDetail".
            case ROUTE_CODE_601:
                path = OA_APPLY_DETAIL;
                break;
            case ROUTE_CODE_256:
                path = SPACE_GUIDANCE_DETAIL;
                break;
            // "621" gives "oa/wallWarning" and "613" gives "oa/stuCheckOnLeaveDetail".
            case ROUTE_CODE_621:
                path = OA_WALL_WARNING;
                break;
            case ROUTE_CODE_613:
                path = OA_STU_CHECK_ON_LEAVE_DETAIL;
                break;
            // "150" gives "happyCard/task".
            case ROUTE_CODE_150:
                path = HAPPY_CARD_TASK;
                break;
            // Returns at once, so an unknown code gives "" rather than the student detail start
            // value. Declared codes that have no case, such as "610" or "701", also end here.
            default:
                return "";
        }
        // Only a matched case gets here, and every assigned path is a non-empty constant, so this
        // result is never "".
        return path;
    }
}
