package com.calvira.sdk.function.http.response;

/**
 * An entry of the user center menu: its page type, title and the drawable name of its icon.
 */
public class XJUserCenterMainItem {
    private int type;
    private String name;
    private String fileName;

    public XJUserCenterMainItem(int type, String name, String fileName) {
        this.type = type;
        this.name = name;
        this.fileName = fileName;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getFileName() {
        return fileName;
    }
}
