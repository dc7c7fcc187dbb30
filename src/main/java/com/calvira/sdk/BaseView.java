package com.calvira.sdk;

/**
 * What every presenter may tell its view: a message for the user and a failed request. A view
 * that shows both the same way implements only showMessage.
 */
public interface BaseView {

    void showMessage(String message);

    default void showError(String message) {
        showMessage(message);
    }
}
