/*
 * Screen that fetches the order list with XbzcApi.api.getMyOrder() and shows it through
 * OrderListAdapter, closing when the title's left image is tapped. bindViews connects the adapter
 * to the XLRecyclerView and wraps both in a DataLoadHelper. initData then passes the request to
 * that helper, and its callback either fills the list with the response's wrapper or shows the
 * error.
 */
package net.fenrezo.xbzc.vip

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import net.fenrezo.android.common.base.XLBaseActivity
import net.fenrezo.android.common.tools.StatusBarUtil
import net.fenrezo.android.core.http.callback.DataCallback
import net.fenrezo.android.extension.recycler.XLRecyclerView
import net.fenrezo.android.extension.recycler.DataLoadHelper
import net.fenrezo.xbzc.R
import net.fenrezo.xbzc.XbzcApi
import net.fenrezo.xbzc.vip.adapt.OrderListAdapter
import net.fenrezo.xbzc.vip.model.RE_OrderList

class OrderListActivity : XLBaseActivity() {

    /**
     * Holds both the recycler view and its adapter for loading. It is created only in bindViews
     * and is used by both request callbacks.
     */
    private lateinit var mRvHelper: DataLoadHelper
    override fun onCreate(saveInstanceState: Bundle?) {
        super.onCreate(saveInstanceState)
        setContentView(R.layout.fq)
        StatusBarUtil.setDefaultStatusBar(this)
    }

    override fun onClick(v: View?) {
        // only the view with id title_left_image closes the screen; other clicks are ignored.
        if (v?.id == R.id.title_left_image) {
            finish()
        }
    }

    private fun initParams() {

    }

    override fun initData() {
        mRvHelper.loadRequest(XbzcApi.api.getMyOrder(), object : DataCallback<RE_OrderList> {
            override fun onSuccess(output: RE_OrderList?) {
                mRvHelper.setListData(output!!.wrapper)
            }

            // The message and the error code both go to the helper, which shows the failure.
            override fun onError(message: String?, errorCode: String?) {
                mRvHelper.showError(message,errorCode)
            }

        })
    }

    override fun bindViews() {
        initParams()
        val adapter = OrderListAdapter()
        val view: XLRecyclerView = findView(R.id.ti)
        view.adapter = adapter
        // initData reads mRvHelper, so this assignment must happen first; reading the lateinit
        // field earlier throws.
        mRvHelper = DataLoadHelper(view, adapter, this)
    }

    /**
     * start is the way to open this screen. JvmStatic lets Java callers write
     * OrderListActivity.start(context) without naming Companion.
     */
    companion object {
        @JvmStatic
        fun start(context: Context) {
            // no extras are passed; the order list is fetched in initData.
            val starter = Intent(context, OrderListActivity::class.java)
            context.startActivity(starter)
        }
    }
}
