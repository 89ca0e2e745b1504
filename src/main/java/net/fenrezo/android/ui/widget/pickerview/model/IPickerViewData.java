package net.fenrezo.android.ui.widget.pickerview.model;

/**
 * Implemented by each item a picker lists; the picker shows only this text.
 */
public interface IPickerViewData {
    
    /**
     * 方法返回pickview的文本显示成员
     *
     * @return the text value
     */
    String getPickerViewText();
}
