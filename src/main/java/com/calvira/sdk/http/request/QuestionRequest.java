package com.calvira.sdk.http.request;

/**
 * A question or problem sent from the help and feedback dialog.
 */
public class QuestionRequest {
    public String feedbackType;
    public String feedbackTitle;
    public String feedbackQuestion;
}
