package com.calvira.sdk.entity;

/**
 * A row of the phone area list: the area's name and its dialling code.
 */
public class DictArea {
    private String areaCname;
    private String areaCode;

    public String getAreaCname() {
        return areaCname;
    }

    public String getAreaCode() {
        return areaCode;
    }
}
