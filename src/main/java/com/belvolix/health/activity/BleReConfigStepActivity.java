/*
 * Re-runs network configuration for a device that is already managed, over BLE. It requests a bind
 * token, then advertises the device serial number. It listens for scan broadcasts until a device
 * whose name equals that serial appears, then hands off to WifiActivity. Progress is a three-value
 * state machine held in state; startAdvertising and msgBlueFind advance it, and refreshView draws
 * each state and performs its side effects. Advertising starts only after the token callback posts
 * to mHandler. Static login flags in Constants are changed on entry and set again in onDestroy.
 */
package com.belvolix.health.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.belvolix.health.R;
import com.belvolix.health.common.Constants;
import com.belvolix.health.common.DeviceModel;
import com.belvolix.health.customview.progress.HorizontalStepView;
import com.belvolix.health.customview.progress.bean.StepBean;
import com.belvolix.health.entity.ScanDev;
import com.belvolix.health.pojo.DevManage;
import com.belvolix.ht2clib.HT2CApi;
import com.belvolix.ht2clib.HT2CResponse;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BleReConfigStepActivity extends AppCompatActivity {
	private BluetoothAdapter mBluetoothAdapter;
	private BluetoothManager mBluetoothManager;
	private BluetoothLeAdvertiser mBluetoothLeAdvertiser;
	private daqiAdvertiseCallback mAdvertiseCallback;
	private AdvertiseSettings mAdvertiseSettings;
	private AdvertiseData mAdvertiseData;
	private AdvertiseData mScanResponseData;
	/**
	 * Passed to setTimeout; zero means Android keeps advertising with no time limit until
	 * stopAdvertising is called.
	 */
	private int advertiserTime = 0;
	private TextView tvStatusbar ;

	private HorizontalStepView mHorizontalStepView;

	/**
	 * Filled by the bind-token callback and forwarded to WifiActivity; stays empty if no token
	 * arrives.
	 */
	private String mSzToken = "";
	/**
	 * Set only when msgBlueFind matches the managed device; it is null until then and is passed to
	 * WifiActivity.
	 */
	private ScanDev scanDev = null;
    private RotateAnimation rotate = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

    /**
     * Moves Init, then PhoneSendBroad once advertising starts, then PhoneScanDevice when the
     * device is found; every change is followed by refreshView.
     */
    BleReConfigState state = BleReConfigState.Init;
    
    /**
     * Index into Constants.mManageDeviceList taken from the "device_data" extra; a missing extra
     * gives 0.
     */
    private int 			mDeviceIdex = 0;
    private DevManage		mDevManage;

	private ImageView mImgPhoneSendBroadDevice;
    private ImageView mImgPhoneScanDevice;
    private TextView mTvPhoneSendBroadDevice;
    private TextView mTvPhoneScanDevice;
    private RefreshBlueDevReceiver refreshBlueDevReceiver = null;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ble_re_config_step);
		tvStatusbar = findViewById(R.id.tv_statusbar);
		tvStatusbar.setBackground(getResources().getDrawable(R.drawable.background_statusbar_home));
		int statusbarHeight = QMUIStatusBarHelper.getStatusbarHeight(this);
		tvStatusbar.getLayoutParams().height=statusbarHeight;
		QMUIStatusBarHelper.translucent(this);
		
		androidx.appcompat.widget.Toolbar toolbar = findViewById(R.id.tool_bar_back_blereconfigstep);
		setSupportActionBar(toolbar);
		getSupportActionBar().setTitle(getString(R.string.ble_re_config_network));
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
        mImgPhoneSendBroadDevice = (ImageView) findViewById(R.id.iv_phone_sendbroad_device);
        mImgPhoneScanDevice = (ImageView) findViewById(R.id.iv_phone_scan_device);
        mTvPhoneSendBroadDevice = (TextView) findViewById(R.id.tv_phone_sendbroad_device);
        mTvPhoneScanDevice = (TextView) findViewById(R.id.tv_phone_scan_device);
        
		mHorizontalStepView = (HorizontalStepView) findViewById(R.id.softap_step_progress);

        ArrayList<StepBean> stepsBeanList = new ArrayList<>();
		StepBean stepBean0 = new StepBean(getString(R.string.config_hardware));
		StepBean stepBean1 = new StepBean(getString(R.string.select_wifi));
		StepBean stepBean2 = new StepBean(getString(R.string.start_config_network));

		stepsBeanList.add(stepBean0);
		stepsBeanList.add(stepBean1);
		stepsBeanList.add(stepBean2);
		mHorizontalStepView.setCurrentStep(1);
		mHorizontalStepView.setStepViewTexts(stepsBeanList);
		mHorizontalStepView.setTextSize(12);

        LinearInterpolator lin = new LinearInterpolator();
        rotate.setInterpolator(lin);
        rotate.setDuration(2000);//设置动画持续周期
        // -1 is Animation.INFINITE, so the icons keep spinning until refreshView clears their
        // animation.
        rotate.setRepeatCount(-1);//设置重复次数
        rotate.setFillAfter(true);//动画执行完后是否停留在执行完的状态
        rotate.setStartOffset(10);//执行前的等待时间

        // Must run after the views are found and rotate is configured, because the Init case
        // attaches rotate to both icons.
        refreshView();
        registerRefreshBlueDev();
        
		// initSet requests the token first, but advertising is reached only through mHandler,
		// whose message cannot run on the main looper until onCreate returns. By then initBle has
		// set mBluetoothAdapter.
		initSet();
		initBle();
		
	}

	/**
	 * Registers at most once; onDestroy unregisters the same receiver.
	 */
	public void registerRefreshBlueDev() {
		if (refreshBlueDevReceiver == null) {
			refreshBlueDevReceiver = new RefreshBlueDevReceiver();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.setPriority(1000);
			intentFilter.addAction(Constants.BROAD_BLUESCAN_FINISH);
			intentFilter.addAction(Constants.BROAD_BLUESCAN_FIND);
			registerReceiver(refreshBlueDevReceiver, intentFilter);
		}
	}

    public class RefreshBlueDevReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each scan-finished broadcast calls Constants.reqBleScan again with the same
            // arguments refreshView used when advertising began.
            if (Constants.BROAD_BLUESCAN_FINISH.equals(intent.getAction())) {
                Constants.reqBleScan(BleReConfigStepActivity.this, false);
            } else if (Constants.BROAD_BLUESCAN_FIND.equals(intent.getAction())) {
                String manufacturerId = intent.getStringExtra("data_bluescan_manufacturerId");
                String netconfigstate = intent.getStringExtra("data_bluescan_netconfigstate");
                Log.d("BleReConfig", "manufacturerId=" + manufacturerId + ",netconfigState=" + netconfigstate);
                // Only devices reporting net-config state "00" go on to matching; others are only
                // logged.
                if (netconfigstate.equals("00")) {
	                BluetoothDevice device = intent.getParcelableExtra("data_bluescan_bluetoothdevice");
	                Log.d("BleReConfig", "getName=" + device.getName());
	                
	                msgBlueFind(device, manufacturerId);
                }

            }
        }
    }
//----------------Bluettooth-----------------------------//
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			startAdvertising();
		}
	};

	private void initSet(){
		
		Intent intent = getIntent();
		if (intent != null) {
            mDeviceIdex = intent.getIntExtra("device_data", 0);
            mDevManage = Constants.mManageDeviceList.get(mDeviceIdex);
        }
		
		// Reads the "token" field from the JSON payload. On a JSONException no message is sent, so
		// advertising never starts.
		HT2CResponse.setCreateDeviceBindTokenListener(new HT2CResponse.OnCreateDeviceBindTokenListener() {
			@Override
			public void createdevicebindtoken(byte[] szjsondata) {
				String szjson = new String(szjsondata);
				Log.d("Tencent", "createdevicebindtoken" + szjson);
				try {
					JSONObject json = new JSONObject(szjson);
					mSzToken = json.getString("token");
					Message message = mHandler.obtainMessage();
					mHandler.sendMessage(message);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		// The listener is registered before this request so the response has a receiver.
		HT2CApi.createDeviceBindToken("");

		// These static flags are set back to 15 and true in onDestroy.
		Constants.loginCheckSetTag = 14;
		Constants.loginCheck = false;
	}

	private void initBle() {
		mBluetoothManager = (BluetoothManager)getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = mBluetoothManager.getAdapter();
		mAdvertiseCallback = new daqiAdvertiseCallback();
	}

	/**
	 * Called from mHandler after the token arrives, and again from onActivityResult after the user
	 * enables Bluetooth. Without mDevManage it only shows a toast.
	 */
	private void startAdvertising() {
		Log.d("BleReConfig", "startAdvertising");
		if (mDevManage == null) {
            Toast.makeText(BleReConfigStepActivity.this, getString(R.string.invalidparam), Toast.LENGTH_SHORT).show();
            return;
        }
		try {
			// Manufacturer data: device serial number followed by bytes 0x00, 0x01
			byte[] bytessn = mDevManage.getDevsn().getBytes("UTF8");
			// Example: serial "AB12" gives 4 UTF-8 bytes, index 4, and a 6-byte array ending in
			// 0x00 at index 4 and 0x01 at index 5.
			byte[] mManufacturerSpecificData = new byte[bytessn.length + 2];

			System.arraycopy(bytessn, 0, mManufacturerSpecificData, 0, bytessn.length);
	        int index = bytessn.length;
	        mManufacturerSpecificData[index] = (byte) 0;
	        mManufacturerSpecificData[(index + 1)] = (byte) 1;
			
		// If Bluetooth is off, nothing is advertised. The user is asked to enable it with request
		// code 0, and onActivityResult re-enters this method on RESULT_OK.
		if(!mBluetoothAdapter.isEnabled()) {
			Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableBtIntent, 0);
		} else {
			// Non-connectable advertising with an empty scan response, so peers can only read the
			// manufacturer record.
			mAdvertiseSettings = new AdvertiseSettings.Builder()
					.setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY)
					.setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_HIGH)
					.setTimeout(advertiserTime).setConnectable(false).build();
			// Leaving out the device name and TX power leaves the manufacturer record as the only
			// payload. A serial too long for the packet fails the start, and that failure goes
			// only to mAdvertiseCallback.
			mAdvertiseData = new AdvertiseData.Builder()
					.setIncludeDeviceName(false)
					.setIncludeTxPowerLevel(false)
					.addManufacturerData(0x4854, mManufacturerSpecificData)
					.build();
			mScanResponseData = new AdvertiseData.Builder().build();

			mBluetoothLeAdvertiser = mBluetoothAdapter.getBluetoothLeAdvertiser();
			// The adapter returns no advertiser when LE advertising is not supported. In that
			// case the user is told advertising is unsupported.
			if (mBluetoothLeAdvertiser != null) {
				mBluetoothLeAdvertiser
						.startAdvertising(mAdvertiseSettings, mAdvertiseData,
								mScanResponseData, mAdvertiseCallback);
				// The state advances as soon as the start request is issued; onStartSuccess is not
				// consulted.
				state = BleReConfigState.PhoneSendBroad;
				refreshView();
			} else {
				Toast.makeText(BleReConfigStepActivity.this, getString(R.string.cpuunsupportbleadvertising), Toast.LENGTH_SHORT).show();
			}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Its body is empty; the instance matters because stopAdvertising must receive the same
	 * callback object that started the advertisement.
	 */
	private static class daqiAdvertiseCallback extends AdvertiseCallback {

		@Override
		public void onStartSuccess(AdvertiseSettings settingsInEffect) {
		}

		@Override
		public void onStartFailure(int errorCode) {
		}
	}

	/**
	 * Does nothing if no advertiser was obtained. It runs both when the device is found and in
	 * onDestroy, so it may be called twice.
	 */
	private void stopAdvertising() {
		Log.d("BleReConfig", "stopAdvertising,1");
		if (mBluetoothLeAdvertiser != null) {
			Log.d("BleReConfig", "stopAdvertising,2");
			mBluetoothLeAdvertiser.stopAdvertising(mAdvertiseCallback);
		}
	}
	
	/**
	 * Besides updating the icons and text colours, each state carries an action. PhoneSendBroad
	 * requests a scan. PhoneScanDevice stops advertising and opens WifiActivity with request code
	 * 2021.
	 */
	private void refreshView() {
		switch(state) {
		case Init:
            mImgPhoneSendBroadDevice.setAnimation(rotate);
			mImgPhoneScanDevice.setAnimation(rotate);
			mTvPhoneSendBroadDevice.setTextColor(getResources().getColor(R.color.gray_A1A7B2));
			mTvPhoneScanDevice.setTextColor(getResources().getColor(R.color.gray_A1A7B2));
			break;
		case PhoneSendBroad:
			Constants.reqBleScan(this, false);
            mImgPhoneSendBroadDevice.setAnimation(null);
			mImgPhoneScanDevice.setAnimation(rotate);
			mImgPhoneSendBroadDevice.setImageResource(R.mipmap.task_selected);
			mImgPhoneScanDevice.setImageResource(R.mipmap.loading);
			mTvPhoneSendBroadDevice.setTextColor(getResources().getColor(R.color.black_15161A));
			mTvPhoneScanDevice.setTextColor(getResources().getColor(R.color.gray_A1A7B2));
			break;
		case PhoneScanDevice:
		{
			stopAdvertising();
			mImgPhoneSendBroadDevice.setAnimation(null);
			mImgPhoneScanDevice.setAnimation(null);
			mImgPhoneSendBroadDevice.setImageResource(R.mipmap.task_selected);
			mImgPhoneScanDevice.setImageResource(R.mipmap.task_selected);
			mTvPhoneSendBroadDevice.setTextColor(getResources().getColor(R.color.black_15161A));
			mTvPhoneScanDevice.setTextColor(getResources().getColor(R.color.black_15161A));
			Intent intent = new Intent(this, WifiActivity.class);
			// Config type 4, the bind token and the matched ScanDev tell WifiActivity which device
			// and token to configure.
			intent.putExtra("devconfigtype", 4);
			intent.putExtra("devnetconfigtoken", mSzToken);
			intent.putExtra("devnetconfig_selectdev", scanDev);
			startActivityForResult(intent, 2021);
		}
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		stopAdvertising();
		unregisterReceiver(refreshBlueDevReceiver);
		Constants.loginCheckSetTag = 15;
		Constants.loginCheck = true;
		super.onDestroy();
		
	}

	/**
	 * Matches a scanned device to the managed one by comparing its name with the stored serial. A
	 * missing or empty name becomes "---", which then has to pass both the model lookup and the
	 * serial comparison.
	 */
	private void msgBlueFind(BluetoothDevice device, String manufacturerId) {

		String szTitle = device.getName();
		if(szTitle == null || szTitle.length() == 0 || szTitle.isEmpty()) {
			szTitle = "---";
		}
		
		Log.d("BleReConfig", "szTitle=" + szTitle);
		
        DeviceModel.HtDeviceModel htDeviceModel = DeviceModel.FindHtDeviceModel(szTitle, manufacturerId);
		if (htDeviceModel != null) {
			Log.d("BleReConfig", "getName=" + device.getName() + ",getDevsn=" + mDevManage.getDevsn());
			// The state guard lets only the first matching scan result launch WifiActivity; later
			// broadcasts for the same device are ignored.
			if (szTitle.equals(mDevManage.getDevsn()) && state != BleReConfigState.PhoneScanDevice) {
				state = BleReConfigState.PhoneScanDevice;
				scanDev = new ScanDev(szTitle, device.getAddress(), device, htDeviceModel);
				refreshView();
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Request code 0 is the Bluetooth enable prompt from startAdvertising.
		if (requestCode == 0 && resultCode == RESULT_OK) {
			startAdvertising();
		}
		// Relays WifiActivity's result code to this activity's caller, using the launching intent
		// as result data. For code 2005 it copies dev_sn and dev_dbid (default 0) from the
		// returned data. It finishes in every case.
		if (requestCode == 2021) {
			Intent intent = getIntent();
			setResult(resultCode, intent);
			if (resultCode == 2005) {
				String devsn = data.getStringExtra("dev_sn");
				int dev_dbid = data.getIntExtra("dev_dbid", 0);
				intent.putExtra("dev_sn", devsn);
				intent.putExtra("dev_dbid", dev_dbid);
			}
			finish();
		}
	}
	
	/**
	 * GetState gives numeric codes 0, 1 and 2 in the order the flow passes through the states.
	 */
	public enum BleReConfigState {
		Init(0),
        PhoneSendBroad(1),
		PhoneScanDevice(2);
		
		private int nState;
		BleReConfigState(int 		value) {
			nState = value;
		}

		public int GetState() {
			return nState;
		}
	}
}
