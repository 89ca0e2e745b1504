/*
 * Response whose wrapper is a plain list of URL strings.
 */
package net.fenrezo.android.common.model;

import java.util.List;

import net.fenrezo.android.core.http.RE_Result;

public class RE_UrlWhiteList extends RE_Result {

    public List<String> wrapper;
}
