/*
 * Shows the units of one book as a list, and for the unit tapped opens either a question flow or a
 * result screen. The book id and name arrive as intent extras written by start and are read in
 * bindViews. initData builds the title, the styled list, its adapter and the DataLoadHelper, and
 * onViewsReady then fetches the units and hands a flattened list to that helper. mBookId and
 * mRvHelper are lateinit, so bindViews and initData must both have run before onViewsReady or it
 * throws. A result coming back for doQuestionRequestCode calls onViewsReady again, which fetches
 * the list afresh.
 */
package net.fenrezo.xbzc.diagnose

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import kotlin.jvm.JvmStatic
import net.fenrezo.android.common.base.XLBaseActivity
import net.fenrezo.android.common.tools.CollectionUtil2
import net.fenrezo.android.common.tools.ListDividerDecoration
import net.fenrezo.android.common.tools.RoundedGradientDrawable
import net.fenrezo.android.common.tools.ScreenAdapter
import net.fenrezo.android.common.tools.StatusBarUtil
import net.fenrezo.android.core.http.callback.DataCallback
import net.fenrezo.android.extension.recycler.DataLoadHelper
import net.fenrezo.android.extension.recycler.XLRecyclerView
import net.fenrezo.xbzc.R
import net.fenrezo.xbzc.XbzcApi
import net.fenrezo.xbzc.diagnose.adapt.DiagnoseUnitListAdapter
import net.fenrezo.xbzc.diagnose.model.RE_ListUnits
import net.fenrezo.xbzc.vip.check.checkVip

/**
 * 诊断单元列表
 */
class DiagnoseUnitListActivity : XLBaseActivity() {

    private lateinit var mRvContent: XLRecyclerView
    private lateinit var mRvHelper: DataLoadHelper

    // params
    private lateinit var mBookId: String
    private lateinit var mBookName: String

    private val doQuestionRequestCode = 3

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Any result for doQuestionRequestCode reloads the list whatever its resultCode or data,
        // so a cancelled question flow also reloads; other request codes do nothing.
        when (requestCode) {
            doQuestionRequestCode -> {
                onViewsReady()
            }
            else -> {
            }
        }
    }

    override fun onClick(v: View?) {
        v?.run {
            when (id) {
                R.id.title_left_image -> {
                    finish()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.c5)
        StatusBarUtil.setDefaultStatusBar(this)
    }

    override fun onViewsReady() {
        super.onViewsReady()

        XbzcApi.api.listUnits(mBookId).enqueueWithLifecycle(this, object : DataCallback<RE_ListUnits> {
            override fun onSuccess(result: RE_ListUnits?) {
                // An empty wrapper is still passed on as an empty list, so the helper gets a
                // result instead of waiting.
                if (CollectionUtil2.isEmpty(result!!.wrapper)) {
                    mRvHelper.setListData(emptyList<Any>())
                    return
                }

                val units = arrayListOf<RE_ListUnits.LessonDTO>()
                // Groups are flattened in order and the first unit of each takes the group name in
                // outerName; for groups A [u1, u2], B [] and C [u3], the list is u1 (outerName A),
                // u2, u3 (outerName C), and B adds nothing.
                result.wrapper.forEach {
                    if (!CollectionUtil2.isEmpty(it.unitList)) {
                        it.unitList[0].outerName = it.unitName
                        units.addAll(it.unitList)
                    }
                }

                mRvHelper.setListData(units)
            }

            // Failures go to the same helper that receives successful data, along with the message
            // and error code.
            override fun onError(msg: String?, errorCode: String?) {
                mRvHelper.handleFailure(msg, errorCode)
            }
        })
    }

    override fun bindViews() {
        // Both extras are required, and a missing one throws here; start always supplies both.
        mBookId = intent.getStringExtra(PARAM_BOOK_ID)!!
        mBookName = intent.getStringExtra(PARAM_BOOK_NAME)!!
    }

    override fun initData() {

        findView<TextView>(R.id.title_text).run {
            text = mBookName
            visibility = View.VISIBLE
        }

        mRvContent = findView(R.id.t4)
        mRvContent.addItemDecoration(
                ListDividerDecoration.Builder(this).setColor(0xFFE4E4E4.toInt())
                        .setHeight(ScreenAdapter.dpToPx(1f).toFloat()).setHorizontalPadding(ScreenAdapter.dpToPx(10f).toFloat()).build())

        mRvContent.setBackgroundDrawable(RoundedGradientDrawable.builder(Color.WHITE)
                .setCornerRadius(5f).build())

        val adapter = DiagnoseUnitListAdapter()
        adapter.setOnItemChildClickListener(object : BaseQuickAdapter.OnItemChildClickListener {
            override fun onItemChildClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>?, view: View?, position: Int) {
                // Only the child view a2y reacts, and taps on other children are ignored.
                when (view!!.id) {
                    R.id.a2y -> {
                        (adapter!!.getItem(position) as RE_ListUnits.LessonDTO).run {
                            // A null finishTime marks an unfinished unit, which goes through
                            // checkVip with doQuestionRequestCode, the code onActivityResult
                            // matches. A finished unit opens its result by diacrisisId instead.
                            if (finishTime == null) {
                                // 做题
                                checkVip(this@DiagnoseUnitListActivity, mBookId, mBookName, unitId, null, doQuestionRequestCode)
                            } else {
                                // 查看结果
                                DiagnoseResultActivity.start(this@DiagnoseUnitListActivity, diacrisisId, mBookId, mBookName, unitId)
                            }
                        }
                    }
                }
            }
        })

        mRvContent.adapter = adapter

        mRvHelper = DataLoadHelper(mRvContent, adapter, this)
    }

    companion object {
        const val PARAM_BOOK_ID = "PARAM_BOOK_ID"
        const val PARAM_BOOK_NAME = "PARAM_BOOK_NAME"

        /**
         * The caller's requestCode is used only for launching this screen and is separate from
         * doQuestionRequestCode used inside it.
         */
        @JvmStatic
        fun start(context: Activity, bookId: String, bookName: String, requestCode: Int) {
            val intent = Intent(context, DiagnoseUnitListActivity::class.java)
                    .putExtra(PARAM_BOOK_ID, bookId)
                    .putExtra(PARAM_BOOK_NAME, bookName)

            context.startActivityForResult(intent, requestCode)
        }
    }
}
