/*
 * Response model whose wrapper lists banners, each pairing an image URL with a jump URL.
 */
package net.fenrezo.xbzc.user.model;

import java.util.List;

import net.fenrezo.android.core.http.RE_Result;

public class RE_GetBannerList extends RE_Result {

    public List<GetBannerListDTO> wrapper;

    public static class GetBannerListDTO {
        public String imgUrl;
        public String jumpUrl;
    }
}
