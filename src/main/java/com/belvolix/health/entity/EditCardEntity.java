package com.belvolix.health.entity;

/**
 * One overview card in the card editor: the survey type it shows and its name.
 */
public class EditCardEntity {
    private int cardType;   // 测量类型
    private String name;    // 卡片名称

    public int getCardType() {
        return cardType;
    }

    public void setCardType(int cardType) {
        this.cardType = cardType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
