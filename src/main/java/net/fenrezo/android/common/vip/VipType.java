package net.fenrezo.android.common.vip;

import net.fenrezo.android.common.tools.CollectionUtil2;

public class VipType {

    public static final String PARAM_VIP_TYPE_KEY = "PARAM_VIP_TYPE";

    /**
     * 非会员
     */
    public static final int NONE = 0;

    /**
     * 服务类型 MVIP
     */
    public static final int MVIP = 1;

    /**
     * 服务类型 EiVIP
     */
    public static final int EIVIP = 2;

    /**
     * EIVIP 映射后的类型
     */
    public static final int EIVIP_PLUS = 3;

    /**
     * 服务类型 EiVIP 的值
     */
    public final static String EIVIP_VALUE = "EiVIP";

    /**
     * 服务类型 MVIP 的值
     */
    final static String MVIP_VALUE = "MVIP";

    /**
     * 服务类型字符串转 type
     *
     * @param vipType 服务类型字符串
     * @return 对应的 type, 无法识别时为 NONE
     */
    public static int typeFromString(String vipType) {
        if (CollectionUtil2.isEqual(vipType, EIVIP_VALUE)) {
            return EIVIP;
        } else if (CollectionUtil2.isEqual(vipType, MVIP_VALUE)) {
            return MVIP;
        }

        // Unknown or null strings give 0, the same value as NONE.
        return 0;
    }

    /**
     * 服务类型 type 转换为客户端会员 type
     *
     * @param vipType vip类型
     * @return 映射后的会员type
     */
    public static int mapType(int vipType) {
        // Moves the server types up by one: MVIP (1) becomes EIVIP (2), and EIVIP (2) becomes
        // EIVIP_PLUS (3). Other values, NONE included, pass through unchanged.
        if (vipType == MVIP) {
            return EIVIP;
        } else if (vipType == EIVIP) {
            return EIVIP_PLUS;
        }

        return vipType;
    }
}
