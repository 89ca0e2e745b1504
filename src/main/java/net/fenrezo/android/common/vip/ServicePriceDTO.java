package net.fenrezo.android.common.vip;

import net.fenrezo.android.core.http.RE_Result;

/**
 * Answer of memberService/servicePrice.
 */
public class ServicePriceDTO extends RE_Result {
}
