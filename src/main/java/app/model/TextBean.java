/*
 * Mutable holder for one text string; the no-arg constructor leaves it null.
 */
package app.model;

/**
 * 文本Bean
 */
public class TextBean {
    public String text;

    public TextBean() {
    }

    public TextBean(String text) {
        this.text = text;
    }
}
