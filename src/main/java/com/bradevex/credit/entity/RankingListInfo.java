package com.bradevex.credit.entity;

/**
 * An entry of getUserOrderBy, best first.
 */
public class RankingListInfo {
    private String name;
    private String headImg;
    /**
     * Praises received; only shown, so a JSON number is read as text too.
     */
    private String count;
    /**
     * The rank, set by the screen; not sent by the server.
     */
    private int number;

    public String getName() {
        return name;
    }

    public String getHeadImg() {
        return headImg;
    }

    public String getCount() {
        return count;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }
}
