package com.calvira.sdk.http.response;

/**
 * Real-name certification result: the age from the id number.
 */
public class CertificationResponse {
    private String age;

    public String getAge() {
        return age;
    }
}
