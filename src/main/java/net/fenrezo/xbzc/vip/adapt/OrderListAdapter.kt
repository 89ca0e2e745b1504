/*
 * Binds each RE_OrderList.OrderDTO to one row of layout R.layout.fr. The row shows the product
 * name, formatted pay time, pay code, price, cover image with a placeholder, and a payment-state
 * label.
 */
package net.fenrezo.xbzc.vip.adapt

import app.image.ImageLoader
import net.fenrezo.android.common.tools.DateUtil2
import net.fenrezo.android.extension.recycler.XLBaseAdapter
import net.fenrezo.android.extension.recycler.XLBaseViewHolder
import net.fenrezo.xbzc.R
import net.fenrezo.xbzc.vip.model.RE_OrderList

class OrderListAdapter : XLBaseAdapter<RE_OrderList.OrderDTO, XLBaseViewHolder>(R.layout.fr) {
    override fun convert(helper: XLBaseViewHolder, item: RE_OrderList.OrderDTO) {
        helper.setText(R.id.a0q, item.productName)
        helper.setText(R.id.a0p, String.format("成交时间：%s", DateUtil2.formatDateTime(item.payTime)))
        helper.setText(R.id.a0n, String.format("订单编号：%s", item.payCode))
        // money is treated as hundredths. Multiplying by 1.0f first forces float division, so 1999
        // becomes 19.99 and shows as ¥19.99, where integer division would give 19.
        helper.setText(R.id.a0m, "¥" + String.format("%.2f", (1.0f * item.money.toInt() / 100)))
        val cover = item.cover
        val options = ImageLoader.getDefaultOptions()
        val loadOptions = options.defaultOptions.setPlaceholderId(R.mipmap.ij)
        helper.loadImageWithOptions(R.id.l9, cover, loadOptions)
        // Any payState outside the five named constants falls to else and is labelled as a failed
        // refund. The paid, failed and refunded labels are wrapped in a #999999 font tag, while
        // the waiting and refunding labels stay plain text.
        when (item.payState) {
            RE_OrderList.STATUS_WAITING -> {
                helper.setText(R.id.a0o, "待支付")
            }
            RE_OrderList.STATUS_SUCCESS -> {
                helper.setText(R.id.a0o, "<font color='#999999'>已支付</font>")
            }
            RE_OrderList.STATUS_FAIL -> {
                helper.setText(R.id.a0o, "<font color='#999999'>支付失败</font>")
            }
            RE_OrderList.STATUS_RETURNING -> {
                helper.setText(R.id.a0o, "退款中")
            }
            RE_OrderList.STATUS_RETURN -> {
                helper.setText(R.id.a0o, "<font color='#999999'>退款成功</font>")
            }
            else -> {
                helper.setText(R.id.a0o, "<font color='#999999'>退款失败</font>")
            }
        }
    }


}
