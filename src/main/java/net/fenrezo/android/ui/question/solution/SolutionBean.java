package net.fenrezo.android.ui.question.solution;

import java.io.Serializable;

/**
 * One solution of a question: its text and an optional video.
 */
public class SolutionBean implements Serializable {
    public String solutionId;
    public String content;
    public String videoUrl;
}
