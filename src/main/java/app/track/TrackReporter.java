/*
 * Sends tracking records through CommonApi.service.reportCoachDot and ignores the response. The
 * order-source and previous-page reporters take the value TrackCache holds for an event id,
 * convert it to int, and send it with a product type derived from the student membership status.
 * Question results go out only for student accounts, using a book/subject entity that
 * saveSubjectEntity stores as JSON in temporary storage and clearSubjectEntity removes.
 */
package app.track;

import android.text.TextUtils;

import app.api.CommonApi;
import account.session.AccountManager;
import app.member.StudentMemberStatus;
import i.a.a.b.storage.StorageHelper;
import app.util.JsonUtils;

import java.util.HashMap;

import net.fenrezo.android.common.base.MemoryStore;
import net.fenrezo.android.common.tools.FileSizes;
import net.fenrezo.android.common.tools.ResourceUtils;
import net.fenrezo.android.core.file.FileType;
import net.fenrezo.android.core.http.callback.DataCallback;

public class TrackReporter {
    public static final String ORDER_SOURCE = "orderSource";
    public static final String SERVICE_PREVIOUS_PAGE = "servicePreviousPage";
    public static final String MEMBER_PREVIOUS_PAGE = "memberPreviousPage";
    public static final String PRODUCT_TYPE = "productType";

    /**
     * Sends a two-entry map, productType plus the caller's key and value, and enqueues the call
     * with a null callback so no result reaches the caller.
     */
    public static void reportEvent(String eventId, String key, int value) {
        if (isEducationUser()){
            return;
        }

        HashMap<String, Object> map = new HashMap<>(2);
        map.put(PRODUCT_TYPE, productTypeCode());
        map.put(key, value);

        CommonApi.service.reportCoachDot(eventId, map).enqueue((DataCallback) null);
    }

    public static void reportOrderSource(String eventId) {
        // remove both reads and consumes the cached value, so a second call for the same event id
        // sends nothing until a new value is put. For education users remove returns null and this
        // returns early.
        String pid = TrackCache.getInstance().remove(eventId);
        if (TextUtils.isEmpty(pid)) {
            return;
        }

        reportEvent(eventId, ORDER_SOURCE, FileSizes.toInt(pid));
    }

    public static void reportServicePreviousPage(String eventId) {
        String pid = TrackCache.getInstance().remove(eventId);
        if (TextUtils.isEmpty(pid)) {
            return;
        }

        reportEvent(eventId, SERVICE_PREVIOUS_PAGE, FileSizes.toInt(pid));
    }

    public static void reportMemberPreviousPage(String eventId) {
        String pid = TrackCache.getInstance().remove(eventId);
        if (TextUtils.isEmpty(pid)) {
            return;
        }

        reportEvent(eventId, MEMBER_PREVIOUS_PAGE, FileSizes.toInt(pid));
    }

    //-------------------------------
    //  单题详解上报
    //--------------------------------

    private static final String SUBJECT_ENTITY_KEY = "SUBJECT_DOT_ENTITY";

    /**
     * 清空本地保存的问题实体
     */
    public static void clearSubjectEntity() {
        StorageHelper.remove(FileType.Temp, SUBJECT_ENTITY_KEY);
    }

    /**
     * Must run before reportQuestionResult, which sends nothing when the saved entity, its bookId
     * or its subjectId is missing.
     */
    public static void saveSubjectEntity(String bookId, String subjectId, String subjectName) {
        SubjectEntity entity = new SubjectEntity(bookId, subjectId, subjectName);
        StorageHelper.putString(FileType.Temp, SUBJECT_ENTITY_KEY, JsonUtils.toJson(entity));
    }

    public static SubjectEntity getSubjectEntity() {
        String json = StorageHelper.getString(FileType.Temp, SUBJECT_ENTITY_KEY);
        if (TextUtils.isEmpty(json)) {
            return null;
        }

        return JsonUtils.fromJson(json, SubjectEntity.class);
    }

    /**
     * 上报问题结果
     */
    public static void reportQuestionResult( String challengeId,String unitId, String questionId, String filePath, boolean isCorrect) {
        // Also needs a non-empty challengeId. fileKey is the file name extracted from filePath,
        // and questionResult is "1" for correct and "0" otherwise.
        if (!AccountManager.getInstance().isStudentRole()){
            return;
        }
        SubjectEntity entity = getSubjectEntity();
        if (!TextUtils.isEmpty(challengeId) && entity != null && !TextUtils.isEmpty(entity.bookId) && !TextUtils.isEmpty(entity.subjectId)) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("challengeId", challengeId);
            map.put("bookId", entity.bookId);
            map.put("subjectId", entity.subjectId);
            map.put("subjectName", entity.subjectName);
            map.put("unitId", unitId);
            map.put("questionId", questionId);
            map.put("fileKey", ResourceUtils.extractFileName(filePath));
            map.put("questionResult", isCorrect ? "1" : "0");

            CommonApi.service.reportCoachDot("", map).enqueue((DataCallback) null);
        }
    }

    /**
     * A flag that was never set in MemoryStore means not an education user; the cast expects a
     * stored Boolean.
     */
    public static boolean isEducationUser(){
        if (!MemoryStore.getInstance().contains("PARAM_IS_EDUCATION_USER")) {
            return false;
        }

        return (boolean) MemoryStore.getInstance().get("PARAM_IS_EDUCATION_USER");
    }

    private static int productTypeCode() {
        // Membership status "3" maps to 3, "2" maps to 99, and empty or any other status maps to
        // 2.
        String memberStatus = StudentMemberStatus.get();
        if (TextUtils.isEmpty(memberStatus)) {
            return 2;
        }

        switch (memberStatus) {
            case "3":
                return 3;
            case "2":
                return 99;
            default:
                return 2;
        }
    }
}
