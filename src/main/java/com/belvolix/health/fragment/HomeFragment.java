/*
 * Hosts the home screen's pager of health measurement pages and keeps it in step with the selected
 * survey member, the device lists and incoming reports. initView first builds all eleven pages.
 * tabItemUpdate later rebuilds the page and title lists from the member's tab setting and records
 * each page's position in the FragmentIndex fields, which every update method reads to find its
 * page. Live reports arrive through parseSurveyReport and stored summaries through overviewParse,
 * and both end in the per-type update methods. A broadcast receiver registered for each view
 * refreshes the device label and the Bluetooth icon.
 */
package com.belvolix.health.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.app.hubert.guide.core.Controller;
import com.belvolix.health.R;
import com.belvolix.health.activity.BleConfigStepActivity;
import com.belvolix.health.activity.BlueDevActivity;
import com.belvolix.health.activity.DevManageActivity;
import com.belvolix.health.activity.EditCardActivity;
import com.belvolix.health.activity.MainActivity;
import com.belvolix.health.activity.PrintPreviewActivity;
import com.belvolix.health.activity.SoftApStepActivity;
import com.belvolix.health.common.Constants;
import com.belvolix.health.common.DeviceModel;
import com.belvolix.health.common.EventJsonParse;
import com.belvolix.health.common.NetRequest;
import com.belvolix.health.dialog.SelUserDialog;
import com.belvolix.health.entity.BloodFatEventEntity;
import com.belvolix.health.entity.BloodOxygenEventEntity;
import com.belvolix.health.entity.BloodPressureEventEntity;
import com.belvolix.health.entity.BloodSugarEventEntity;
import com.belvolix.health.entity.CholesterolEventEntity;
import com.belvolix.health.entity.GripEventEntity;
import com.belvolix.health.entity.OverviewEntity;
import com.belvolix.health.entity.RopeSkipEventEntity;
import com.belvolix.health.entity.SurveyMemberEntity;
import com.belvolix.health.entity.TabEntity;
import com.belvolix.health.entity.TemperatureEventEntity;
import com.belvolix.health.entity.UricAcidEventEntity;
import com.belvolix.health.entity.WeightEventEntity;
import com.belvolix.health.pojo.BlueDev;
import com.belvolix.health.pojo.DevManage;
import com.belvolix.health.pojo.UserSet;
import com.belvolix.health.utils.LogUtil;
import com.belvolix.health.utils.SPUtils;
import com.belvolix.ht2clib.HT2CApi;
import com.flyco.tablayout.SlidingTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.othershe.combinebitmap.CombineBitmap;
import com.othershe.combinebitmap.layout.DingLayoutManager;
import com.othershe.combinebitmap.listener.OnSubItemClickListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for clicks on its own header buttons; only the add-device button also gets long clicks.
 */
public class HomeFragment extends Fragment implements View.OnClickListener, View.OnLongClickListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private final static String TAG = HomeFragment.class.getSimpleName();
    private static HomeFragment fragment = null;
    /**
     * Shared by every instance because it is static, and replaced each time initView builds a
     * view. The page-selection listener writes the key select_homefragment through it, and
     * tabItemUpdate reads that key back.
     */
    private static SPUtils spUtils = null;
    private String mParam1;
    private String mParam2;
    private Context context = null;
    /**
     * Set from getContext in onCreateView and stays null until then. It is the context for the
     * receiver registration, the member dialog and the combined Bluetooth icon.
     */
    public Context mContext = null;
    Controller controllerGuid = null;
    boolean bFragmentVisible = true;
    boolean bGuidShow = false;
    private ImageView ivTabItemEdit2 = null;
    private TextView tvDeviceInfo = null;
    private ImageView ivScan = null;
    private ImageView ivBlue = null;
    private ImageView ivMedicalReport = null;
    private ImageView ivDevManage = null;
    private ImageView ivBleScan = null;
    private LinearLayout ivSelf = null;
    private SlidingTabLayout mTabLayout2 = null;
    private ViewPager mViewPager = null;
    private CircleImageView ivAvator = null;
    private TextView tvNickName = null;
    /**
     * mFragments and mTitles are parallel lists: position i of one belongs with position i of the
     * other. MyPagerAdapter reads both live, and tabItemUpdate always clears and refills them
     * together.
     */
    private ArrayList<Fragment> mFragments = new ArrayList<>();
    private ArrayList<String> mTitles = new ArrayList<>();
    /**
     * Position of each page in mFragments, or -1 when the selected member's tab setting leaves
     * that page out. The starting values 0 to 10 make initView add all eleven pages. tabItemUpdate
     * resets every one to -1 and assigns positions in the order the setting lists them. The update
     * methods index mFragments with these values, so they must be rebuilt together with the list.
     */
    private int FragmentIndex_BloodPressure = 0;
    private int FragmentIndex_BloodSugar = 1;
    private int FragmentIndex_StethoScope = 2;
    private int FragmentIndex_BloodOxygen = 3;
    private int FragmentIndex_Temperature = 4;
    private int FragmentIndex_Grip = 5;
    private int FragmentIndex_Weight = 6;
    private int FragmentIndex_Cholesterol = 7;
    private int FragmentIndex_UricAcid = 8;
    private int FragmentIndex_RopeSkip = 9;
    private int FragmentIndex_BloodFat = 10;
    /**
     * Each page is created once along with the home fragment and reused on every rebuild.
     * tabItemUpdate only changes which of these instances are in mFragments and in what order.
     */
    BloodPressureFragment mBloodPressureFragment = BloodPressureFragment.newInstance();
    BloodSugarFragment mBloodSugarFragment = BloodSugarFragment.newInstance();
    StethoScopeFragment mStethoScopeFragment = StethoScopeFragment.newInstance();
    BloodOxygenFragment mBloodOxygenFragment = BloodOxygenFragment.newInstance();
    TemperatureFragment mTemperatureFragment = TemperatureFragment.newInstance();
    GripFragment mGripFragment = GripFragment.newInstance();
    WeightFragment mWeightFragment = WeightFragment.newInstance();
    CholesterolFragment mCholesterolFragment = CholesterolFragment.newInstance();
    UricAcidFragment mUricAcidFragment = UricAcidFragment.newInstance();
    RopeSkipFragment mRopeSkipFragment = RopeSkipFragment.newInstance();
    BloodFatFragment mBloodFatFragment = BloodFatFragment.newInstance();
    MyPagerAdapter mMyPagerAdapter = null;
    /**
     * Filled by tabItemUpdate with one entry per added tab, in tab order, alongside mTitles.
     */
    private ArrayList<CustomTabEntity> mTabEntities = new ArrayList<>();
    /**
     * Non-null only between registerRefreshDevManage and onDestroyView; the null check there
     * relies on this.
     */
    private RefreshDevManageReceiver refreshDevManageReceiver = null;
    /**
     * Held by the delayed refresh in onResume and by mHandlerTabItemUpdate, because both clear and
     * rebuild mFragments. Holding it keeps the two full refreshes from overlapping. Being
     * reentrant, it lets the holder reach code that locks it again.
     */
    public ReentrantLock lock = new ReentrantLock();
    /**
     * Built with the no-argument constructor, so its messages run on the looper of the thread that
     * creates the fragment. Each message asks for a full rebuild in a fixed order. Tabs come first
     * because overviewParse finds its pages through the indexes tabItemUpdate sets. Stored
     * summaries and the member header follow. An exception in one step skips the remaining steps,
     * but the finally block still releases the lock.
     */
    private Handler mHandlerTabItemUpdate = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.d(TAG, "mHandlerTabItemUpdate");
            lock.lock();
            try {
                // Type 2 marks a rebuild requested through msgPostTabItemUpdate; tabItemUpdate
                // only logs the type.
                tabItemUpdate(2);
                overviewParse();
                surveyMemberUpdate();
            } catch (Exception e) {

            } finally {
                lock.unlock();
            }
        }
    };
    /**
     * Rebuilds the device label from the last entry of Constants.mManageDeviceList. The label
     * shows online when that entry's status is 1 and offline for any other status. With an empty
     * list the label stays blank. Message contents are ignored, so every message sent here has the
     * same effect.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String strText = "";
            // Blanked first, so that an emptied device list leaves no stale name behind.
            tvDeviceInfo.setText("");
            if (Constants.mManageDeviceList.size() > 0) {
                DevManage devManage = Constants.mManageDeviceList.get(Constants.mManageDeviceList.size() - 1);
                if (devManage.getStatus() == 1) {
                    strText = getResources().getString(R.string.online);
                } else {
                    strText = getResources().getString(R.string.offline);
                }
                // For example, a device named Hub1 with status 0 shows Hub1 (offline), with the
                // status word taken from the localized strings.
                strText = devManage.getName() + " (" + strText + ")";
                tvDeviceInfo.setText(strText);
            }
        }
    };

    public HomeFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment HomeFragment.
     */
    public static HomeFragment newInstance(String param1, String param2) {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds the fragment without arguments, so onCreate leaves mParam1 and mParam2 null.
     */
    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView1");
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        Log.d(TAG, "onCreateView2");
        // initView needs the inflated view and does not use mContext. registerRefreshDevManage
        // must come after mContext is assigned, because it registers the receiver on that context.
        initView(view);
        Log.d(TAG, "onCreateView3");
        mContext = getContext();
        Log.d(TAG, "onCreateView4");
        registerRefreshDevManage();
        return view;
    }

    /**
     * A long press on the add-device button opens SoftApStepActivity, while a short press opens
     * BleConfigStepActivity. Returning true consumes the long press, so no click follows it.
     */
    @Override
    public boolean onLongClick(View view) {
        if (view.getId() == R.id.iv_add_device) {
            Intent intent = new Intent(getContext(), SoftApStepActivity.class);
            startActivity(intent);
        }
        return true;
    }

    /**
     * Dispatches on the clicked view's id. Each icon opens its own screen, except two cases: the
     * member area opens a bottom dialog, and the tab edit icon first needs a selected member.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_add_device) {
            Intent intent = new Intent(getContext(), BleConfigStepActivity.class);
            startActivity(intent);
        } else if (view.getId() == R.id.iv_add_blue) {
            Intent intent = new Intent(getContext(), BlueDevActivity.class);
            startActivity(intent);
        } else if (view.getId() == R.id.iv_devmanage) {
            Intent intent = new Intent(getContext(), DevManageActivity.class);
            startActivity(intent);
        } else if (view.getId() == R.id.iv_blescan) {
        } else if (view.getId() == R.id.iv_medicalreport) {
            Intent intent = new Intent(getContext(), PrintPreviewActivity.class);
            startActivity(intent);
        } else if (view.getId() == R.id.layout_self) {
            // The listener passed to the dialog only calls
            // MainActivity.SurveyMemberSelectedChange; this fragment changes nothing itself at
            // that point.
            SelUserDialog selUserDialog = new SelUserDialog(mContext, R.style.BottomDialogStyle, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MainActivity.SurveyMemberSelectedChange();
                }
            });
            selUserDialog.show();
        } else if (view.getId() == R.id.iv_tabitem_edit2) {
            // The saved page is reset to 0 before editing. The next tabItemUpdate then opens the
            // first tab rather than a position the edited setting may no longer have.
            spUtils.putInt("select_homefragment", 0);
            // Without a selected member, a toast asks for one to be created and the editor is not
            // opened.
            SurveyMemberEntity surveyMemberEntity = Constants.getSurveyMember(Constants.surveyMemberSelected);
            if (surveyMemberEntity == null) {
                String strText = getResources().getString(R.string.reqcreatesurveymember);
                Toast.makeText(getContext(), strText, Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent(getContext(), EditCardActivity.class);
                // Edit type 2 is the same number that tabItemUpdate passes to
                // Constants.UserSet_Find when it reads the member's tabs.
                intent.putExtra("cardlist_edittype", 2);
                startActivity(intent);
            }
        }
    }

    /**
     * Handles the result of a ZXing barcode scan. parseActivityResult returns null for results of
     * other requests, and those are ignored. Null contents mean the scan was cancelled, which only
     * shows a toast. Otherwise the scanned text is taken as a device serial.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result != null) {
            if (result.getContents() == null) {
                Toast.makeText(getContext(), getResources().getString(R.string.scancancel), Toast.LENGTH_SHORT).show();
            } else {
                String devSn = result.getContents();
                // The serial is logged and then passed to HT2CApi.applyDevBind; no outcome of the
                // bind is handled here.
                LogUtil.d(TAG, "devSN = " + devSn);
                HT2CApi.applyDevBind(devSn);
            }
        }
    }

    /**
     * Looks up the header views and points every icon at this fragment's listeners. It then builds
     * the first page list and attaches the pager adapter. At this point every FragmentIndex field
     * still has its starting value, so all eleven pages are added in the fixed order 0 to 10.
     * tabItemUpdate later replaces this list with the member's own set.
     */
    private void initView(View view) {
        Log.d(TAG, "initView1");
        tvDeviceInfo = view.findViewById(R.id.tv_device_info_home);
        ivScan = view.findViewById(R.id.iv_add_device);
        ivScan.setOnClickListener(this);
        ivScan.setOnLongClickListener(this);
        ivBlue = view.findViewById(R.id.iv_add_blue);
        ivBlue.setOnClickListener(this);
        ivDevManage = view.findViewById(R.id.iv_devmanage);
        ivDevManage.setOnClickListener(this);
        ivBleScan = view.findViewById(R.id.iv_blescan);
        ivBleScan.setOnClickListener(this);
        ivMedicalReport = view.findViewById(R.id.iv_medicalreport);
        ivMedicalReport.setOnClickListener(this);
        ivSelf = view.findViewById(R.id.layout_self);
        ivSelf.setOnClickListener(this);

        mViewPager = (ViewPager) view.findViewById(R.id.view_pager_home);
        mTabLayout2 = (SlidingTabLayout) view.findViewById(R.id.tab_home2);
        Log.d(TAG, "initView2");

        Log.d(TAG, "initView3");
        ivTabItemEdit2 = view.findViewById(R.id.iv_tabitem_edit2);
        ivTabItemEdit2.setOnClickListener(this);
        Log.d(TAG, "initView4");
        ivAvator = view.findViewById(R.id.iv_avator);
        tvNickName = view.findViewById(R.id.tv_nickname);
        // The SPUtils instance is made here rather than in a field initializer because it needs a
        // context, which getContext supplies only once the fragment is attached.
        spUtils = new SPUtils(getContext(), "config");
        // Cleared so that a rebuilt view starts from an empty page list.
        mFragments.clear();
        if (FragmentIndex_BloodPressure >= 0) {
            mTitles.add(getString(R.string.bloodpressure));
            mFragments.add(mBloodPressureFragment);
        }
        if (FragmentIndex_BloodSugar >= 0) {
            mTitles.add(getString(R.string.bloodsugar));
            mFragments.add(mBloodSugarFragment);
        }
        if (FragmentIndex_StethoScope >= 0) {
            mTitles.add(getString(R.string.stethoscope));
            mFragments.add(mStethoScopeFragment);
        }
        if (FragmentIndex_BloodOxygen >= 0) {
            mTitles.add(getString(R.string.bloodoxygen));
            mFragments.add(mBloodOxygenFragment);
        }
        if (FragmentIndex_Temperature >= 0) {
            mTitles.add(getString(R.string.temperature));
            mFragments.add(mTemperatureFragment);
        }
        if (FragmentIndex_Grip >= 0) {
            mTitles.add(getString(R.string.grip));
            mFragments.add(mGripFragment);
        }
        if (FragmentIndex_Weight >= 0) {
            mTitles.add(getString(R.string.weight));
            mFragments.add(mWeightFragment);
        }
        if (FragmentIndex_Cholesterol >= 0) {
            mTitles.add(getString(R.string.cholesterol));
            mFragments.add(mCholesterolFragment);
        }
        if (FragmentIndex_UricAcid >= 0) {
            mTitles.add(getString(R.string.uricacid));
            mFragments.add(mUricAcidFragment);
        }
        if (FragmentIndex_RopeSkip >= 0) {
            mTitles.add(getString(R.string.rope));
            mFragments.add(mRopeSkipFragment);
        }
        if (FragmentIndex_BloodFat >= 0) {
            mTitles.add(getString(R.string.bloodfat));
            mFragments.add(mBloodFatFragment);
        }

        Log.d(TAG, "initView5");
        // The adapter uses the activity's fragment manager and reads mFragments and mTitles on
        // every call. The lists can therefore be rebuilt and the adapter notified without making a
        // new adapter.
        mMyPagerAdapter = new MyPagerAdapter(getActivity().getSupportFragmentManager());

        mViewPager.setAdapter(mMyPagerAdapter);
        // ViewPager keeps up to five pages on each side of the current one alive instead of the
        // default of one.
        mViewPager.setOffscreenPageLimit(5);
        Log.d(TAG, "initView6");
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                Log.d(TAG, "viewpager:onPageScrolled:" + position);
            }

            @Override
            public void onPageSelected(int position) {
                Log.d(TAG, "viewpager:onPageSelected:" + position);
                // Each selected position is saved so that tabItemUpdate can restore it after a
                // rebuild. The saved value is a position, not a survey type, so a rebuild with a
                // reordered setting can open a different page at that position.
                spUtils.putInt("select_homefragment", position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                Log.d(TAG, "viewpager:onPageScrollStateChanged:" + state);
            }
        });
        Log.d(TAG, "initView7");
        Log.d(TAG, "initView8");
    }

    /**
     * Handles one report given as a JSON string, and posts all of its work to the activity's UI
     * thread. A report is used only when it has the keys dbid, surveymsg, surveytime and
     * surveymemberid and belongs to the selected member. The type inside surveymsg picks the page,
     * and the message's end flag decides whether the pager moves to that page. Parse errors are
     * printed and the report is dropped.
     */
    public void parseSurveyReport(final String result) {
        Log.d(TAG, "parseSurveyReport1:" + result);
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = null;

                    // An invalid string throws JSONException here; it is caught at the end, so no
                    // page is updated.
                    jsonObject = new JSONObject(result);
                    // A report lacking any one of these four keys is ignored without further
                    // logging.
                    if (jsonObject.has("dbid") && jsonObject.has("surveymsg") && jsonObject.has("surveytime") && jsonObject.has("surveymemberid")) {
                        Log.d(TAG, "parseSurveyReport2:");
                        JSONObject objSurveyMsg = jsonObject.getJSONObject("surveymsg");
                        String surveyTime = jsonObject.getString("surveytime");
                        int surveyMemberID = 0;
                        Log.d(TAG, "parseSurveyReport3:");
                        int dbid = 0;
                        if (jsonObject.has("dbid")) {
                            dbid = jsonObject.getInt("dbid");
                        }
                        // savetype, devdbid, devmodel, guid, subdevid and subdevuserid are
                        // optional and stay 0 when absent. A page therefore receives 0 both for an
                        // absent id and for a real 0.
                        int savetype = 0;
                        if (jsonObject.has("savetype")) {
                            savetype = jsonObject.getInt("savetype");
                        }
                        int devdbid = 0;
                        if (jsonObject.has("devdbid")) {
                            devdbid = jsonObject.getInt("devdbid");
                        }
                        int devmodel = 0;
                        if (jsonObject.has("devmodel")) {
                            devmodel = jsonObject.getInt("devmodel");
                        }
                        int guid = 0;
                        if (jsonObject.has("guid")) {
                            guid = jsonObject.getInt("guid");
                        }
                        int subdevid = 0;
                        if (jsonObject.has("subdevid")) {
                            subdevid = jsonObject.getInt("subdevid");
                        }
                        int subdevuserid = 0;
                        if (jsonObject.has("subdevuserid")) {
                            subdevuserid = jsonObject.getInt("subdevuserid");
                        }
                        // surveymemberid was already required above, so this branch always runs. A
                        // report is dropped when its member differs from the selected one, and
                        // also when no member is selected. For example, surveymemberid 7 while the
                        // selected member has dbid 5 returns before any page changes.
                        if (jsonObject.has("surveymemberid")) {
                            surveyMemberID = jsonObject.getInt("surveymemberid");
                            SurveyMemberEntity surveyMemberEntity = Constants.getSelectedSurveyMember();
                            if (surveyMemberEntity != null) {
                                Log.d(TAG, "parseSurveyReport4:" + surveyMemberID + "," + surveyMemberEntity.getDbid());
                                // only reports of the selected member are shown
                                if (surveyMemberID != surveyMemberEntity.getDbid()) {
                                    return;
                                }
                            } else {
                                return;
                            }
                        }
                        Log.d(TAG, "parseSurveyReport5:");
                        if (objSurveyMsg != null) {
                            // getInt throws when type is missing or not a number; the catch then
                            // drops the whole report.
                            int type = objSurveyMsg.getInt("type");
                            Log.d(TAG, "parseSurveyReport6:" + type);
                            // end is optional and counts as false when absent. Only when it is
                            // true does the matching update method bring its page to the front,
                            // and for blood sugar also open the record detail.
                            boolean bChangeSelItem = false;
                            if (objSurveyMsg.has("end")) {
                                bChangeSelItem = objSurveyMsg.getBoolean("end");
                            }
                            // The case codes use the same numbering as the switch in
                            // tabItemUpdate. A report whose type has no tab still reaches its
                            // update method, which ignores it because the page index is -1. A type
                            // with no case here, such as 4 or 8, is ignored altogether.
                            switch (type) {
                                case 1:
                                    updateFragment_BloodPressure(dbid, surveyMemberID, subdevid, subdevuserid, savetype, guid, devmodel, surveyTime, objSurveyMsg, bChangeSelItem);
                                    break;
                                case 2:
                                    // Blood sugar takes its arguments in a different order from
                                    // the other pages.
                                    updateFragment_BloodSugar(surveyTime, objSurveyMsg, dbid, savetype, devdbid, devmodel, guid, surveyMemberID, bChangeSelItem);
                                    break;
                                case 3:
                                    updateFragment_BloodOxygen(dbid, surveyMemberID, subdevid, subdevuserid, savetype, guid, devmodel, devdbid, surveyTime, objSurveyMsg, bChangeSelItem);
                                    break;
                                case 7:
                                    updateFragment_Stethoscope(dbid, surveyMemberID, subdevid, subdevuserid, savetype, guid, devmodel, surveyTime, objSurveyMsg, bChangeSelItem);
                                    break;
                                case 5:
                                    updateFragment_Temperature(dbid, surveyMemberID, subdevid, subdevuserid, savetype, guid, devmodel, devdbid, surveyTime, objSurveyMsg, bChangeSelItem);
                                    break;
                                case 9:
                                    updateFragment_Weight(dbid, surveyMemberID, subdevid, subdevuserid, savetype, guid, devmodel, surveyTime, objSurveyMsg, bChangeSelItem);
                                    break;
                                case 6:
                                    updateFragment_Grip(dbid, surveyMemberID, subdevid, subdevuserid, savetype, guid, devmodel, surveyTime, objSurveyMsg, bChangeSelItem);
                                    break;
                                case 10:
                                    updateFragment_Cholesterol(dbid, surveyMemberID, subdevid, subdevuserid, savetype, guid, devmodel, surveyTime, objSurveyMsg, bChangeSelItem);
                                    break;
                                case 11:
                                    updateFragment_UricAcid(dbid, surveyMemberID, subdevid, subdevuserid, savetype, guid, devmodel, surveyTime, objSurveyMsg, bChangeSelItem);
                                    break;
                                case 12:
                                    updateFragment_RopeSkip(dbid, surveyMemberID, subdevid, subdevuserid, savetype, guid, devmodel, surveyTime, objSurveyMsg, bChangeSelItem);
                                    break;
                                case 13:
                                    updateFragment_BloodFat(dbid, surveyMemberID, subdevid, subdevuserid, savetype, guid, devmodel, surveyTime, objSurveyMsg, bChangeSelItem);
                                    break;
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Shows the last managed device at once. After 100 ms, on a handler of the current thread, it
     * rebuilds the tabs, summaries, header and both device icons. That rebuild only runs when
     * NetRequest's flags say the device list, the member list and the user settings have all been
     * fetched. Until then the pages keep what initView or an earlier rebuild put there.
     */
    @Override
    public void onResume() {
        Log.d(TAG, "onResume");
        // Cleared first, so the label is blank when there are no managed devices.
        tvDeviceInfo.setText("");
        if (Constants.mManageDeviceList.size() > 0) {
            parseDeviceStatus(Constants.mManageDeviceList.get(Constants.mManageDeviceList.size() - 1));
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                lock.lock();
                try {
                    if (NetRequest.bGetDevSuc && NetRequest.bGetSurveyMemberSuc && NetRequest.bGetUserSetSuc) {
                        // Type 1 marks the rebuild from onResume; tabItemUpdate only logs it.
                        tabItemUpdate(1);
                        overviewParse();
                        surveyMemberUpdate();
                        devManageNotifyUpdate();
                        blueDevNotifyUpdate();
                    }
                } catch (Exception e) {

                } finally {
                    lock.unlock();
                }
            }
        }, 100);
        super.onResume();
    }

    /**
     * Requests a full rebuild through mHandlerTabItemUpdate instead of doing it directly. The
     * caller's thread does not matter: the work runs on that handler's looper, under the lock.
     */
    public void msgPostTabItemUpdate() {
        Log.d(TAG, "msgPostTabItemUpdate");
        Message msg = mHandlerTabItemUpdate.obtainMessage();
        mHandlerTabItemUpdate.sendMessage(msg);
    }

    /**
     * Rebuilds the page list, titles and tab entries from the JSON of the selected member's tab
     * setting, which has the form {"setinfo":[codes]}. Every FragmentIndex field is reset to -1
     * first. Each code that maps to a known page then gets the next position. For example, codes
     * whose survey types are 2, 9 and 1 in that order give BloodSugar 0, Weight 1 and
     * BloodPressure 2, and leave every other index at -1.
     */
    private void tabItemUpdate(int type) {
        Log.d(TAG, "tabItemUpdate1:" + type);
        mTabEntities.clear();
        mFragments.clear();
        mTitles.clear();
        // The adapter is detached before the lists change, so the pager does not ask for a
        // position the emptied lists no longer hold.
        mViewPager.setAdapter(null);
        mViewPager.removeAllViews();
        FragmentIndex_BloodPressure = -1;
        FragmentIndex_BloodSugar = -1;
        FragmentIndex_StethoScope = -1;
        FragmentIndex_BloodOxygen = -1;
        FragmentIndex_Temperature = -1;
        FragmentIndex_Grip = -1;
        FragmentIndex_Weight = -1;
        FragmentIndex_Cholesterol = -1;
        FragmentIndex_UricAcid = -1;
        FragmentIndex_RopeSkip = -1;
        FragmentIndex_BloodFat = -1;
        // With no member at the selected position the method returns here. The lists stay empty,
        // every index is -1 and the pager has no adapter, so no page is shown and every update
        // method ignores its data.
        if (Constants.surveyMemberSelected >= Constants.list_SurveyMember.size()) {
            return;
        }
        SurveyMemberEntity surveyMemberEntity = Constants.getSurveyMember(Constants.surveyMemberSelected);
        UserSet userSet = null;
        // set type 2: health survey tabs of the member
        userSet = Constants.UserSet_Find(surveyMemberEntity.getDbid(), 2);
        // Without a tab setting for the member, the lists stay empty and the pager is still
        // reattached below with zero pages.
        if (userSet != null) {
            String setinfo = userSet.getSetInfo();
            Log.d(TAG, "tabItemUpdate2:" + setinfo);
            try {
                JSONObject jsonSet = new JSONObject(setinfo);
                JSONArray jsonArray = jsonSet.getJSONArray("setinfo");
                int len = jsonArray.length();
                Log.d(TAG, "tabItemUpdate3:" + len);
                int tabIndex = 0;
                for (int i = 0; i < len; i++) {
                    // Codes that FindHealthSurveyType does not know are skipped without taking a
                    // position. The switch below reads the type's own value rather than the raw
                    // code.
                    DeviceModel.HealthSurveyType healthSurveyType = DeviceModel.FindHealthSurveyType(jsonArray.getInt(i));
                    if (healthSurveyType != null) {
                        boolean bAdd = false;
                        int nType = healthSurveyType.GetHealthSurveyTypeValue();
                        switch (nType) {
                            case 1:
                                FragmentIndex_BloodPressure = tabIndex;
                                mTitles.add(getResources().getString(R.string.bloodpressure));
                                mFragments.add(mBloodPressureFragment);
                                bAdd = true;
                                break;
                            case 2:
                                FragmentIndex_BloodSugar = tabIndex;
                                mTitles.add(getResources().getString(R.string.bloodsugar));
                                mFragments.add(mBloodSugarFragment);
                                bAdd = true;
                                break;
                            case 3:
                                FragmentIndex_BloodOxygen = tabIndex;
                                mTitles.add(getResources().getString(R.string.bloodoxygen));
                                mFragments.add(mBloodOxygenFragment);
                                bAdd = true;
                                break;
                            case 7:
                                FragmentIndex_StethoScope = tabIndex;
                                mTitles.add(getResources().getString(R.string.stethoscope));
                                mFragments.add(mStethoScopeFragment);
                                bAdd = true;
                                break;
                            case 5:
                                FragmentIndex_Temperature = tabIndex;
                                mTitles.add(getResources().getString(R.string.temperature));
                                mFragments.add(mTemperatureFragment);
                                bAdd = true;
                                break;
                            case 6:
                                FragmentIndex_Grip = tabIndex;
                                mTitles.add(getResources().getString(R.string.grip));
                                mFragments.add(mGripFragment);
                                bAdd = true;
                                break;
                            case 9:
                                FragmentIndex_Weight = tabIndex;
                                mTitles.add(getResources().getString(R.string.weight));
                                mFragments.add(mWeightFragment);
                                bAdd = true;
                                break;
                            case 10:
                                FragmentIndex_Cholesterol = tabIndex;
                                mTitles.add(getResources().getString(R.string.cholesterol));
                                mFragments.add(mCholesterolFragment);
                                bAdd = true;
                                break;
                            case 11:
                                FragmentIndex_UricAcid = tabIndex;
                                mTitles.add(getResources().getString(R.string.uricacid));
                                mFragments.add(mUricAcidFragment);
                                bAdd = true;
                                break;
                            case 12:
                                FragmentIndex_RopeSkip = tabIndex;
                                mTitles.add(getResources().getString(R.string.rope));
                                mFragments.add(mRopeSkipFragment);
                                bAdd = true;
                                break;
                            case 13:
                                FragmentIndex_BloodFat = tabIndex;
                                mTitles.add(getResources().getString(R.string.bloodfat));
                                mFragments.add(mBloodFatFragment);
                                bAdd = true;
                                break;
                        }
                        // tabIndex only advances when a case matched, so a type value with no case
                        // leaves no gap in the positions. A type listed twice adds its page a
                        // second time, and its index keeps the later position.
                        if (bAdd) {
                            tabIndex++;
                            mTabEntities.add(new TabEntity(getResources().getString(healthSurveyType.GetHealthSurveyTypeNameRes()), 0, 0));
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Log.d(TAG, "tabItemUpdate4:" + mTabEntities.size());

        Log.d(TAG, "viewpager:FragmentIndex_BloodPressure=" + FragmentIndex_BloodPressure);
        Log.d(TAG, "viewpager:FragmentIndex_BloodSugar=" + FragmentIndex_BloodSugar);
        Log.d(TAG, "viewpager:FragmentIndex_StethoScope=" + FragmentIndex_StethoScope);
        Log.d(TAG, "viewpager:FragmentIndex_BloodOxygen=" + FragmentIndex_BloodOxygen);
        Log.d(TAG, "viewpager:FragmentIndex_Temperature=" + FragmentIndex_Temperature);
        Log.d(TAG, "viewpager:FragmentIndex_Grip=" + FragmentIndex_Grip);
        Log.d(TAG, "viewpager:FragmentIndex_Weight=" + FragmentIndex_Weight);
        Log.d(TAG, "viewpager:FragmentIndex_Cholesterol=" + FragmentIndex_Cholesterol);
        Log.d(TAG, "viewpager:FragmentIndex_UricAcid=" + FragmentIndex_UricAcid);
        Log.d(TAG, "viewpager:FragmentIndex_RopeSkip=" + FragmentIndex_RopeSkip);
        Log.d(TAG, "viewpager:FragmentIndex_BloodFat=" + FragmentIndex_BloodFat);
        // The saved position is reused only while it lies inside the new list. For example,
        // position 6 saved with a four-page setting becomes 0.
        int index = spUtils.getInt("select_homefragment");
        if (index >= mFragments.size()) {
            index = 0;
        }
        // Notifying on both sides of setAdapter, together with getItemPosition returning
        // POSITION_NONE, makes the pager drop its old pages and ask the adapter again for every
        // position.
        mMyPagerAdapter.notifyDataSetChanged();
        mViewPager.setAdapter(mMyPagerAdapter);
        mMyPagerAdapter.notifyDataSetChanged();
        mViewPager.setCurrentItem(index, false);
        // The tab strip is bound last, after the pager has its adapter and current item. It is
        // then given the same index, so both show the same page.
        mTabLayout2.setViewPager(mViewPager);
        mTabLayout2.setCurrentTab(index);
    }

    /**
     * Sets the device label to the given device's name with online for status 1, and offline
     * otherwise. The text is chosen on the caller's thread and applied through runOnUiThread, so
     * this can be called from any thread.
     */
    public void parseDeviceStatus(final DevManage devManage) {
        Log.d(TAG, "parseDeviceStatus");
        String strStatus = "";
        if (devManage.getStatus() == 1) {
            strStatus = getResources().getString(R.string.online);
        } else {
            strStatus = getResources().getString(R.string.offline);
        }
        final String strStatus_Tmp = strStatus;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tvDeviceInfo.setText(devManage.getName() + " (" + strStatus_Tmp + ")");
            }
        });
    }

    /**
     * The result string is received but never read. mHandler rebuilds the label from
     * Constants.mManageDeviceList, so that list must already hold the new devices when this is
     * called.
     */
    public void parseDevice(String result) {
        Log.d(TAG, "parseDevice");
        Message msg = mHandler.obtainMessage();
        mHandler.sendMessage(msg);
    }

    /**
     * The update methods share one pattern. They do nothing when the page is not in the current
     * tab set, and move to the page when bChangeSelItem is true. With a message, they fill a new
     * event entity from it plus the report's ids and hand it to the page; with a null message they
     * clear the page. The cast relies on initView or tabItemUpdate having put this page at its
     * index.
     */
    private void updateFragment_BloodPressure(int dbid, int surveyMemberID, int subdevid, int subdevuserid, int savetype, int guid, int devmodel, String surveyTime,
                                              JSONObject objSurveyMsg, boolean bChangeSelItem) {
        Log.d(TAG, "updateFragment_BloodPressure");

        if (FragmentIndex_BloodPressure >= 0) {
            if (bChangeSelItem) {
                // The literal 1 goes through setShowSurveyPage, which picks the page whose
                // DeviceModel constant equals 1. Most other update methods instead set the pager
                // to their own index directly.
                setShowSurveyPage(1);
            }

            BloodPressureFragment bloodPressureFragment = (BloodPressureFragment) mFragments.get(FragmentIndex_BloodPressure);
            if (bloodPressureFragment != null) {
                if (objSurveyMsg != null) {
                    BloodPressureEventEntity bloodPressureEventEntity = new BloodPressureEventEntity();
                    // The report's ids are set after parsing, so they are what the page receives
                    // even where the parser fills the same fields.
                    EventJsonParse.EventJsonParse_BloodPressure_MsgObj(bloodPressureEventEntity, objSurveyMsg);
                    bloodPressureEventEntity.setDbid(dbid);
                    bloodPressureEventEntity.setSurveyMemberID(surveyMemberID);
                    bloodPressureEventEntity.setSubdevid(subdevid);
                    bloodPressureEventEntity.setSubdevuserid(subdevuserid);
                    bloodPressureEventEntity.setSurveytime(surveyTime);
                    bloodPressureEventEntity.setSavetype(savetype);
                    bloodPressureEventEntity.setGuid(guid);
                    bloodPressureEventEntity.setDevmodel(devmodel);
                    bloodPressureFragment.setEntity(bloodPressureEventEntity);
                } else {
                    bloodPressureFragment.clearData();
                }
            }
        }
    }

    /**
     * Follows the shared pattern, but the entity carries devdbid and no sub-device ids, and its
     * parser also receives the survey time.
     */
    private void updateFragment_BloodSugar(String surveyTime, JSONObject objSurveyMsg, int dbid, int savetype, int devdbid, int devmodel, int guid, int surveyMemberID, boolean bChangeSelItem) {
        if (objSurveyMsg != null) {
            Log.d(TAG, "updateFragment_BloodSugar:" + objSurveyMsg.toString());
        }

        if (FragmentIndex_BloodSugar >= 0) {
            if (bChangeSelItem) {
                mViewPager.setCurrentItem(FragmentIndex_BloodSugar, false);
            }
            BloodSugarFragment bloodSugarFragment = (BloodSugarFragment) mFragments.get(FragmentIndex_BloodSugar);
            if (bloodSugarFragment != null) {
                if (objSurveyMsg != null) {
                    BloodSugarEventEntity bloodSugarEventEntity = new BloodSugarEventEntity();
                    EventJsonParse.EventJsonParse_BloodSugar_MsgObj(bloodSugarEventEntity, objSurveyMsg, surveyTime);
                    bloodSugarEventEntity.setSurveytime(surveyTime);
                    bloodSugarEventEntity.setDbid(dbid);
                    bloodSugarEventEntity.setSavetype(savetype);
                    bloodSugarEventEntity.setDevdbid(devdbid);
                    bloodSugarEventEntity.setDevmodel(devmodel);
                    bloodSugarEventEntity.setGuid(guid);
                    bloodSugarEventEntity.setSurveyMemberID(surveyMemberID);
                    bloodSugarFragment.setEntity(bloodSugarEventEntity);
                    // Only blood sugar goes further than setting the page. When the report ends a
                    // measurement and the entity's hasedit flag is 0, the record detail screen
                    // opens for that entity. overviewParse always passes false, so stored
                    // summaries never open it.
                    if (bChangeSelItem && bloodSugarEventEntity.getHasedit() == 0) {
                        Constants.jumpToRecordDetail_BloodSugar(mContext, false, bloodSugarEventEntity);
                    }
                } else {
                    bloodSugarFragment.clearData();
                }
            }
        }
    }

    /**
     * Unlike blood pressure, blood oxygen also carries devdbid, and it moves the pager itself with
     * setCurrentItem.
     */
    private void updateFragment_BloodOxygen(int dbid, int surveyMemberID, int subdevid, int subdevuserid, int savetype, int guid, int devmodel, int devdbid, String surveyTime,
                                            JSONObject objSurveyMsg, boolean bChangeSelItem) {
        Log.d(TAG, "updateFragment_BloodOxygen");
        if (FragmentIndex_BloodOxygen >= 0) {
            if (bChangeSelItem) {
                mViewPager.setCurrentItem(FragmentIndex_BloodOxygen, false);
            }
            BloodOxygenFragment bloodOxygenFragment = (BloodOxygenFragment) mFragments.get(FragmentIndex_BloodOxygen);
            if (bloodOxygenFragment != null) {
                if (objSurveyMsg != null) {
                    BloodOxygenEventEntity bloodOxygenEventEntity = new BloodOxygenEventEntity();
                    EventJsonParse.EventJsonParse_BloodOxygen_MsgObj(bloodOxygenEventEntity, objSurveyMsg);
                    bloodOxygenEventEntity.setSurveytime(surveyTime);
                    bloodOxygenEventEntity.setDbid(dbid);
                    bloodOxygenEventEntity.setSurveyMemberID(surveyMemberID);
                    bloodOxygenEventEntity.setSubdevid(subdevid);
                    bloodOxygenEventEntity.setSubdevuserid(subdevuserid);
                    bloodOxygenEventEntity.setSavetype(savetype);
                    bloodOxygenEventEntity.setGuid(guid);
                    bloodOxygenEventEntity.setDevdbid(devdbid);
                    bloodOxygenEventEntity.setDevmodel(devmodel);
                    bloodOxygenFragment.setEntity(bloodOxygenEventEntity);
                } else {
                    bloodOxygenFragment.clearData();
                }
            }
        }
    }

    /**
     * Carries devdbid like blood oxygen. Like blood pressure, it moves the pager through
     * setShowSurveyPage, using the literal 5.
     */
    private void updateFragment_Temperature(int dbid, int surveyMemberID, int subdevid, int subdevuserid, int savetype, int guid, int devmodel, int devdbid, String surveyTime,
                                            JSONObject objSurveyMsg, boolean bChangeSelItem) {
        Log.d(TAG, "updateFragment_Temperature,surveytime=" + surveyTime + ",bChangeSelItem=" + bChangeSelItem + ",FragmentIndex_Temperature=" + FragmentIndex_Temperature);
        if (FragmentIndex_Temperature >= 0) {
            if (bChangeSelItem) {
                setShowSurveyPage(5);
            }

            Log.d(TAG, "TemperaturesetDataSource,updateFragment_Temperature,devModel," + devmodel);
            TemperatureFragment temperatureFragment = (TemperatureFragment) mFragments.get(FragmentIndex_Temperature);

            if (temperatureFragment != null) {
                if (objSurveyMsg != null) {
                    TemperatureEventEntity temperatureEventEntity = new TemperatureEventEntity();
                    EventJsonParse.EventJsonParse_Temperature_MsgObj(temperatureEventEntity, objSurveyMsg);
                    temperatureEventEntity.setSurveytime(surveyTime);
                    temperatureEventEntity.setDbid(dbid);
                    temperatureEventEntity.setSurveyMemberID(surveyMemberID);
                    temperatureEventEntity.setSubdevid(subdevid);
                    temperatureEventEntity.setSubdevuserid(subdevuserid);
                    temperatureEventEntity.setSavetype(savetype);
                    temperatureEventEntity.setGuid(guid);
                    temperatureEventEntity.setDevdbid(devdbid);
                    temperatureEventEntity.setDevmodel(devmodel);
                    temperatureFragment.setEntity(temperatureEventEntity);
                } else {
                    temperatureFragment.clearData();
                }
            }
        }
    }

    /**
     * Follows the shared pattern without devdbid; the parser receives only the message.
     */
    private void updateFragment_Grip(int dbid, int surveyMemberID, int subdevid, int subdevuserid, int savetype, int guid, int devmodel, String surveyTime,
                                     JSONObject objSurveyMsg, boolean bChangeSelItem) {
        Log.d(TAG, "updateFragment_Grip");
        if (FragmentIndex_Grip >= 0) {
            if (bChangeSelItem) {
                mViewPager.setCurrentItem(FragmentIndex_Grip, false);
            }
            GripFragment gripFragment = (GripFragment) mFragments.get(FragmentIndex_Grip);
            if (gripFragment != null) {
                if (objSurveyMsg != null) {
                    GripEventEntity gripEventEntity = new GripEventEntity();
                    EventJsonParse.EventJsonParse_Grip_MsgObj(gripEventEntity, objSurveyMsg);
                    gripEventEntity.setDbid(dbid);
                    gripEventEntity.setSurveyMemberID(surveyMemberID);
                    gripEventEntity.setSubdevid(subdevid);
                    gripEventEntity.setSubdevuserid(subdevuserid);
                    gripEventEntity.setSurveytime(surveyTime);
                    gripEventEntity.setSavetype(savetype);
                    gripEventEntity.setGuid(guid);
                    gripEventEntity.setDevmodel(devmodel);
                    gripFragment.setEntity(gripEventEntity);
                } else {
                    gripFragment.clearData();
                }
            }
        }
    }

    /**
     * Follows the shared pattern without devdbid, moving the pager directly to the weight page.
     */
    private void updateFragment_Weight(int dbid, int surveyMemberID, int subdevid, int subdevuserid, int savetype, int guid, int devmodel, String surveyTime,
                                       JSONObject objSurveyMsg, boolean bChangeSelItem) {
        Log.d(TAG, "updateFragment_Weight");
        if (FragmentIndex_Weight >= 0) {
            if (bChangeSelItem) {
                mViewPager.setCurrentItem(FragmentIndex_Weight, false);
            }
            WeightFragment weightFragment = (WeightFragment) mFragments.get(FragmentIndex_Weight);
            if (weightFragment != null) {
                if (objSurveyMsg != null) {
                    WeightEventEntity weightEventEntity = new WeightEventEntity();
                    EventJsonParse.EventJsonParse_Weight_MsgObj(weightEventEntity, objSurveyMsg);
                    weightEventEntity.setDbid(dbid);
                    weightEventEntity.setSurveyMemberID(surveyMemberID);
                    weightEventEntity.setSubdevid(subdevid);
                    weightEventEntity.setSubdevuserid(subdevuserid);
                    weightEventEntity.setSurveytime(surveyTime);
                    weightEventEntity.setSavetype(savetype);
                    weightEventEntity.setGuid(guid);
                    weightEventEntity.setDevmodel(devmodel);
                    weightFragment.setEntity(weightEventEntity);
                } else {
                    weightFragment.clearData();
                }
            }
        }
    }

    /**
     * No entity is built for this page. heartrate and arrhythmia are read straight from the
     * message and pushed into the fragment, and the id arguments go unused. Both values are read
     * before any setter runs, so a message missing either key changes nothing; the JSONException
     * is caught here.
     */
    private void updateFragment_Stethoscope(int dbid, int surveyMemberID, int subdevid, int subdevuserid, int savetype, int guid, int devmodel, String surveyTime,
                                            JSONObject objSurveyMsg, boolean bChangeSelItem) {
        Log.d(TAG, "updateFragment_Stethoscope");
        try {
            if (FragmentIndex_StethoScope >= 0) {
                if (bChangeSelItem) {
                    mViewPager.setCurrentItem(FragmentIndex_StethoScope, false);
                }
                StethoScopeFragment stethoScopeFragment = (StethoScopeFragment) mFragments.get(FragmentIndex_StethoScope);
                if (stethoScopeFragment != null) {
                    if (objSurveyMsg != null) {
                        int heartRate = objSurveyMsg.getInt("heartrate");
                        int arrhythmia = objSurveyMsg.getInt("arrhythmia");
                        stethoScopeFragment.setTime(surveyTime);
                        // The heart rate is shown as text and is also passed to addValue, once for
                        // each report.
                        stethoScopeFragment.setHeartRate(String.valueOf(heartRate));
                        stethoScopeFragment.addValue(heartRate);
                        // Only an arrhythmia value of exactly 1 shows the arrhythmia text; 0 or
                        // any other number shows the normal heart rate text.
                        stethoScopeFragment.setArrtythmia((arrhythmia == 1 ? getResources().getString(R.string.arrhythmia) : getResources().getString(R.string.normalheartrate)));
                    } else {
                        stethoScopeFragment.clearData();
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Follows the shared pattern. Like the uric acid and rope skip parsers, the cholesterol parser
     * also receives the survey time.
     */
    private void updateFragment_Cholesterol(int dbid, int surveyMemberID, int subdevid, int subdevuserid, int savetype, int guid, int devmodel, String surveyTime,
                                            JSONObject objSurveyMsg, boolean bChangeSelItem) {
        Log.d(TAG, "updateFragment_Cholesterol");
        if (FragmentIndex_Cholesterol >= 0) {
            if (bChangeSelItem) {
                mViewPager.setCurrentItem(FragmentIndex_Cholesterol, false);
            }
            CholesterolFragment cholesterolFragment = (CholesterolFragment) mFragments.get(FragmentIndex_Cholesterol);
            if (cholesterolFragment != null) {
                if (objSurveyMsg != null) {
                    CholesterolEventEntity cholesterolEventEntity = new CholesterolEventEntity();
                    EventJsonParse.EventJsonParse_Cholesterol_MsgObj(cholesterolEventEntity, objSurveyMsg, surveyTime);
                    cholesterolEventEntity.setDbid(dbid);
                    cholesterolEventEntity.setSurveyMemberID(surveyMemberID);
                    cholesterolEventEntity.setSubdevid(subdevid);
                    cholesterolEventEntity.setSubdevuserid(subdevuserid);
                    cholesterolEventEntity.setSurveytime(surveyTime);
                    cholesterolEventEntity.setSavetype(savetype);
                    cholesterolEventEntity.setGuid(guid);
                    cholesterolEventEntity.setDevmodel(devmodel);
                    cholesterolFragment.setEntity(cholesterolEventEntity);
                } else {
                    cholesterolFragment.clearData();
                }
            }
        }
    }

    /**
     * Follows the shared pattern; the parser receives the survey time as well as the message.
     */
    private void updateFragment_UricAcid(int dbid, int surveyMemberID, int subdevid, int subdevuserid, int savetype, int guid, int devmodel, String surveyTime,
                                         JSONObject objSurveyMsg, boolean bChangeSelItem) {
        Log.d(TAG, "updateFragment_UricAcid");
        if (FragmentIndex_UricAcid >= 0) {
            if (bChangeSelItem) {
                mViewPager.setCurrentItem(FragmentIndex_UricAcid, false);
            }
            UricAcidFragment uricAcidFragment = (UricAcidFragment) mFragments.get(FragmentIndex_UricAcid);
            if (uricAcidFragment != null) {
                if (objSurveyMsg != null) {
                    UricAcidEventEntity uricAcidEventEntity = new UricAcidEventEntity();
                    EventJsonParse.EventJsonParse_UricAcid_MsgObj(uricAcidEventEntity, objSurveyMsg, surveyTime);
                    uricAcidEventEntity.setDbid(dbid);
                    uricAcidEventEntity.setSurveyMemberID(surveyMemberID);
                    uricAcidEventEntity.setSubdevid(subdevid);
                    uricAcidEventEntity.setSubdevuserid(subdevuserid);
                    uricAcidEventEntity.setSurveytime(surveyTime);
                    uricAcidEventEntity.setSavetype(savetype);
                    uricAcidEventEntity.setGuid(guid);
                    uricAcidEventEntity.setDevmodel(devmodel);
                    uricAcidFragment.setEntity(uricAcidEventEntity);
                } else {
                    uricAcidFragment.clearData();
                }
            }
        }
    }

    /**
     * Follows the shared pattern; the parser receives the survey time as well as the message.
     */
    private void updateFragment_RopeSkip(int dbid, int surveyMemberID, int subdevid, int subdevuserid, int savetype, int guid, int devmodel, String surveyTime,
                                         JSONObject objSurveyMsg, boolean bChangeSelItem) {
        Log.d(TAG, "updateFragment_RopeSkip");
        if (FragmentIndex_RopeSkip >= 0) {
            if (bChangeSelItem) {
                mViewPager.setCurrentItem(FragmentIndex_RopeSkip, false);
            }
            RopeSkipFragment ropeSkipFragment = (RopeSkipFragment) mFragments.get(FragmentIndex_RopeSkip);
            if (ropeSkipFragment != null) {
                if (objSurveyMsg != null) {
                    RopeSkipEventEntity ropeSkipEventEntity = new RopeSkipEventEntity();
                    EventJsonParse.EventJsonParse_RopeSkip_MsgObj(ropeSkipEventEntity, objSurveyMsg, surveyTime);
                    ropeSkipEventEntity.setDbid(dbid);
                    ropeSkipEventEntity.setSurveyMemberID(surveyMemberID);
                    ropeSkipEventEntity.setSubdevid(subdevid);
                    ropeSkipEventEntity.setSubdevuserid(subdevuserid);
                    ropeSkipEventEntity.setSurveytime(surveyTime);
                    ropeSkipEventEntity.setSavetype(savetype);
                    ropeSkipEventEntity.setGuid(guid);
                    ropeSkipEventEntity.setDevmodel(devmodel);
                    ropeSkipFragment.setEntity(ropeSkipEventEntity);
                } else {
                    ropeSkipFragment.clearData();
                }
            }
        }
    }

    /**
     * Follows the shared pattern, like blood pressure, with a parser that receives only the
     * message.
     */
    private void updateFragment_BloodFat(int dbid, int surveyMemberID, int subdevid, int subdevuserid, int savetype, int guid, int devmodel, String surveyTime,
                                         JSONObject objSurveyMsg, boolean bChangeSelItem) {
        Log.d(TAG, "updateFragment_BloodFat");
        if (FragmentIndex_BloodFat >= 0) {
            if (bChangeSelItem) {
                mViewPager.setCurrentItem(FragmentIndex_BloodFat, false);
            }
            BloodFatFragment bloodFatFragment = (BloodFatFragment) mFragments.get(FragmentIndex_BloodFat);
            if (bloodFatFragment != null) {
                if (objSurveyMsg != null) {
                    BloodFatEventEntity bloodFatEventEntity = new BloodFatEventEntity();
                    EventJsonParse.EventJsonParse_BloodFat_MsgObj(bloodFatEventEntity, objSurveyMsg);
                    bloodFatEventEntity.setDbid(dbid);
                    bloodFatEventEntity.setSurveyMemberID(surveyMemberID);
                    bloodFatEventEntity.setSubdevid(subdevid);
                    bloodFatEventEntity.setSubdevuserid(subdevuserid);
                    bloodFatEventEntity.setSurveytime(surveyTime);
                    bloodFatEventEntity.setSavetype(savetype);
                    bloodFatEventEntity.setGuid(guid);
                    bloodFatEventEntity.setDevmodel(devmodel);
                    bloodFatFragment.setEntity(bloodFatEventEntity);
                } else {
                    bloodFatFragment.clearData();
                }
            }
        }
    }

    /**
     * Shows the stored latest results. Every page is cleared first, then each entry of
     * Constants.getList_OverviewEntity is parsed and sent to its page by survey type, without
     * switching pages. With a null list the pages stay cleared. An entry whose type has no tab, or
     * no branch here, changes nothing. When two entries share a type, the later one is handed to
     * the page last.
     */
    private void overviewParse() {
        Log.d(TAG, "overviewParse");
        // clear every page before filling in the overview
        updateFragment_BloodPressure(0, 0, 0, 0, 0, 0, 0, "", null, false);
        // Clearing only reaches pages whose index is not -1; pages outside the tab set are left as
        // they were.
        updateFragment_BloodSugar("", null, 0, 0, 0, 0, 0, 0, false);
        updateFragment_BloodOxygen(0, 0, 0, 0, 0, 0, 0, 0, "", null, false);
        updateFragment_Temperature(0, 0, 0, 0, 0, 0, 0, 0, "", null, false);
        updateFragment_Grip(0, 0, 0, 0, 0, 0, 0, "", null, false);
        updateFragment_Stethoscope(0, 0, 0, 0, 0, 0, 0, "", null, false);
        updateFragment_Weight(0, 0, 0, 0, 0, 0, 0, "", null, false);
        updateFragment_Cholesterol(0, 0, 0, 0, 0, 0, 0, "", null, false);
        updateFragment_UricAcid(0, 0, 0, 0, 0, 0, 0, "", null, false);
        updateFragment_RopeSkip(0, 0, 0, 0, 0, 0, 0, "", null, false);
        updateFragment_BloodFat(0, 0, 0, 0, 0, 0, 0, "", null, false);
        List<OverviewEntity> list_OverviewEntity = Constants.getList_OverviewEntity();
        if (list_OverviewEntity == null) {
            return;
        }
        for (int i = 0; i < list_OverviewEntity.size(); i++) {
            int dbid = 0;
            int savetype = 0;
            int devdbid = 0;
            int devmodel = 0;
            int guid = 0;
            int surveymemberid = 0;
            int subdevid = 0;
            int subdevuserid = 0;
            int surveytype = 0;
            String surveytime = "";
            JSONObject surveymsg = null;
            OverviewEntity overviewEntity = list_OverviewEntity.get(i);
            try {
                dbid = overviewEntity.getDbid();
                devdbid = overviewEntity.getDevdbid();
                savetype = overviewEntity.getSavetype();
                guid = overviewEntity.getGuid();
                devmodel = overviewEntity.getDevmodel();
                surveymemberid = overviewEntity.getSurveymemberid();
                subdevid = overviewEntity.getSubdevid();
                subdevuserid = overviewEntity.getSubdevuserid();
                surveytime = overviewEntity.getSurveytime();
                // A message that is not valid JSON skips only this entry. The catch sits inside
                // the loop, so later entries still load.
                surveymsg = new JSONObject(overviewEntity.getSurveyMsg());
                surveytype = overviewEntity.getSurveytype();
                Log.d("overviewParse", "dbid=" + dbid + ",surveytype=" + surveytype + ",savetype=" + savetype);
                // Matched against DeviceModel's constants, whereas parseSurveyReport switches on
                // literal codes.
                if (DeviceModel.HTC_NET_HEALTH_BLOOD_PRESSURE == surveytype) {
                    updateFragment_BloodPressure(dbid, surveymemberid, subdevid, subdevuserid, savetype, guid, devmodel, surveytime, surveymsg, false);
                } else if (DeviceModel.HTC_NET_HEALTH_BLOOD_GLUCOSE == surveytype) {
                    updateFragment_BloodSugar(surveytime, surveymsg, dbid, savetype, devdbid, devmodel, guid, surveymemberid, false);
                } else if (DeviceModel.HTC_NET_HEALTH_BLOOD_OXYGEN == surveytype) {
                    updateFragment_BloodOxygen(dbid, surveymemberid, subdevid, subdevuserid, savetype, guid, devmodel, devdbid, surveytime, surveymsg, false);
                } else if (DeviceModel.HTC_NET_HEALTH_TEMPERATURE == surveytype) {
                    updateFragment_Temperature(dbid, surveymemberid, subdevid, subdevuserid, savetype, guid, devmodel, devdbid, surveytime, surveymsg, false);
                } else if (DeviceModel.HTC_NET_HEALTH_DYNAMOMETER == surveytype) {
                    updateFragment_Grip(dbid, surveymemberid, subdevid, subdevuserid, savetype, guid, devmodel, surveytime, surveymsg, false);
                } else if (DeviceModel.HTC_NET_HEALTH_STETHOSCOPE == surveytype) {
                    updateFragment_Stethoscope(dbid, surveymemberid, subdevid, subdevuserid, savetype, guid, devmodel, surveytime, surveymsg, false);
                } else if (DeviceModel.HTC_NET_HEALTH_BODY_SCALE == surveytype) {
                    updateFragment_Weight(dbid, surveymemberid, subdevid, subdevuserid, savetype, guid, devmodel, surveytime, surveymsg, false);
                } else if (DeviceModel.HTC_NET_HEALTH_CHOLESTEROL == surveytype) {
                    updateFragment_Cholesterol(dbid, surveymemberid, subdevid, subdevuserid, savetype, guid, devmodel, surveytime, surveymsg, false);
                } else if (DeviceModel.HTC_NET_HEALTH_URIC_ACID == surveytype) {
                    updateFragment_UricAcid(dbid, surveymemberid, subdevid, subdevuserid, savetype, guid, devmodel, surveytime, surveymsg, false);
                } else if (DeviceModel.HTC_NET_HEALTH_ROPE_SKIP == surveytype) {
                    updateFragment_RopeSkip(dbid, surveymemberid, subdevid, subdevuserid, savetype, guid, devmodel, surveytime, surveymsg, false);
                } else if (DeviceModel.HTC_NET_HEALTH_BLOOD_FAT == surveytype) {
                    updateFragment_BloodFat(dbid, surveymemberid, subdevid, subdevuserid, savetype, guid, devmodel, surveytime, surveymsg, false);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows the selected member's avatar and nickname in the header. When the selected index is
     * past the end of the member list, the first member is shown instead. With an empty list the
     * header keeps its current contents. The selection itself is never changed here.
     */
    public void surveyMemberUpdate() {
        Log.d(TAG, "surveyMemberUpdate");
        SurveyMemberEntity surveyMemberEntity = null;
        if (Constants.surveyMemberSelected < Constants.list_SurveyMember.size()) {
            surveyMemberEntity = Constants.getSelectedSurveyMember();
        } else if (Constants.list_SurveyMember.size() > 0) {
            surveyMemberEntity = Constants.getSurveyMember(0);
        }
        if (surveyMemberEntity != null) {
            ivAvator.setImageBitmap(surveyMemberEntity.getBitmap());
            tvNickName.setText(surveyMemberEntity.getNickname());
        }
    }

    /**
     * Reloads only the stored summaries, on the UI thread, without rebuilding the tabs. It relies
     * on the FragmentIndex fields left by the last tabItemUpdate.
     */
    public void updateOverview() {
        Log.d(TAG, "updateOverview");
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                overviewParse();
            }
        });
    }

    /**
     * Uses the required variant of the device-manage icon when Constants.devManageNotify returns
     * true, and the plain icon otherwise. The change is applied through runOnUiThread.
     */
    public void devManageNotifyUpdate() {
        Log.d(TAG, "devManageNotifyUpdate1");
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (Constants.devManageNotify()) {
                    Log.d(TAG, "devManageNotifyUpdate2");
                    ivDevManage.setImageResource(R.mipmap.ic_devmanage_required);
                } else {
                    Log.d(TAG, "devManageNotifyUpdate3");
                    ivDevManage.setImageResource(R.mipmap.ic_devmanage);
                }
            }
        });
    }

    /**
     * Uses the required variant of the Bluetooth icon when Constants.blueDevNotify returns true,
     * and the plain icon otherwise. The change is applied through runOnUiThread.
     */
    public void blueDevNotifyUpdate() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (Constants.blueDevNotify()) {
                    ivBlue.setImageResource(R.mipmap.ic_blue_required);
                } else {
                    ivBlue.setImageResource(R.mipmap.ic_blue);
                }
            }
        });
    }

    /**
     * Selects both the pager page and the tab strip for a survey type code. Unknown codes, and
     * types whose tab is not shown, are ignored, as is a call before tabItemUpdate has bound the
     * tab strip (the login's last reply can come before the tab refresh that the member list posts).
     */
    public void setSelectFragment(int surveyType) {
        int index = -1;
        switch (surveyType) {
            case DeviceModel.HTC_NET_HEALTH_BLOOD_PRESSURE:
                index = FragmentIndex_BloodPressure;
                break;
            case DeviceModel.HTC_NET_HEALTH_BLOOD_GLUCOSE:
                index = FragmentIndex_BloodSugar;
                break;
            case DeviceModel.HTC_NET_HEALTH_BLOOD_OXYGEN:
                index = FragmentIndex_BloodOxygen;
                break;
            case DeviceModel.HTC_NET_HEALTH_STETHOSCOPE:
                index = FragmentIndex_StethoScope;
                break;
            case DeviceModel.HTC_NET_HEALTH_TEMPERATURE:
                index = FragmentIndex_Temperature;
                break;
            case DeviceModel.HTC_NET_HEALTH_DYNAMOMETER:
                index = FragmentIndex_Grip;
                break;
            case DeviceModel.HTC_NET_HEALTH_BODY_SCALE:
                index = FragmentIndex_Weight;
                break;
            case DeviceModel.HTC_NET_HEALTH_URIC_ACID:
                index = FragmentIndex_UricAcid;
                break;
            case DeviceModel.HTC_NET_HEALTH_CHOLESTEROL:
                index = FragmentIndex_Cholesterol;
                break;
            case DeviceModel.HTC_NET_HEALTH_ROPE_SKIP:
                index = FragmentIndex_RopeSkip;
                break;
            case DeviceModel.HTC_NET_HEALTH_BLOOD_FAT:
                index = FragmentIndex_BloodFat;
                break;
        }
        if (index >= 0 && mTabLayout2.getTabCount() > 0) {
            // Unlike setShowSurveyPage, which moves only the pager, this also moves the tab strip
            // to the same index.
            mViewPager.setCurrentItem(index, false);
            mTabLayout2.setCurrentTab(index);
        }
    }

    /**
     * Registers the receiver on mContext once per view. The null check prevents a second
     * registration until onDestroyView clears the field, and mContext must already be set, as
     * onCreateView ensures. The high priority only affects the order of ordered broadcasts.
     */
    public void registerRefreshDevManage() {
        if (refreshDevManageReceiver == null) {
            refreshDevManageReceiver = new RefreshDevManageReceiver();
            IntentFilter filter = new IntentFilter();
            filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
            filter.addAction(Constants.REFRESH_DEVMANAGE_ACTION);
            filter.addAction(Constants.BLEDEV_CONNECTSTATECHANGE);
            mContext.registerReceiver(refreshDevManageReceiver, filter);
        }
    }

    /**
     * Undoes the registration made in onCreateView. The field is nulled so that the next
     * onCreateView registers a new receiver.
     */
    @Override
    public void onDestroyView() {
        Log.d(TAG, "onDestroyView");
        mContext.unregisterReceiver(refreshDevManageReceiver);
        refreshDevManageReceiver = null;
        super.onDestroyView();
    }

    /**
     * bFragmentVisible follows show and hide calls made through the fragment manager; onPause and
     * onResume do not change it.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (hidden) {
            bFragmentVisible = false;
        } else {
            bFragmentVisible = true;
        }
        Log.d(TAG, "bFragmentVisible=" + bFragmentVisible);
    }

    /**
     * Moves only the pager, without animation, to the page of a DeviceModel survey type, when that
     * page is in the current tab set. A code that matches no case, or a page with index -1, leaves
     * the pager where it is.
     */
    private void setShowSurveyPage(final int surveyType) {
        switch (surveyType) {
            case DeviceModel.HTC_NET_HEALTH_BLOOD_PRESSURE:
                if (FragmentIndex_BloodPressure >= 0) {
                    mViewPager.setCurrentItem(FragmentIndex_BloodPressure, false);
                }
                break;
            case DeviceModel.HTC_NET_HEALTH_BLOOD_GLUCOSE:
                if (FragmentIndex_BloodSugar >= 0) {
                    mViewPager.setCurrentItem(FragmentIndex_BloodSugar, false);
                }
                break;
            case DeviceModel.HTC_NET_HEALTH_BLOOD_OXYGEN:
                if (FragmentIndex_BloodOxygen >= 0) {
                    mViewPager.setCurrentItem(FragmentIndex_BloodOxygen, false);
                }
                break;
            case DeviceModel.HTC_NET_HEALTH_TEMPERATURE:
                if (FragmentIndex_Temperature >= 0) {
                    mViewPager.setCurrentItem(FragmentIndex_Temperature, false);
                }
                break;
            case DeviceModel.HTC_NET_HEALTH_DYNAMOMETER:
                if (FragmentIndex_Grip >= 0) {
                    mViewPager.setCurrentItem(FragmentIndex_Grip, false);
                }
                break;
            case DeviceModel.HTC_NET_HEALTH_BODY_SCALE:
                if (FragmentIndex_Weight >= 0) {
                    mViewPager.setCurrentItem(FragmentIndex_Weight, false);
                }
                break;
            case DeviceModel.HTC_NET_HEALTH_CHOLESTEROL:
                if (FragmentIndex_Cholesterol >= 0) {
                    mViewPager.setCurrentItem(FragmentIndex_Cholesterol, false);
                }
                break;
            case DeviceModel.HTC_NET_HEALTH_URIC_ACID:
                if (FragmentIndex_UricAcid >= 0) {
                    mViewPager.setCurrentItem(FragmentIndex_UricAcid, false);
                }
                break;
            case DeviceModel.HTC_NET_HEALTH_ROPE_SKIP:
                if (FragmentIndex_RopeSkip >= 0) {
                    mViewPager.setCurrentItem(FragmentIndex_RopeSkip, false);
                }
                break;
            case DeviceModel.HTC_NET_HEALTH_BLOOD_FAT:
                if (FragmentIndex_BloodFat >= 0) {
                    mViewPager.setCurrentItem(FragmentIndex_BloodFat, false);
                }
                break;
        }
    }

    /**
     * Serves pages straight from mFragments and mTitles, so its count and titles follow those
     * lists whenever the pager asks. getItem returns the same prebuilt instances every time rather
     * than creating new ones.
     */
    private class MyPagerAdapter extends FragmentStatePagerAdapter {
        public MyPagerAdapter(@NonNull FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Returns 0 after a rebuild for a member with no tab setting, which leaves the pager
            // empty.
            Log.d(TAG, "viewpager:getCount:" + mFragments.size());
            return mFragments.size();
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            Log.d(TAG, "viewpager:getPageTitl=" + position + ",mTitles=" + mTitles.get(position));
            return mTitles.get(position);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            Log.d(TAG, "viewpager:getItem=" + position);
            return mFragments.get(position);
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            Log.d(TAG, "viewpager:getItemPosition");
            // pages are rebuilt whenever the data set changes
            return POSITION_NONE;
        }
    }

    /**
     * Handles the two actions added in registerRefreshDevManage, on the main thread. A
     * device-manage refresh goes through mHandler, which rebuilds the label. A Bluetooth
     * connection change redraws the scan icon from the connected devices in
     * Constants.mBlueDevList.
     */
    public class RefreshDevManageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (Constants.REFRESH_DEVMANAGE_ACTION.equals(intent.getAction())) {
                Message msg = mHandler.obtainMessage();
                mHandler.sendMessage(msg);
            } else if (Constants.BLEDEV_CONNECTSTATECHANGE.equals(intent.getAction())) {
                // One icon per connected device, in list order; two connected devices of the same
                // model contribute the same icon twice.
                List<Integer> list_IconResourceID = new ArrayList<>();
                for (int i = 0; i < Constants.mBlueDevList.size(); i++) {
                    BlueDev blueDev = Constants.mBlueDevList.get(i);
                    if (blueDev.isConnect()) {
                        list_IconResourceID.add(blueDev.getHealthDeviceModel().GetResourceID());
                    }
                }
                // With no connected device, the plain scan icon is restored.
                if (list_IconResourceID.size() == 0) {
                    ivBleScan.setImageResource(R.mipmap.blescan);
                } else {
                    // Copied into an int array because setResourceIds takes the resource ids as an
                    // int array.
                    int[] resourceIds = new int[list_IconResourceID.size()];
                    for (int i = 0; i < list_IconResourceID.size(); i++) {
                        resourceIds[i] = list_IconResourceID.get(i);
                    }
                    // DingLayoutManager arranges the connected devices' icons into one combined
                    // image on the scan icon; tapping a part of it only logs that part's position.
                    CombineBitmap.init(mContext)
                            .setLayoutManager(new DingLayoutManager())
                            .setSize(300)//合成图的宽高，单位为px
                            .setGap(3)//合成图网格间距，单位为px
                            .setGapColor(Color.parseColor("#11c0b9"))//网格间距颜色
                            .setResourceIds(resourceIds)//资源文件id数组
                            .setImageView(ivBleScan)//显示合成图的ImageView
                            .setOnSubItemClickListener(new OnSubItemClickListener() {
                                @Override
                                public void onSubItemClick(int pos) {
                                    Log.e("SubItemIndex", "--->" + pos);
                                }
                            })
                            .build();//合成
                }
            }
        }
    }
}
