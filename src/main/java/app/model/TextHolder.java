/*
 * Mutable holder for one text string set by its only constructor.
 */
package app.model;

/**
 * 文本Holder
 */
public class TextHolder {
    public String text;

    public TextHolder(String text) {
        this.text = text;
    }
}
