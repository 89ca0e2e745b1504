/*
 * Holds the approval status codes and turns them into what approval screens show: filter option
 * lists keyed by the private status constants, colored HTML labels keyed by StatusCode values, and
 * role checks that gate the approval feature. All codes are plain strings, so callers compare and
 * switch on them as text. Everything is static and keeps no state of its own. Role and
 * verification answers come from AccountManager and SyncCache at call time, partly through
 * RealNameChecker.
 */
package app.common.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;

import app.ui.base.LabeledItem;

import account.session.AccountManager;
import account.session.SyncCache;

import java.util.ArrayList;
import java.util.List;

import net.fenrezo.android.common.router.RouterUtils;
import net.fenrezo.android.common.tools.AlertPopup;
import net.fenrezo.android.common.tools.CollectionUtil2;
import net.fenrezo.android.common.tools.SpanUtils;

public class ApprovalStatus {

    /**
     * Codes for single steps in an approval record, matched by getStatusText. They are a separate
     * set from the list-level status constants below.
     */
    public interface StatusCode {
        String codeInitiate = "10";
        String codeWithdraw = "12";
        String codeAgree = "20";
        String codeReject = "21";
        String codeReturn = "22";
        String codeApprove = "30";
        String codeApproveAlt = "31";
        String codeTimeout = "99";
    }

    /**
     * List-level status values used as the item values of the filter lists. statusSpecial is also
     * accepted as a record code by getStatusText.
     */
    private static final String statusPending = "1";
    private static final String statusApproving = "2";
    private static final String statusApproved = "3";
    private static final String statusRejected = "4";
    private static final String statusTimeout = "5";
    private static final String statusWithdrawn = "6";
    private static final String statusSpecial = "98";

    /**
     * Prompts the user to bind a mobile number if not already bound.
     *
     * @param context Current context
     * @param anchor  Anchor view
     * @return true if binding prompt is shown, false otherwise
     */
    public static boolean promptBindMobile(Context context, View anchor) {
        // Only the parent role is ever prompted; every other role gets false without a popup.
        if (!AccountManager.getInstance().isParentRole()) {
            return false;
        }

        // Verified here means SyncCache reports a verified mobile, so an account with a bound
        // number skips the prompt.
        if (RealNameChecker.isRealNameVerified()) {
            return false;
        }

        new AlertPopup.AlertPopupBuilder(context, anchor)
                .setTitle("绑定手机")
                .setMessage("使用请假审批，需要先给账户绑定手机号")
                .setNegativeText("取消")
                .setPositiveText("去绑定")
                .setButtonListener((view, isClickOnEnd) -> {
                    // Only a click reported with isClickOnEnd set routes to the bind-mobile page;
                    // the other button just closes the popup.
                    if (isClickOnEnd) {
                        RouterUtils.request("user/bindMobile").start(context);
                    }
                })
                .build()
                .show();

        // True means the popup was shown, not that binding happened; the binding result is not
        // awaited.
        return true;
    }

    /**
     * Builds full approval status filter list.
     */
    public static List<LabeledItem> buildAllStatusFilters() {
        List<LabeledItem> filters = new ArrayList<>();
        // The all option carries a null value instead of a status code, and each list here starts
        // with it.
        filters.add(new LabeledItem(null, "全部"));
        filters.add(new LabeledItem(statusApproving, "审批中"));
        filters.add(new LabeledItem(statusApproved, "审批通过"));
        filters.add(new LabeledItem(statusRejected, "审批未通过"));
        filters.add(new LabeledItem(statusTimeout, "超时未审批"));
        filters.add(new LabeledItem(statusWithdrawn, "已撤回"));
        return filters;
    }

    /**
     * Builds pending approval filter list (excludes withdrawn and in-progress).
     */
    public static List<LabeledItem> buildPendingFilters() {
        List<LabeledItem> filters = new ArrayList<>();
        filters.add(new LabeledItem(null, "全部"));
        // Unlike the other two lists, this one offers statusPending and leaves out statusApproving
        // and statusWithdrawn.
        filters.add(new LabeledItem(statusPending, "待审批"));
        filters.add(new LabeledItem(statusApproved, "审批通过"));
        filters.add(new LabeledItem(statusRejected, "审批未通过"));
        filters.add(new LabeledItem(statusTimeout, "超时未审批"));
        return filters;
    }

    public static boolean isBindingRequired() {
        // True for any non-teacher, and for a teacher whose synced teaching authorities are
        // non-empty; only a teacher with no authorities gets false.
        return !AccountManager.getInstance().isTeacherRole() || !CollectionUtil2.isEmpty(SyncCache.getInstance().getTeachAuthorities());
    }

    /**
     * Builds the approval status filter list with every status.
     */
    public static List<LabeledItem> buildApprovalFilters() {
        List<LabeledItem> filters = new ArrayList<>();
        filters.add(new LabeledItem(null, "全部"));
        // The superset of the two lists above: both pending and approving, plus withdrawn.
        filters.add(new LabeledItem(statusPending, "待审批"));
        filters.add(new LabeledItem(statusApproving, "审批中"));
        filters.add(new LabeledItem(statusApproved, "审批通过"));
        filters.add(new LabeledItem(statusRejected, "审批未通过"));
        filters.add(new LabeledItem(statusTimeout, "超时未审批"));
        filters.add(new LabeledItem(statusWithdrawn, "已撤回"));
        return filters;
    }

    /**
     * Returns styled status text based on status code.
     */
    @NonNull
    public static CharSequence getStatusText(String statusCode) {
        // A null or empty code skips the switch, which would throw on a null String, and falls
        // through to the empty result.
        if (!TextUtils.isEmpty(statusCode)) {
            switch (statusCode) {
                case StatusCode.codeInitiate:
                    return SpanUtils.toHtmlText(SpanUtils.applyColor("发起申请", "#878B94"));
                case StatusCode.codeAgree:
                // Several codes share one label: codeAgree and codeApprove give the same green
                // text, and each pair below likewise shares its label.
                case StatusCode.codeApprove:
                    return SpanUtils.toHtmlText(SpanUtils.applyColor("同意", "#33CC66"));
                case StatusCode.codeReject:
                case StatusCode.codeApproveAlt:
                    return SpanUtils.toHtmlText(SpanUtils.applyColor("拒绝", "#FF3333"));
                case StatusCode.codeReturn:
                case StatusCode.codeWithdraw:
                    return SpanUtils.toHtmlText(SpanUtils.applyColor("撤回申请", "#999999"));
                case StatusCode.codeTimeout:
                    return SpanUtils.toHtmlText(SpanUtils.applyColor("超时未审批", "#FF903F"));
                // A list-level constant is also accepted here; for example "98" yields the blue
                // 审批中 label.
                case statusSpecial:
                    return SpanUtils.toHtmlText(SpanUtils.applyColor("审批中", "#228AFF"));
                // Unknown codes break out, so the method still returns a non-null empty string and
                // keeps its @NonNull contract.
                default:
                    break;
            }
        }
        return "";
    }
}
