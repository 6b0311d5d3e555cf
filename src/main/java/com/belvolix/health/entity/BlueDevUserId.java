/*
 * Pairs one device sub-user id, defaulting to 0, with a public mutable list of SurveyMemberEntity
 * objects that starts empty for each instance.
 */
package com.belvolix.health.entity;

import java.util.ArrayList;

public class BlueDevUserId {//蓝牙血糖仪的用户
     private int devuserid=0;//设备的子用户Id
    public ArrayList<SurveyMemberEntity> mSurveyMemberList=new ArrayList<SurveyMemberEntity>();//数据记录与本账号的哪个人关联 id，
    public BlueDevUserId(){}

    public int getDevUserid() {
        return devuserid;
    }

     public void setDevUserid(int devuserid) {
         this.devuserid = devuserid;
     }
 }
