/*
 * Extends RE_Result with a list of M_Resource items, reached through a getter and setter.
 */
package net.fenrezo.android.media.nornetra.model;

import java.util.List;

import net.fenrezo.android.common.model.M_Resource;
import net.fenrezo.android.core.http.RE_Result;

public class RE_GetResources extends RE_Result {

    private List<M_Resource> resources;

    /**
     * Returns null until a list has been set.
     */
    public List<M_Resource> getResources() {
        return resources;
    }

    public void setResources(List<M_Resource> resources) {
        this.resources = resources;
    }

}
