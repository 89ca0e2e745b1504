/*
 * Response whose wrapper lists feedback types, each with a code string and a name string.
 */
package net.fenrezo.android.common.model;

import java.util.List;

import net.fenrezo.android.core.http.RE_Result;

public class RE_FeedBackTypes extends RE_Result {

    public List<FeedBackTypeDTO> wrapper;

    public static class FeedBackTypeDTO {
        /**
         * code : 111
         * name : 0
         */

        public String code;
        public String name;
    }
}
