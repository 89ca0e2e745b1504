/*
 * Version-check payload fields; upgrade and force are string flags read through CollectionUtil2.
 */
package net.fenrezo.android.common.update;

public class M_UpDetailDTO {

    public String ver;
    public String fileMd5;
    public String upgradeurl;
    public String upgrade;
    public String upexplain;
    public String force;

}
