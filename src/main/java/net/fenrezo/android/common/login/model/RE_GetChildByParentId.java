/*
 * Extends the RE_Result response type with a list of M_Child records; the list stays null until
 * setChilds runs.
 */
package net.fenrezo.android.common.login.model;

import java.util.List;

import net.fenrezo.android.core.http.RE_Result;

public class RE_GetChildByParentId extends RE_Result {
    private List<M_Child> childs;

    public List<M_Child> getChilds() {
        return childs;
    }

    public void setChilds(List<M_Child> childs) {
        this.childs = childs;
    }
}
