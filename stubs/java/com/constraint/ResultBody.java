// Stand-in for the speech-evaluation SDK's com.constraint.ResultBody: the end-of-evaluation report.
package com.constraint;

public class ResultBody {
    private final int code;

    public ResultBody(int code) {
        this.code = code;
    }

    /** getCode: 0 when the evaluation ended normally. */
    public int g() {
        return code;
    }
}
