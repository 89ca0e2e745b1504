/*
 * Holds AnswerState, the per-answer display state stored in the maps the question helpers build,
 * and TextMode, a separate set of text display modes.
 */
package net.fenrezo.android.ui.question;

import java.io.Serializable;

public class QuestionStates {
    public enum AnswerState implements Serializable {
        Empty,                //未选
        Selected,             //已选
        Disable,              //不可选
        Selected_Gray,        //灰色选中
        Correct,              //正确
        Wrong,                //错误
        NOT_CHECK,            //未批阅
        HAS_CHECK             //已批阅
    }

    public enum TextMode implements Serializable {
        NoText,
        HasText,
        Correct,
        Wrong,
        ShowAnswer
    }
}
