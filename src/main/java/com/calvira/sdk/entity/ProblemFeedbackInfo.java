package com.calvira.sdk.entity;

/**
 * A problem type the user can pick in the feedback dialog.
 */
public class ProblemFeedbackInfo {
    private String problemId;
    private String problemName;

    public ProblemFeedbackInfo(String problemId, String problemName) {
        this.problemId = problemId;
        this.problemName = problemName;
    }

    public String getProblemName() {
        return problemName;
    }
}
