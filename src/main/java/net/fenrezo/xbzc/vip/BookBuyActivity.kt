/*
 * Sells a single book through either Alipay or WeChat Pay. It starts from a prompt about the free
 * evaluation limit and switches to a price panel on request. The caller passes the book id, name,
 * price in cents and free count as extras, and bindViews reads them to fill the views. A purchase
 * first asks XbzcApi for server-built order data for the chosen channel, stores the returned pay
 * code, then hands the order to the base class's Alipay or WeChat launcher. Alipay outcomes return
 * through the onPay callbacks, while WeChat outcomes arrive on the RxBus subscription made in
 * onCreate; success in either case opens BuyResultActivity with the stored pay code and closes
 * this screen.
 */
package net.fenrezo.xbzc.vip

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.tencent.mm.sdk.modelbase.BaseResp
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import net.fenrezo.android.common.tools.RoundedGradientDrawable
import net.fenrezo.android.common.tools.SpanUtils
import net.fenrezo.android.common.tools.StatusBarUtil
import net.fenrezo.android.common.tools.ToastUtils
import net.fenrezo.android.core.http.callback.DataCallback
import net.fenrezo.android.extension.pay.BasePayActivity
import net.fenrezo.android.extension.pay.alipay.PayResult
import net.fenrezo.android.extension.pay.event.WxResponseWrapper
import net.fenrezo.xbzc.R
import net.fenrezo.xbzc.XbzcApi
import net.fenrezo.xbzc.vip.model.RE_HappyAlipayInfo
import net.fenrezo.xbzc.vip.model.RE_HappyWXPayInfo
import app.bus.RxBus as RxBusManager
import fenrezo.android.ui.ProgressLoadingButton

class BookBuyActivity : BasePayActivity() {

    private lateinit var mBookId: String
    private lateinit var mBookName: String
    /**
     * Price in cents, as sent by launch; it is shown divided by 100.
     */
    private var mPrice: Int = 0
    /**
     * Number of free evaluations shown in the prompt; it is 2 when the extra is absent.
     */
    private var mTotalCount: Int = 0

    private var mPayCode: String? = null// 支付结果页使用

    //支付类型: 微信和支付宝
    private val PAY_ALI = 0
    private val PAY_WE_CHAT = 1
    /**
     * The chosen channel starts at Alipay and only changes through the two selector rows while no
     * request is in flight.
     */
    private var mPayType = PAY_ALI

    private lateinit var mVwPriceRoot: ViewGroup
    private lateinit var mVwNotifyRoot: ViewGroup
    private lateinit var mTvSeePrice: TextView
    private lateinit var mBtnBuy: ProgressLoadingButton
    private lateinit var mIvAliPay: ImageView
    private lateinit var mIvWeChatPay: ImageView

    /**
     * Kept so onDestroy can unsubscribe the same observable from the bus.
     */
    private lateinit var mWXPayResultObservable: Observable<WxResponseWrapper>

    override fun onCreate(saveInstanceState: Bundle?) {
        super.onCreate(saveInstanceState)
        setContentView(R.layout.activity_book_buy)

        StatusBarUtil.setTranslucent(this)

        registerObservable()
    }

    override fun onDestroy() {
        // Removes the bus subscription; without it a later WeChat result could still call
        // confirmPayResult and start an activity from a destroyed screen.
        RxBusManager.getInstance().unsubscribe(WxResponseWrapper::class.java, mWXPayResultObservable)

        super.onDestroy()
    }

    private fun initParams() {
        // bookId is required, so a missing extra throws here; the name falls back to empty text.
        mBookId = intent.getStringExtra("bookId")!!
        mBookName = intent.getStringExtra("bookName") ?: ""
        mPrice = intent.getIntExtra(PARAM_PRICE_CENT_KEY, 0)

        mTotalCount = intent.getIntExtra(PARAM_TOTAL_FREE_COUNT_KEY, 2)
    }

    override fun bindViews() {
        // Extras are read before any view is filled, since the prompt, price and name views use
        // them.
        initParams()
        mVwNotifyRoot = findView(R.id.fl_buyPop_popWindow)
        val tvPopDesc = findView<TextView>(R.id.tv_buyPop_desc)
        tvPopDesc.text = "免费用户只能进行" + mTotalCount + "次测评"

        mVwPriceRoot = findView(R.id.fl_buyPop_priceIntroBG)
        mVwPriceRoot.setBackgroundDrawable(RoundedGradientDrawable.builder(Color.WHITE)
            .setTopLeftRadius(25f)
            .setTopRightRadius(25f).build())

        mTvSeePrice = findClickableView<TextView>(R.id.tv_buyPop_seePrice)
        mTvSeePrice.setBackgroundDrawable(RoundedGradientDrawable.builder(0xff00d8ff.toInt())
            .setCornerRadius(20f)
            .build())

        mBtnBuy = this.findClickableView<ProgressLoadingButton>(R.id.tv_buyChoose_pay)

        // Converts cents to yuan with two decimals, so 1990 gives "19.90" and 5 gives "0.05".
        val priceStr = String.format("%.2f", mPrice * 1.0f / 100)
        SpanUtils.setHtmlText(findView<TextView>(R.id.tv_buyChoose_price), "<small><small>\u00A5</small></small><big>$priceStr</big>")

        val tvBookName = findView<TextView>(R.id.tv_buyChoose_bookName)
        tvBookName.text = mBookName

        mIvAliPay = findView(R.id.iv_buyChoose_ali)
        mIvWeChatPay = findView(R.id.iv_buyChoose_weChat)

        findClickableView<View>(R.id.fl_buyChoose_ali)
        findClickableView<View>(R.id.fl_buyChoose_weChat)
        findClickableView<View>(R.id.ll_buyPop_mask)
        findClickableView<View>(R.id.iv_buyPop_close)
    }

    override fun initData() {
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        if (v == null) {
            return
        }
        when (v.id) {
            // Hides the free-limit prompt and reveals the price panel, so only one of the two is
            // shown.
            R.id.tv_buyPop_seePrice -> {
                mVwNotifyRoot.visibility = View.GONE
                mVwPriceRoot.visibility = View.VISIBLE
                return
            }
            R.id.tv_buyChoose_pay -> {
                // A running request blocks repeated taps, so only one order request is made at a
                // time; the selector branches below use the same guard to keep the channel fixed
                // while it runs.
                if (mBtnBuy.isLoading) {
                    return
                }
                mBtnBuy.startLoading()
                if (mPayType == PAY_ALI) {
                    doAlipay()
                } else {
                    doWXPay()
                }
            }
            // Tapping the dim mask or the close icon dismisses the screen.
            R.id.ll_buyPop_mask, R.id.iv_buyPop_close -> finish()
            R.id.fl_buyChoose_ali -> {
                if (mBtnBuy.isLoading) {
                    return
                }
                mPayType = PAY_ALI
                mIvAliPay.setImageResource(R.mipmap.ic_pay_checked)
                mIvWeChatPay.setImageResource(R.mipmap.ic_pay_unchecked)
            }
            R.id.fl_buyChoose_weChat -> {
                if (mBtnBuy.isLoading) {
                    return
                }
                mPayType = PAY_WE_CHAT
                mIvAliPay.setImageResource(R.mipmap.ic_pay_unchecked)
                mIvWeChatPay.setImageResource(R.mipmap.ic_pay_checked)
            }
        }
    }

    override fun finish() {
        super.finish()
        applyTransition()
    }

    override fun onPayFailed(payResult: PayResult?) {
        // When initialize() returns false, the failure is reported with a hint to check that
        // Alipay is installed, using the memo or a generic failure text; otherwise the memo goes
        // through the common failure path.
        if (!initialize()) {
            val msg = (if (TextUtils.isEmpty(payResult!!.memo)) "支付失败" else payResult.memo) + ",请检查支付宝是否安装"
            ToastUtils.show(msg)
            return
        }

        onPayFailure(payResult!!.memo)
    }

    override fun onPaySuccess(payResult: PayResult?) {
        confirmPayResult()
    }

    private fun doAlipay() {
        showDefaultLoading()
        XbzcApi.api.payByAli(mBookId).enqueueWithLifecycle(this, object : DataCallback<RE_HappyAlipayInfo> {

            override fun onSuccess(result: RE_HappyAlipayInfo) {
                dismissLoading()
                // An empty order string counts as a failed request. It goes through onError with
                // empty strings, so the button and loading dialog are reset as for any network
                // error.
                if (TextUtils.isEmpty(result.wrapper.orderInfo)) {
                    onError("", "")
                    return
                }
                // Button loading ends once the order is fetched, before the SDK opens, so the
                // button is usable again on return.
                mBtnBuy.stopLoading()
                // Stored before payment is launched, so the result page gets the code whichever
                // channel reports success.
                mPayCode = result.wrapper.payCode
                // Every backslash is stripped from the server string before it is passed to the
                // Alipay launcher.
                val formatOrderInfo = result.wrapper.orderInfo.replace("\\", "")

                payByAlipay(formatOrderInfo)
            }

            override fun onError(errorMsg: String, errorCode: String) {
                mBtnBuy.stopLoading()
                dismissLoading()
                ToastUtils.showWithDefault(errorMsg, "获取支付信息失败！请重试！")
            }
        })
    }

    /**
     * 进行微信支付
     */
    private fun doWXPay() {
        showDefaultLoading()
        XbzcApi.api.payByWx(mBookId).enqueueWithLifecycle(this, object : DataCallback<RE_HappyWXPayInfo> {

            override fun onSuccess(result: RE_HappyWXPayInfo) {
                dismissLoading()
                // WeChat needs the whole parameter object, so a null object is treated as a failed
                // request.
                if (result.wrapper.orderInfoJson == null) {
                    onError("", "")
                    return
                }
                mBtnBuy.stopLoading()
                val wxNet = result.wrapper.orderInfoJson
                mPayCode = wxNet.payCode
                //使用商户的prepayid,noncestr,timestamp,sign调用微信支付
                payByWechat(
                    wxNet.appid,
                    wxNet.partnerid,
                    wxNet.prepayid,
                    wxNet.noncestr,
                    wxNet.timestamp,
                    wxNet.packageValue,
                    wxNet.sign, ""
                )
            }

            override fun onError(errorMsg: String, errorCode: String) {
                mBtnBuy.stopLoading()
                dismissLoading()
                ToastUtils.showWithDefault(errorMsg, "获取支付信息失败！请重试！")
            }
        })
    }

    override fun onPayCancelled() {
        ToastUtils.show("您已经取消支付。")
    }

    private fun registerObservable() {
        // WeChat results arrive through the bus as WxResponseWrapper. Alipay results come through
        // the alipay callbacks instead.
        mWXPayResultObservable = RxBusManager.getInstance().toObservable(WxResponseWrapper::class.java)

        mWXPayResultObservable.observeOn(AndroidSchedulers.mainThread())
            .subscribe { event ->
                val resp = event.resp

                // Maps the WeChat response code: success goes to the result page, a user cancel
                // only shows a toast, and every other code reports its error text.
                when (resp.errCode) {
                    BaseResp.ErrCode.ERR_OK -> confirmPayResult()
                    BaseResp.ErrCode.ERR_USER_CANCEL -> onPayCancelled()
                    else -> onPayFailure(resp.errStr)
                }
            }
    }

    private fun confirmPayResult() {
        // Opens the result page with the code saved from the order response, then closes this
        // screen with its transition.
        BuyResultActivity.start(this, mPayCode)
        finish()
    }

    private fun onPayFailure(message: String) {
        // Only dismisses the loading dialog and shows a toast; the screen stays open so the user
        // can retry or switch channel.
        dismissLoading()
        ToastUtils.showWithDefault(message, "支付失败，请稍后再试！")
    }

    companion object {

        const val PARAM_PRICE_CENT_KEY = "PARAM_PRICE_CENT"
        const val PARAM_TOTAL_FREE_COUNT_KEY = "PARAM_TOTAL_FREE_COUNT"

        @JvmStatic
        fun launch(context: Context, bookId: String, bookName: String, priceCent: Int, totalFreeCount: Int) {
            val intent = Intent(context, BookBuyActivity::class.java)
                .putExtra("bookId", bookId)
                .putExtra("bookName", bookName)
                .putExtra(PARAM_PRICE_CENT_KEY, priceCent)
                .putExtra(PARAM_TOTAL_FREE_COUNT_KEY, totalFreeCount)
            context.startActivity(intent)
        }
    }
}
