package com.calvira.sdk.function.http.request;

/**
 * Redeem of an activation code for a game role.
 */
public class ConfirmActCodeRequest {
}
