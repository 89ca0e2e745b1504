/*
 * Asks XbzcApi.api.judgeMember about a book, then opens DiagnoseQuestionActivity when answerFlag
 * is true, or BookBuyActivity with the returned price and freeTime otherwise. A loading indicator
 * is shown before the request and dismissed in both callbacks. The JvmName makes this top-level
 * function callable from Java as VipChecker.checkVip.
 */
@file:JvmName("VipChecker")

package net.fenrezo.xbzc.vip.check

import android.app.Activity
import android.text.TextUtils
import net.fenrezo.android.common.base.XLBaseContext
import net.fenrezo.android.common.tools.ToastUtils
import net.fenrezo.android.core.http.callback.DataCallback
import net.fenrezo.xbzc.XbzcApi
import net.fenrezo.xbzc.diagnose.DiagnoseQuestionActivity
import net.fenrezo.xbzc.vip.BookBuyActivity
import net.fenrezo.xbzc.vip.model.RE_JudgeMember

/**
 * context supplies the loading UI, the lifecycle owner and the launching context. discardId goes
 * to setSubject, and when it is non-empty it also makes an Activity caller finish after the
 * question screen starts.
 */
fun checkVip(
    context: XLBaseContext,
    bookId: String,
    bookName: String,
    unitId: String,
    discardId: String?,
    reqCode: Int
) {
    context.showLoading();
    XbzcApi.api.judgeMember(bookId).enqueueWithLifecycle(context.lifecycleOwner, object : DataCallback<RE_JudgeMember> {
        override fun onSuccess(result: RE_JudgeMember) {
            context.dismissLoading()
            if (result.wrapper.answerFlag) {
                DiagnoseQuestionActivity.newBuilder(context.myContext)
                    .setPaperId(bookId)
                    .setResultTag(bookName)
                    .setGroupId(unitId)
                    .setSubject(discardId)
                    .setRequestCode(reqCode)
                    .start()
                // a question opened from an existing record replaces the calling screen
                if (!TextUtils.isEmpty(discardId)) {
                    (context as? Activity)?.finish()
                }
            } else {
                val wrapper = result.wrapper
                BookBuyActivity.launch(
                    context.myContext!!,
                    bookId,
                    bookName,
                    wrapper.price,
                    wrapper.freeTime
                )
            }

        }

        // Both strings go to ToastUtils.showError once the loading indicator is dismissed.
        override fun onError(error: String?, message: String?) {
            context.dismissLoading()
            ToastUtils.showError(error, message)
        }
    })
}
