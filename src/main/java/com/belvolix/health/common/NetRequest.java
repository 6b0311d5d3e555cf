/*
 * Wraps HT2CApi calls in static helpers that build small JSON payloads and keep shared request
 * state in public static fields. The refresh methods first empty the matching cached lists in
 * Constants and then issue the query. The bGet*Suc flags are cleared before each query and by
 * resetReqState, and nothing in this class sets them true. The request-id counters are incremented
 * before each use, and devCtrl and getAccountInfo return the id they sent.
 */
package com.belvolix.health.common;

import android.util.Log;

import com.belvolix.ht2clib.HT2CApi;

import org.json.JSONException;
import org.json.JSONObject;

public class NetRequest {
    private static String TAG = "NetRequest";
    /**
     * Each counter starts at 1 and is incremented before it is sent, so the first id a method
     * sends is 2.
     */
    public static int reqID_Other = 1;
    public static int reqID_GetAccountInfo = 1;
    public static int reqID_GetSubDev = 1;
    public static int reqID_SurveyMemberBindSubDev = 1;

    public static boolean bGetDevSuc = false;               //获取设备列表成功
    public static boolean bGetSurveyMemberSuc = false;      //获取测量人列表成功
    public static boolean bGetUserSetSuc = false;           //获取用户设置成功

    /**
     * Set true when a member query is issued, and this class never clears it. While it stays true,
     * a non-forced refresh only sets bWaitReqSurveyMember.
     */
    public static boolean bReqSurveyMember = false;         //请求获取测量人列表
    public static boolean bWaitReqSurveyMember = false;     //等待再次请求测量人列表


    /**
     * 初始化获取情况
     */
    public static void resetReqState(){
        bGetDevSuc = false;
        bGetSurveyMemberSuc = false;
        bGetUserSetSuc = false;
    }

    /**
     * 获取设备列表
     */
    public static void getDevices(int from){
        // from is only logged; the three numeric arguments to getDevices are fixed.
        Log.d(TAG, "getDevices:"+from);
        bGetDevSuc = false;
        HT2CApi.getDevices(0, 0, 30);
    }

    /**
     * 获取测量人列表
     */
    public static void refreshSurveyMember(boolean force){
        // With no query in flight, one is sent. With a query in flight and force true, another is
        // sent anyway. With a query in flight and force false, nothing is sent and
        // bWaitReqSurveyMember is marked instead.
        boolean doit = false;

        if(bReqSurveyMember){           //已经在请求，则等请求完成，再刷新
            if(force){
                doit = true;
            }else{
                bWaitReqSurveyMember = true;
            }
        }else{
            doit = true;
        }
        if(doit){
            bGetSurveyMemberSuc = false;
            bReqSurveyMember = true;
            // The shared member list is emptied before the query, so it holds none of the previous
            // members when the query goes out.
            Constants.list_SurveyMember.clear();
            HT2CApi.querySurveyMember(1, 100, true, "".getBytes());
        }
    }

    public static void refreshUserSet(){
        Log.d("GetUserSet", "refreshUserSet");
        bGetUserSetSuc = false;
        // Empties every member's user-set list in Constants.list_SurveyMember, by index, before
        // the request.
        for(int i = 0; i < Constants.list_SurveyMember.size(); i ++){
            Constants.getSurveyMember(i).mUserSetList.clear();
        }
        HT2CApi.getUserSet("");
    }

    public static void refreshSubDevSyncRlt(int devdbid){
        // Only the first managed device whose devdbid matches has its sync results cleared. If
        // none matches, nothing is cleared but the request is still sent.
        for(int i = 0; i < Constants.mManageDeviceList.size(); i ++){
            if(Constants.mManageDeviceList.get(i).getDevdbid() == devdbid){
                Constants.mManageDeviceList.get(i).subDevSyncRltEntityList.clear();
                break;
            }
        }
        JSONObject msg = new JSONObject();
        try {
            msg.put("devdbid", devdbid);
            HT2CApi.getSubDevSyncRlt(msg.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    public static void refreshDevSet(int devdbid){
        JSONObject msg = new JSONObject();
        try {
            msg.put("devdbid", devdbid);
            HT2CApi.getDevSet(msg.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 清空蓝牙设备列表
     */
    public static void clearSubDev(){
        // Empties the global Bluetooth sub-device list and the per-device list of every managed
        // device.
        Constants.mBlueDevList.clear();
        for(int i = 0; i < Constants.mManageDeviceList.size(); i++){
            Constants.mManageDeviceList.get(i).mBlueDevList.clear();
        }
    }
    public static void refreshSubDev(){
        clearSubDev();
        reqID_GetSubDev++;
        try {
            JSONObject msg = new JSONObject();
            msg.put("reqid", reqID_GetSubDev);
            HT2CApi.getSubDevList(msg.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the member bindings (mUserList) of every sub-device, both in the global list and
     * under each managed device.
     */
    public static void clearSurveyMemberBindSubDev(){
        for(int i = 0; i < Constants.mBlueDevList.size(); i ++){
            Constants.mBlueDevList.get(i).mUserList.clear();
        }

        for(int i = 0; i < Constants.mManageDeviceList.size(); i ++){
            for(int j = 0; j < Constants.mManageDeviceList.get(i).mBlueDevList.size(); j ++){
                Constants.mManageDeviceList.get(i).mBlueDevList.get(j).mUserList.clear();
            }
        }
    }
    public static void refreshSurveyMemberBindSubDev(int first, int reqid){
        // A reqid of 0 starts a new query: the bindings are cleared and a new id is allocated. Any
        // other reqid is sent unchanged without clearing, so a caller passing an id from an
        // earlier call keeps the bindings already collected.
        if(reqid == 0){
            clearSurveyMemberBindSubDev();
            reqID_SurveyMemberBindSubDev++;
            reqid = reqID_SurveyMemberBindSubDev;
        }

        try {
            JSONObject msg = new JSONObject();
            msg.put("reqid", reqid);
            HT2CApi.querySurveyMemberBindSubDev(first, 100, true, msg.toString().getBytes());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void getDevState(int devdbid){
        JSONObject msg = new JSONObject();
        try {
            msg.put("devdbid", devdbid);
            HT2CApi.getDevState(msg.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void getDevInfo(int devdbid){
        JSONObject msg = new JSONObject();
        try {
            msg.put("devdbid", devdbid);
            HT2CApi.getDevInfo(msg.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static int devCtrl(int devdbid, int ctrltype, int value, int flag, int subdevid){
        JSONObject msg = new JSONObject();
        // The counter advances even if building the JSON fails, and the returned id is the new one
        // either way.
        reqID_Other++;

        try {
            msg.put("devdbid", devdbid);
            msg.put("type", ctrltype);
            msg.put("value", value);
            msg.put("subdevid", subdevid);
            msg.put("flag", flag);
            msg.put("reqid", reqID_Other);
            HT2CApi.devCtrl(msg.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return reqID_Other;
    }

    public static int getAccountInfo(int accounttype, String account){
        reqID_GetAccountInfo ++;
        try {
            JSONObject msg;
            msg = new JSONObject();
            msg.put("accounttype", accounttype);
            msg.put("account", account);
            msg.put("reqid", reqID_GetAccountInfo);
            HT2CApi.getAccountInfo(msg.toString());
        }catch (JSONException e){
            e.printStackTrace();
        }

        return reqID_GetAccountInfo;
    }

}
