/*
 * Response model whose wrapper lists icon entries, each with a URL, file key, remark and selection
 * flag. Both classes implement Serializable.
 */
package net.fenrezo.xbzc.user.model;

import java.io.Serializable;
import java.util.List;

import net.fenrezo.android.core.http.RE_Result;

public class RE_DefaultIcon extends RE_Result implements Serializable {

    public List<WrapperBean> wrapper;

    public static class WrapperBean implements Serializable{

        public String url;
        public String fileKey;
        public String remark;
        public boolean customSelected;
    }
}
