package net.fenrezo.android.common.model;

import java.io.Serializable;

/**
 * Base of list items that may stand in for an empty row; clicks on such a row are not reported.
 */
public class M_EmptyHolderFeature implements Serializable {

    protected boolean dataEmpty;

    public boolean isDataEmpty() {
        return dataEmpty;
    }
}
