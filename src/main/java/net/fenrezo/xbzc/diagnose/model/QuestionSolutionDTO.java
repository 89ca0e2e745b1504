/*
 * Serializable holder for a question's solution id, text content and video URL.
 */
package net.fenrezo.xbzc.diagnose.model;

import java.io.Serializable;

public class QuestionSolutionDTO implements Serializable {

    public String solutionId;
    public String content;
    public String videoUrl;
}
