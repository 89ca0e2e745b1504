/*
 * Result response whose wrapper lists ImproveBasicBookDTO textbook entries.
 */
package net.fenrezo.xbzc.diagnose.model;

import java.util.List;

import net.fenrezo.android.core.http.RE_Result;

public class RE_ImproveBasicBookList extends RE_Result{
    public List<ImproveBasicBookDTO> wrapper;
}
