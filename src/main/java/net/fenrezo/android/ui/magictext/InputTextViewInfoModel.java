/*
 * Mutable holder pairing a text string with a map of string keys to string values. Each field
 * stays null until it is set through the text constructor or a setter.
 */
package net.fenrezo.android.ui.magictext;

import java.util.HashMap;

public class InputTextViewInfoModel {
    private HashMap<String, String> mInputInfo;
    private String mTextContent;

    public InputTextViewInfoModel() {
    }

    public InputTextViewInfoModel(String textContent) {
        mTextContent = textContent;
    }


    /**
     * Returns the stored map itself, so caller changes show in this model.
     */
    public HashMap<String, String> getInputInfo() {
        return mInputInfo;
    }

    public String getTextContent() {
        return mTextContent;
    }

    public void setInputInfo(HashMap<String, String> inputInfo) {
        mInputInfo = inputInfo;
    }

    public void setTextContent(String textContent) {
        mTextContent = textContent;
    }
}
