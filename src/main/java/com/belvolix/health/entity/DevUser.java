package com.belvolix.health.entity;

/**
 * One user slot of a Bluetooth sub-device, as DeviceModel.GetDevUserList lists them: its position
 * in the list, the user ID the device reports with each reading, and the name shown.
 */
public class DevUser {
    private int userIndex;  // 列表中的序号
    private int userID;     // 设备上的用户ID
    private String userName;

    public int getUserIndex() {
        return userIndex;
    }

    public void setUserIndex(int userIndex) {
        this.userIndex = userIndex;
    }

    public int getUserID() {
        return userID;
    }

    public void setUserID(int userID) {
        this.userID = userID;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
