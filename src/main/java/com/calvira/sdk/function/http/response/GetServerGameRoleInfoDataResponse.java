package com.calvira.sdk.function.http.response;

import java.util.List;

/**
 * The account's roles, with the server's tips text.
 */
public class GetServerGameRoleInfoDataResponse {
    private String tips;
    private List<GetServerGameRoleInfoDataListResponse> list;

    public String getTips() {
        return tips;
    }

    public List<GetServerGameRoleInfoDataListResponse> getList() {
        return list;
    }
}
