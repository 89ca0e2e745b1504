/*
 * Extends RE_Result with one M_Book, reached through a getter and setter.
 */
package net.fenrezo.android.media.nornetra.model;

import net.fenrezo.android.core.http.RE_Result;

public class RE_GetUnits extends RE_Result {
    private M_Book book;


    public M_Book getBook(){
        return book;
    }

    public void setBook(M_Book book){
        this.book=book;
    }
}
