/*
 * A read-only description of one gift: id, name, content, point, code, retotal and game name, plus
 * the hasGet claim flag. Every field has a getter and none has a setter.
 */
package com.calvira.sdk.function.http.response;

/**
 * A gift of the game; hasGet is 100 once claimed by the role asked about.
 */
public class GiftDataResponse {
    private String id;
    private String name;
    private String content;
    private String point;
    private String giftCode;
    private String retotal;
    private String gameName;
    /**
     * Unlike the other fields this is an int, so until a value is assigned it holds 0, which is
     * not the claimed value 100.
     */
    private int hasGet;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getContent() {
        return content;
    }

    public String getPoint() {
        return point;
    }

    public String getGiftCode() {
        return giftCode;
    }

    public String getRetotal() {
        return retotal;
    }

    public String getGameName() {
        return gameName;
    }

    public int getHasGet() {
        return hasGet;
    }
}
