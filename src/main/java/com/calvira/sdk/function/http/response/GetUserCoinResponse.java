package com.calvira.sdk.function.http.response;

/**
 * Platform coin balance as the server gives it.
 */
public class GetUserCoinResponse {
    private String data;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
