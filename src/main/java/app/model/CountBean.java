/*
 * Mutable holder for a single int count set by its constructor.
 */
package app.model;

/**
 * 数量Bean
 */
public class CountBean {
    public int count;
    
    public CountBean(int count){
        this.count = count;
    }
}
