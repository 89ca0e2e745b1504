/*
 * A key, a label and a selected flag. It is Serializable, so it can go into a Bundle or an Intent
 * extra. toString() returns the label, so views that render items through toString() show it.
 */
package app.ui.base;

import java.io.Serializable;

public class LabeledItem implements Serializable {
    private String key, label;
    private boolean selected = false;

    public LabeledItem() {
    }

    /**
     * The label also serves as the key here.
     */
    public LabeledItem(String label) {
        this.label = label;
        this.key = label;
    }

    public LabeledItem(String key, String label) {
        this.key = key;
        this.label = label;
    }

    public LabeledItem(String key, String label, boolean selected) {
        this.key = key;
        this.label = label;
        this.selected = selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getLabel() {
        return label;
    }

    public boolean isSelected() {
        return selected;
    }

    @Override
    public String toString() {
        return this.label;
    }

    public String getKey() {
        return key;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
