/*
 * Result response whose wrapper reports a checked set of answers: the challenge and diagnosis ids,
 * right and wrong counts, time used, related knowledge points and a score text.
 */
package net.fenrezo.xbzc.diagnose.model;

import java.io.Serializable;
import java.util.List;

import net.fenrezo.android.core.http.RE_Result;
import net.fenrezo.android.ui.question.M_KnowledgePoint;

public class Re_SubmitAnswer extends RE_Result {


    /*
        "challengeId"	:  "USJ20180038888762"	// 挑战id
        "rightNum"	:	2		// 答对题目数
        "wrongNum"	:	5		// 答错题目数
        "useTime"	:	351		//使用时间
     */

    public C2ServerCheckDetailDTO wrapper;

    public static class C2ServerCheckDetailDTO implements Serializable {
        public String challengeId;
        public String diacrisisId;
        public int rightNum;
        public int wrongNum;
        public int useTime;
        public List<M_KnowledgePoint> qTags; // 知识点
        public String scoreContext;
    }

}
