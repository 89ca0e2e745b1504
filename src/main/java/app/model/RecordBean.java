/*
 * Immutable record of five public final strings assigned once by the constructor. There are no
 * checks, so any of the five may be null.
 */
package app.model;

public class RecordBean {
    public final String name;
    public final String title;
    public final String url;
    public final String cover;
    public final String description;

    public RecordBean(String name,String title,String url,String cover,String description){
        this.name = name;
        this.title = title;
        this.url = url;
        this.cover = cover;
        this.description = description;
    }
}
