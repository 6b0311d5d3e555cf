package com.belvolix.health.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import com.belvolix.health.common.Constants;
import com.belvolix.health.common.NetRequest;
import com.belvolix.health.database.DataBaseUntil;
import com.belvolix.health.fragment.HomeFragment;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends MyAppCompatActivity
{    

	private static final String TAG = "MainActivity";

	private static Context context;

	private QMUITipDialog syncDialog;
	private boolean bInitCloud = false;

	public static HomeFragment homeFragment;

	private static String overviewEvnet = "";

	/**
	 *  bWaitToDetail:是否等待跳转到记录详情页面
	 *  sysNoticeOpen_SurveyType:当前推送通知中包含的报告类型
	 *  sysNoticeOpen_SurveyRecordDBID:当前推送通知中包含的报告DBID
	 *  sysNoticeOpen_SurveyMemberID :当前推送通知中包含的报告MEMBERID
	 */


	private int sysNoticeOpen_SurveyType = 0;  //当前推送通知中包含的报告类型
	private int sysNoticeOpen_SurveyRecordDBID = 0;//当前推送通知中包含的报告DBID
	private int sysNoticeOpen_SurveyMemberID = 0;//当前推送通知中包含的报告MEMBERID
	private boolean bWaitToDetail = false; //是否等待跳转到记录详情页面

	private boolean resetLoginCheck = false;
	private int resetLoginTimer = 0;

    /***
	 * 用户信息同步完成，可以跳转到Home界面啦
	 */
	private Handler mHandlerSendBroad_LoginSuc = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);

			/**
			 * 3个同步标志全部收到了，才可以跳转
			 */
			if (((NetRequest.bGetDevSuc == true)&&(NetRequest.bGetSurveyMemberSuc==true))&&(NetRequest.bGetUserSetSuc==true))
			{

				// All three flags arrived, so the reset-login check is switched off.
				resetLoginTimer = 0;
				resetLoginCheck = false;
				syncDialog.dismiss();

				Log.d("AutoLogin","QUITLOGINACTIVITY_ACTION,2");

			Log.d("从通知栏打开一条推送通知","AutoLogin,sysNoticeOpen_SurveyType="+sysNoticeOpen_SurveyType);
			Log.d("从通知栏打开一条推送通知","AutoLogin,sysNoticeOpen_SurveyRecordDBID="+sysNoticeOpen_SurveyRecordDBID);
			Log.d("从通知栏打开一条推送通知","AutoLogin,sysNoticeOpen_SurveyMemberID="+sysNoticeOpen_SurveyMemberID);
			// The jump to a record happens only when the notice supplied a nonzero type, record
			// DBID and member ID.
			if(sysNoticeOpen_SurveyType!=0 && sysNoticeOpen_SurveyRecordDBID!=0 &&  sysNoticeOpen_SurveyMemberID!=0){
				// Falls back to the first member when no member in the list has the notice's
				// member ID.
				Constants.surveyMemberSelected = 0;
				for (int i = 0; i < Constants.list_SurveyMember.size(); i++) {
					if (Constants.list_SurveyMember.get(i).getDbid() == sysNoticeOpen_SurveyMemberID) {
						Constants.surveyMemberSelected = i;
						break;
					}
				}

				if (homeFragment != null) {
					homeFragment.setSelectFragment(sysNoticeOpen_SurveyType);
				}

				bWaitToDetail = true;
				JSONObject jsonObject=new JSONObject();

				try {
					jsonObject.put("dbid", sysNoticeOpen_SurveyRecordDBID);
					jsonObject.put("surveytype", sysNoticeOpen_SurveyType);
					jsonObject.put("surveymemberid", sysNoticeOpen_SurveyMemberID);
					String surveyStr = jsonObject.toString();

					dataBase.queryRecord(sysNoticeOpen_SurveyRecordDBID, sysNoticeOpen_SurveyMemberID, context, 7);//检索记录

				} catch (JSONException e) {
					e.printStackTrace();
				}

				// Cleared after use so a later message with all three flags set does not open the
				// same record again.
				sysNoticeOpen_SurveyRecordDBID = 0;
				sysNoticeOpen_SurveyType= 0;
				sysNoticeOpen_SurveyMemberID = 0;
			}

				// 发送退出登录界面广播
				Intent intent = new Intent(Constants.QUITLOGINACTIVITY_ACTION);
				// Limits delivery to receivers in this app's own package.
				intent.setPackage(getPackageName());
				sendBroadcast(intent);

				// The init request is broadcast only on the first completed sync of this activity
				// instance.
				if(bInitCloud != true){
					bInitCloud = true;
				//发送初始化请求广播
					Intent iCloud = new Intent(Constants.REQ_INITALIEMAS);
					iCloud.setPackage(getPackageName());
					sendBroadcast(iCloud);
				}




					// 检查软网关工作状态
				Constants.softGateWayCheckWorkState(MainActivity.this, false);

			}
			else
			{
				//未收到全部同步信息
				if(syncDialog.isShowing() != true)
					syncDialog.show();

				// Some sync flags are still missing, so the dialog stays up and the reset-login
				// check is armed with its timer restarted.
				resetLoginCheck = true;
				resetLoginTimer = 0;
			}


		}
	};



}
