// Stand-in for the BGA QR-code scanner's cn.bingoogolapple.qrcode.zbar.ZBarView: the ZBar-decoding scanner view (no camera or decoder in this build).
package cn.bingoogolapple.qrcode.zbar;

import android.content.Context;
import android.util.AttributeSet;

import cn.bingoogolapple.qrcode.core.QRCodeView;

public class ZBarView extends QRCodeView {
    public ZBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
