/*
 * Collects string keys used to pass values between screens through route parameters and extras,
 * plus a few shared values and labels. The class only declares fields and reads none of them; it
 * gives callers one place to spell each key.
 */
package net.fenrezo.android.common.router;

/*
 * 跳转参数 KEY
 */
public class RouterParams {

    /**
     * Upper-case keys like this one and the PARAM_ ones differ in style from the lower-camel keys
     * below, so callers must use whichever spelling the receiving screen reads.
     */
    public static final String JUMP_ID = "JUMP_ID";
    //个人空间跳转参数key
    public static final String PARAM_SPACE_USER_ID = "PARAM_SPACE_USER_ID";
    /**
     * Unlike the other members this is a mutable static int, so any code can change the value
     * every other reader sees.
     */
    public static int DEFAULT_TYPE = 1;
    public static final String IS_COMPLETE = "IS_COMPLETE";

    /**
     * Keys are matched exactly: Router.resolve copies query names into a HashMap, so a value set
     * under one of these keys is found only with the same spelling and case, even though route
     * matching ignores case.
     */
    public static final String TITLE = "title";
    public static final String CONTENT = "content";
    public static final String USER_TEXT = "userText";
    public static final String IMAGE_URL = "imageUrl";
    public static final String SOURCE_LOAD = "sourceLoad";//来源

    public static final String POST_SHARE_TYPE = "postShareType";//分享来源
    public static final String PID = "pid";
    public static final String IS_NEED_TURN_TO_SHARE_CIRCLE = "isNeedTurnToShareCircle";

    public static final String EVAL = "eval";

    /**
     * String forms of 0 and 1 for flag values, since every route parameter value is a string.
     */
    public static final String VALUE_ZERO = "0";
    public static final String VALUE_ONE = "1";

    public static final String SPACE_ID = "spaceId";

    /**
     * Four keys that describe one file: its URL, size, name and key.
     */
    public static final String PARAM_FILE_URL = "PARAM_FILE_URL";
    public static final String PARAM_FILE_SIZE = "PARAM_FILE_SIZE";
    public static final String PARAM_FILE_NAME = "PARAM_FILE_NAME";
    public static final String PARAM_FILE_KEY = "PARAM_FILE_KEY";

    public static final String BOOK_ID = "bookId";
    public static final String BOOK_NAME = "bookName";
    public static final String SUBJECT_ID = "subjectId";
    public static final String SUBJECT_NAME = "subjectName";
    public static final String PERIOD_TYPE = "periodType";
    public static final String START_DATE = "startDate";
    public static final String END_DATE = "endDate";

    public static final String CLASS_IDS_JSON = "classIdsJSON";
    public static final String RES_LIST_JSON = "resListJSON";
    public static final String REDIRECT_TYPE = "redirectType";


    public static final String PARAM_RESOURCE_ID = "PARAM_RESOURCE_ID";

    public static final String PARAM_POS = "PARAM_POS";

    public static final String PARAM_IS_BUY_SERVICE = "PARAM_IS_BUY_SERVICE";
    public static final String PARAM_SPACE_SEE_APPLY_COUNT = "PARAM_SPACE_SEE_APPLY_COUNT";

    public static final String PARAM_CHALLENGE_AQ_TYPE = "PARAM_CHALLENGE_AQ_TYPE";

    public static final String PARAM_CHALLENGE_IS_ACTIVITY = "PARAM_CHALLENGE_IS_ACTIVITY";

    /**
     * 评价相关
     */
    public static final String EVAL_ID = "evalId";
    public static final String EVAL_NAME = "evalName";
    public static final String USER_ID = "userId";
    public static final String METHOD_TYPE = "methodType";
    public static final String STATE = "state";
    public static final String LOG_ID = "logId";
    public static final String CHILD_ID = "childId";
    public static final String CHALLENGE_TYPE = "challengeType";

    public static final String MONTH_SUBJECT = "monthsubject";

    public static final String WORK = "work";
    public static final String WORK_TYPE = "workType";
    /**
     * Holds the same string as SUBJECT_NAME, so the two constants read and write the same map
     * entry and cannot carry different values at once.
     */
    public static final String SUBJECT_NAME_ALT = "subjectName";
    public static final String TEACH_PLAN = "teachPlan";
    public static final String TEACH_RETHINK = "teachRethink";
    public static final String BLACK_BOARD = "blackBoard";

    public static final String CHALLENGE_ID = "challengeId";
    public static final String LEVEL = "level";
    public static final String SCORE_CONTEXT = "scoreContext";
    public static final String POINT = "point";
    public static final String PARAM_IMAGE_PATH = "PARAM_IMAGE_PATH";
    public static final String PARAM_SCORE = "PARAM_SCORE";
    public static final String PARAM_RESULT_DTO = "PARAM_RESULT_DTO";

    //派通知
    public static final String SENT_NOTICE_TEXT = "已发通知";
    /**
     * Like the line above, these hold display text (received notices, notice management) rather
     * than parameter names.
     */
    public static final String RECEIVED_NOTICE_TEXT = "已收通知";
    public static final String NOTICE_MANAGE_TEXT = "通知管理";

    public static final String INVITATION_BEAN = "invitationBean";

    //二级页面指定tab
    public static final String SUB_TAB = "subTab";

}
