/*
 * Result response carrying a challenge id and its question list, each a C2QuestionDetailDTO that
 * also records its own challengeId.
 */
package net.fenrezo.xbzc.diagnose.model;

import java.util.List;

import net.fenrezo.android.core.http.RE_Result;

public class RE_CoachQuestion extends RE_Result {

    public List<ChallengeQuestionDTO> wrapper;
    public String challengeId;

    public static class ChallengeQuestionDTO extends C2QuestionDetailDTO {
        private static final long serialVersionUID = 7933526581994237340L;
        public String challengeId;
    }

}
