package com.belvolix.health.entity;

/**
 * One AD structure of a Bluetooth LE advertising record, as Constants.parseBleADData splits it:
 * the AD type as "0xFF" and the data bytes as hex text after "0x".
 */
public class ADStructure {
    private String type;    // AD 类型，如 "0xFF"（厂商数据）
    private String data;    // 数据，如 "0x4854..."

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
