/*
 * Extends RE_Result with a public list of M_Resource items named wrapper.
 */
package net.fenrezo.android.media.nornetra.model;

import java.util.List;

import net.fenrezo.android.common.model.M_Resource;
import net.fenrezo.android.core.http.RE_Result;

public class RE_AiClassResource extends RE_Result {

    public List<M_Resource> wrapper;
}
