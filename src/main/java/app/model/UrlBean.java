/*
 * Immutable holder for a single url string fixed at construction.
 */
package app.model;

/**
 * 一个Url
 */
public class UrlBean {
    public final String url;

    public UrlBean(String url){
        this.url = url;
    }
}
