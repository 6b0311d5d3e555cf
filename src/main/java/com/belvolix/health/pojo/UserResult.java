/*
 * Carries the account's profile fields between screens by writing them into a Parcel and reading
 * them back through CREATOR. writeToParcel and createFromParcel must keep the same order, five
 * strings and then the betagroup int, because a Parcel is read back by position, not by name.
 * loginname and phonenum have no setters, so they are set only by Gson or by unparcelling.
 */
package com.belvolix.health.pojo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The account's own data from the account web API's getusermsg reply, read with Gson (the field
 * names are the reply's keys) and passed between the account screens in an Intent.
 */
public class UserResult implements Parcelable {
    private String loginname;   // 登录名
    private String nickname;    // 昵称
    private String phonenum;    // 手机号
    private String email;       // 邮箱
    private String avator;      // 头像地址
    private int betagroup;      // 1 已加入测试版

    public String getLoginname() {
        return loginname;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getPhonenum() {
        return phonenum;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAvator() {
        return avator;
    }

    public void setAvator(String avator) {
        this.avator = avator;
    }

    public int getBetagroup() {
        return betagroup;
    }

    public void setBetagroup(int betagroup) {
        this.betagroup = betagroup;
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Null strings survive the trip: writeString records a null marker that readString turns
        // back into null.
        dest.writeString(loginname);
        dest.writeString(nickname);
        dest.writeString(phonenum);
        dest.writeString(email);
        dest.writeString(avator);
        dest.writeInt(betagroup);
    }

    /**
     * Android looks up this static field by name to rebuild the object on the receiving side.
     */
    public static final Creator<UserResult> CREATOR = new Creator<UserResult>() {
        @Override
        public UserResult createFromParcel(Parcel source) {
            // Same order as writeToParcel.
            UserResult userResult = new UserResult();
            userResult.loginname = source.readString();
            userResult.nickname = source.readString();
            userResult.phonenum = source.readString();
            userResult.email = source.readString();
            userResult.avator = source.readString();
            userResult.betagroup = source.readInt();
            return userResult;
        }

        @Override
        public UserResult[] newArray(int size) {
            // Returns an array of nulls of the given size for the framework to fill.
            return new UserResult[size];
        }
    };
}
