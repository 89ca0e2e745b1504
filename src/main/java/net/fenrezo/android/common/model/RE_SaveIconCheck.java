/*
 * Response whose wrapper carries an int check status and a message.
 */
package net.fenrezo.android.common.model;

import net.fenrezo.android.core.http.RE_Result;

public class RE_SaveIconCheck extends RE_Result {

    public SaveIconCheckDTO wrapper;

    public static class SaveIconCheckDTO {

        public int checkStatus;
        public String message;
    }
}
