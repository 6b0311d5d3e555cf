/*
 * Routes byte-array results and notifications to application code through a static registry that
 * keeps one listener slot for each kind of message. A setter stores a listener in its slot and
 * replaces whatever was there before. The matching entry point reads that slot into a local
 * variable and does nothing when it is null. Otherwise it hands the same array reference straight
 * to the listener on the calling thread. No bytes are parsed, copied, queued or retried here, so a
 * message that arrives while its slot is empty is lost rather than held for a later registration.
 * Media uses one listener for three entry points: a format header object plus separate video and
 * audio buffers.
 */
package com.belvolix.ht2clib;

/**
 * Every field and method is static, so all code that uses the class shares one registry; creating
 * an instance gives no separate set of listeners.
 */
public class HT2CResponse {
    public static final String TAG = "HT2CResponse";
    /**
     * Each slot below starts as null and holds at most one listener. A second registration
     * overwrites the first rather than adding to it, so two screens that set the same slot cannot
     * both be notified.
     */
    private static OnEventListener mEventListener;
    private static OnSyncBlueDevListener mSyncBlueDevListener;
    private static OnGetDevSetListener mGetDevSetListener;
    private static OnModDevSetListener mModDevSetListener;
    private static OnGetDevSysResListener mGetDevSysResListener;
    private static OnDevCtrlListener mDevCtrlListener;
    private static OnGetUserSetListener mGetUserSetListener;
    private static OnModUserSetListener mModUserSetListener;
    private static OnGetShareSetListener mGetShareSetListener;
    private static OnAddShareSetListener mAddShareSetListener;
    private static OnDelShareSetListener mDelShareSetListener;
    private static OnModShareSetListener mModShareSetListener;
    private static OnGetAccountInfoListener mGetAccountInfoListener;
    private static OnJoinBetaListener mJoinBetaListener;
    private static OnExitBetaListener mExitBetaListener;
    private static OnAddAccountLogListener mAddAccountLogListener;
    private static OnCreateDeviceBindTokenListener mCreateDeviceBindTokenListener;
    private static OnMedicalReportUrlListener mMedicalReportUrlListener;
    private static OnGetSubDevListRspListener mGetSubDevListRspListener;
    private static OnAddBtDevRspListener mAddBtDevRspListener;
    private static OnDelBtDevRspListener mDelBtDevRspListener;
    private static OnAddSurveyRecordRspListener mAddSurveyRecordRspListener;
    private static OnGetSubDevSyncRltRspListener mGetSubDevSyncRltRspListener;
    private static onDevAddBleDevNotifyListener mDevAddBleDevNotifyListener;
    private static OnBtDevRequestPairRspListener mBtDevRequestPairRspListener;
    private static OnModSurveyRecordRspListener mModSurveyRecordRspListener;
    private static OnReLoginListener mReLoginListener;
    /**
     * mVideoListener and mMediaListener are independent. onVideoCallback reaches only the first,
     * while mediaHeader and the two buffer entry points reach only the second, so a player must
     * register with whichever slot its data source feeds.
     */
    private static OnVideoListener mVideoListener;
    private static OnMediaListener mMediaListener;
    /**
     * The three bind slots are kept apart even though their interfaces declare the same bindResult
     * method. This lets apply, modify and delete results go to different objects, or be told apart
     * by which object was registered where.
     */
    private static OnApplyDevBindListener mApplyDevBindListener;
    private static OnModDevBindListener mModDevBindListener;
    private static OnDelDevBindListener mDelDevBindListener;
    private static OnDevUpgradeCheckListener mDevUpgradeCheckListener;
    private static OnDevUpgradeListener mDevUpgradeListener;
    private static OnLoginListener mLoginListener;
    private static OnAppUpdateUrlCallback mAppUpdateUrlCallback;
    private static OnAccessTokenListener mAccessTokenListener;
    private static OnSurveyReportListener mSurveyReportListener;
    private static OnDeviceBindTokenRegListener mDeviceBindTokenRegListener;
    private static OnSubBtDevNotifyListener mSubBtDevNotifyListener;
    private static OnBtDevRequestPairListener mBtDevRequestPairListener;
    /**
     * Device lists and device status go to separate slots, yet both interfaces name their method
     * devices. A single class implementing both has one devices method serving both streams and
     * cannot tell from the call which one fired.
     */
    private static OnDevicesListener mDevicesListener;
    private static OnDeviceStatusListener mDeviceStatusListener;
    private static OnSurveyingListener mSurveyingListener;
    private static OnSurveyOverviewListener mSurveyOverviewListener;
    private static OnSurveyHistoryOverviewListener mSurveyHistoryOverviewListener;
    private static OnSurveyRecordDetailListener mSurveyRecordDetailListener;
    private static OnSurveyRecordDelListener mSurveyRecordDelListener;
    private static OnDevFaultReportListener mDevFaultReportListener;
    private static OnForumListener mForumListener;
    private static OnSurveyReminderListener mSurveyReminderListener;
    private static OnAddSurveyReminderListener mAddSurveyReminderListener;
    private static OnModSurveyReminderListener mModSurveyReminderListener;
    private static OnDelSurveyReminderListener mDelSurveyReminderListener;
    private static OnSurveyMemberListener mSurveyMemberListener;
    private static OnAddSurveyMemberListener mAddSurveyMemberListener;
    private static OnModSurveyMemberListener mModSurveyMemberListener;
    private static OnDelSurveyMemberListener mDelSurveyMemberListener;
    private static OnShareSurveyMemberListener mShareSurveyMemberListener;
    private static OnSurveyMemberBindSubDevListener mSurveyMemberBindSubDevListener;
    private static OnAddSurveyMemberBindSubDevListener mAddSurveyMemberBindSubDevListener;
    private static OnModSurveyMemberBindSubDevListener mModSurveyMemberBindSubDevListener;
    private static OnDelSurveyMemberBindSubDevListener mDelSurveyMemberBindSubDevListener;
    private static OnWorkOrderListener mWorkOrderListener;
    private static OnAddWorkOrderListener mAddWorkOrderListener;
    private static OnModWorkOrderListener mModWorkOrderListener;
    private static OnDelWorkOrderListener mDelWorkOrderListener;
    private static OnModDevInfoListener mModDevInfoListener;
    private static OnGetDevStateListener mGetDevStateListener;
    private static OnGetDevInfoListener mGetDevInfoListener;
    private static OnGetWifiCfgListener mGetWifiCfgListener;
    private static OnAddWifiCfgListener mAddWifiCfgListener;
    private static OnModWifiCfgListener mModWifiCfgListener;
    private static OnDelWifiCfgListener mDelWifiCfgListener;

    public static void setOnAccessTokenListener(OnAccessTokenListener callback) {
        // Stores the only receiver of onAccessTokenCallback. Passing null empties the slot, after
        // which tokens are dropped without any error.
        mAccessTokenListener = callback;
    }

    public static void setOnAppUpdateUrlCallback(OnAppUpdateUrlCallback callback) {
        // The new listener takes effect for the next onAppUpdateUrlCallback. A delivery already
        // running keeps the listener it read before the swap, because the entry point copies the
        // field into a local first.
        mAppUpdateUrlCallback = callback;
    }

    public static void setOnLoginListener(OnLoginListener callback) {
        // Replaces any earlier login listener outright. Registration has to happen before
        // onLoginCallback fires, since a result that arrives first is not kept anywhere.
        mLoginListener = callback;
    }

    /**
     * 设置回调：@callback 同步下挂的蓝牙设备.
     *
     * @param callback mSyncBlueDevListener
     */
    public static void OnSyncBlueDevListener(OnSyncBlueDevListener callback) {
        // Writes the same slot as setSyncBlueDevListener, so whichever of the two runs last
        // decides who receives onSyncBlueDevCallback data.
        mSyncBlueDevListener = callback;
    }

    /**
     * 设置回调：@callback 报告设备故障.
     *
     * @param callback mDevFaultReportListener
     */
    public static void OnDevFaultReportListener(OnDevFaultReportListener callback) {
        // Shares its slot with setDevFaultReportListener; either name can install or clear the
        // fault report receiver.
        mDevFaultReportListener = callback;
    }

    /**
     * 设置回调：@callback 获取设备的设置.
     *
     * @param callback mGetDevSetListener
     */
    public static void OnGetDevSetListener(OnGetDevSetListener callback) {
        // Twin of setGetDevSetListener. Both assign mGetDevSetListener, which only
        // onGetDevSetCallback reads.
        mGetDevSetListener = callback;
    }

    /**
     * 设置回调：@callback 修改设备的设置.
     *
     * @param callback mModDevSetListener
     */
    public static void OnModDevSetListener(OnModDevSetListener callback) {
        // Has the same effect as setModDevSetListener, so mixing the two names still leaves a
        // single receiver, namely the last one assigned.
        mModDevSetListener = callback;
    }

    /**
     * 设置回调：@callback 获取设备的系统资源.
     *
     * @param callback mGetDevSysResListener
     */
    public static void OnGetDevSysResListener(OnGetDevSysResListener callback) {
        // The system resource result is delivered only if this slot is filled when
        // onGetDevSysResCallback runs; nothing is replayed to a listener registered afterwards.
        mGetDevSysResListener = callback;
    }

    /**
     * 设置回调：@callback 设备控制命令.
     *
     * @param callback mDevCtrlListener
     */
    public static void OnDevCtrlListener(OnDevCtrlListener callback) {
        // Device control replies reach only the listener stored here at the moment
        // onDevCtrlCallback runs, and earlier replies are not saved for late registrations.
        mDevCtrlListener = callback;
    }

    /**
     * 设置回调：@callback 获取用户的全局设置.
     *
     * @param callback mGetUserSetListener
     */
    public static void OnGetUserSetListener(OnGetUserSetListener callback) {
        // The get and modify user setting results use separate slots. An object that wants both
        // must be passed here and also to OnModUserSetListener or setModUserSetListener.
        mGetUserSetListener = callback;
    }

    /**
     * 设置回调：@callback 设置用户的全局设置.
     *
     * @param callback mModUserSetListener
     */
    public static void OnModUserSetListener(OnModUserSetListener callback) {
        // Writes mModUserSetListener, the same field that setModUserSetListener assigns.
        mModUserSetListener = callback;
    }

    /**
     * 设置回调：@callback 获取用户的数据共享设置.
     *
     * @param callback mGetShareSetListener
     */
    public static void OnGetShareSetListener(OnGetShareSetListener callback) {
        // The four share-setting slots (get, add, delete, modify) follow one pattern. Each has a
        // set-prefixed twin that writes the same field, and each is read by exactly one entry
        // point.
        mGetShareSetListener = callback;
    }

    /**
     * 设置回调：@callback 添加用户的数据共享设置.
     *
     * @param callback mAddShareSetListener
     */
    public static void OnAddShareSetListener(OnAddShareSetListener callback) {
        // Only onAddShareSetCallback reads this slot; the get, delete and modify share results are
        // unaffected by what is stored here.
        mAddShareSetListener = callback;
    }

    /**
     * 设置回调：@callback 删除用户的数据共享设置.
     *
     * @param callback mDelShareSetListener
     */
    public static void OnDelShareSetListener(OnDelShareSetListener callback) {
        // Passing null here stops onDelShareSetCallback from delivering anything until a new
        // listener is set.
        mDelShareSetListener = callback;
    }

    /**
     * 设置回调：@callback 修改用户的数据共享设置.
     *
     * @param callback mModShareSetListener
     */
    public static void OnModShareSetListener(OnModShareSetListener callback) {
        mModShareSetListener = callback;
    }

    /**
     * 设置回调：@callback 获取账号信息.
     *
     * @param callback mGetAccountInfoListener
     */
    public static void OnGetAccountInfoListener(OnGetAccountInfoListener callback) {
        // Same field as setGetAccountInfoListener; the later call of the two wins.
        mGetAccountInfoListener = callback;
    }

    /**
     * 设置回调：@callback Join user beta version.
     *
     * @param callback mJoinBetaListener
     */
    public static void OnJoinBetaListener(OnJoinBetaListener callback) {
        // Joining and leaving the beta report through separate slots. Filling only this one means
        // exit results from onExitBetaCallback are dropped.
        mJoinBetaListener = callback;
    }

    /**
     * 设置回调：@callback Exit user beta version.
     *
     * @param callback mExitBetaListener
     */
    public static void OnExitBetaListener(OnExitBetaListener callback) {
        // Read only by onExitBetaCallback, so it has no influence on join results.
        mExitBetaListener = callback;
    }

    /**
     * 设置回调：@callback 添加账号日志.
     *
     * @param callback mAddAccountLogListener
     */
    public static void OnAddAccountLogListener(OnAddAccountLogListener callback) {
        // Writes the same slot as setAddAccountLogListener.
        mAddAccountLogListener = callback;
    }

    /**
     * 设置回调：@callback 创建设备绑定Token.
     *
     * @param callback mCreateDeviceBindTokenListener
     */
    public static void OnCreateDeviceBindTokenListener(OnCreateDeviceBindTokenListener callback) {
        // Creation results land here through onCreateDeviceBindTokenCallback.
        // onDeviceBindTokenRegCallback reads a different slot, set through
        // setOnDeviceBindTokenRegListener, so registering one does not cover the other.
        mCreateDeviceBindTokenListener = callback;
    }

    /**
     * 设置回调：@callback 获取医疗报告地址.
     *
     * @param callback mMedicalReportUrlListener
     */
    public static void OnMedicalReportUrlListener(OnMedicalReportUrlListener callback) {
        // Same field as setMedicalReportUrlListener; clearing through either name empties it for
        // both.
        mMedicalReportUrlListener = callback;
    }

    /**
     * 设置回调：@callback 获取子设备列表的应答.
     *
     * @param callback mGetSubDevListRspListener
     */
    public static void OnGetSubDevListRspListener(OnGetSubDevListRspListener callback) {
        // The sub-device list reply is delivered only through this slot; its twin setter is
        // setGetSubDevListRspListener.
        mGetSubDevListRspListener = callback;
    }

    /**
     * 设置回调：@callback 添加蓝牙设备的应答.
     *
     * @param callback mAddBtDevRspListener
     */
    public static void OnAddBtDevRspListener(OnAddBtDevRspListener callback) {
        // Add and delete replies for Bluetooth devices use separate slots. This one is read only
        // by onAddBtDevRspCallback.
        mAddBtDevRspListener = callback;
    }

    /**
     * 设置回调：@callback 删除蓝牙设备的应答.
     *
     * @param callback mDelBtDevRspListener
     */
    public static void OnDelBtDevRspListener(OnDelBtDevRspListener callback) {
        // Read only by onDelBtDevRspCallback; the twin setter is setDelBtDevRspListener.
        mDelBtDevRspListener = callback;
    }

    /**
     * 设置回调：@callback 添加测量数据的应答.
     *
     * @param callback mAddSurveyRecordRspListener
     */
    public static void OnAddSurveyRecordRspListener(OnAddSurveyRecordRspListener callback) {
        // Adding and modifying a survey record answer through different slots. A listener placed
        // here sees only the add replies.
        mAddSurveyRecordRspListener = callback;
    }

    /**
     * 设置回调：@callback 修改测量数据的应答.
     *
     * @param callback mModSurveyRecordRspListener
     */
    public static void OnModSurveyRecordRspListener(OnModSurveyRecordRspListener callback) {
        // Same field as setModSurveyRecordRspListener, read by onModSurveyRecordRspCallback.
        mModSurveyRecordRspListener = callback;
    }

    /**
     * 设置回调：@callback 子设备同步结果的应答.
     *
     * @param callback mGetSubDevSyncRltRspListener
     */
    public static void OnGetSubDevSyncRltRspListener(OnGetSubDevSyncRltRspListener callback) {
        // The sync result reply has its own slot, separate from onSyncBlueDevCallback data, which
        // goes to mSyncBlueDevListener.
        mGetSubDevSyncRltRspListener = callback;
    }

    /**
     * 设置回调：@callback 设备添加蓝牙设备的通知.
     *
     * @param callback mDevAddBleDevNotifyListener
     */
    public static void onDevAddBleDevNotifyListener(onDevAddBleDevNotifyListener callback) {
        // Writes the same slot as setDevAddBleDevNotifyListener, which only
        // onDevAddBleDevNotifyCallback reads.
        mDevAddBleDevNotifyListener = callback;
    }

    /**
     * 设置回调：@callback 蓝牙设备的配对请求应答.
     *
     * @param callback mBtDevRequestPairRspListener
     */
    public static void OnBtDevRequestPairRspListener(OnBtDevRequestPairRspListener callback) {
        // Pairing replies use this slot. Pairing requests from onBtDevRequestPairCallback use
        // mBtDevRequestPairListener instead, which is set through setOnBtDevRequestPairListener.
        mBtDevRequestPairRspListener = callback;
    }

    public static void OnReLoginListener(OnReLoginListener callback) {
        // Same field as setReLoginListener; onReLoginCallback delivers to whichever was assigned
        // last.
        mReLoginListener = callback;
    }

    public static void OnDevUpgradeCheckListener(OnDevUpgradeCheckListener callback) {
        // One of three setters for mDevUpgradeCheckListener, alongside
        // setOnDevUpgradeCheckListener and setDevUpgradeCheckListener. The most recent call among
        // them wins.
        mDevUpgradeCheckListener = callback;
    }
    public static void OnDevUpgradeListener(OnDevUpgradeListener callback) {
        // One of three setters for mDevUpgradeListener, with setOnDevUpgradeListener and
        // setDevUpgradeListener. None of them keeps any extra state, so they are interchangeable.
        mDevUpgradeListener = callback;
    }
    public static void setOnApplyDevBindListener(OnApplyDevBindListener callback) {
        // Only apply results reach this listener. Registering the same object for modify and
        // delete as well means its bindResult is called for all three, with no argument telling
        // them apart.
        mApplyDevBindListener = callback;
    }

    public static void setOnModDevBindListener(OnModDevBindListener callback) {
        // Read solely by onModDevBindCallback.
        mModDevBindListener = callback;
    }

    public static void setOnDelDevBindListener(OnDelDevBindListener callback) {
        // Read solely by onDelDevBindCallback; null disables delete-bind delivery.
        mDelDevBindListener = callback;
    }

    public static void setOnSurveyReportListener(OnSurveyReportListener callback) {
        // The survey report listener has a single setter, unlike most slots in the first half of
        // the class.
        mSurveyReportListener = callback;
    }

    public static void setOnDeviceBindTokenRegListener(OnDeviceBindTokenRegListener callback) {
        // Token registration results come through onDeviceBindTokenRegCallback, which reads this
        // slot and no other.
        mDeviceBindTokenRegListener = callback;
    }

    public static void setOnSubBtDevNotifyListener(OnSubBtDevNotifyListener callback) {
        // Sub-device Bluetooth notifications have no buffering here. A notification sent while
        // this slot is null is lost.
        mSubBtDevNotifyListener = callback;
    }

    public static void setOnBtDevRequestPairListener(OnBtDevRequestPairListener callback) {
        // Pair requests and pair replies are split across two slots; this one takes only the
        // requests.
        mBtDevRequestPairListener = callback;
    }

    public static void setOnDevUpgradeCheckListener(OnDevUpgradeCheckListener callback) {
        // A second way to fill the upgrade check slot. It assigns the same field as
        // OnDevUpgradeCheckListener and setDevUpgradeCheckListener.
        mDevUpgradeCheckListener = callback;
    }

    public static void setOnDevUpgradeListener(OnDevUpgradeListener callback) {
        // Assigns the same field as OnDevUpgradeListener and setDevUpgradeListener.
        mDevUpgradeListener = callback;
    }

    public static void setOnDevicesListener(OnDevicesListener callback) {
        // Receives device lists from onDevicesCallback only; status updates go to the slot set by
        // setOnDeviceStatusListener.
        mDevicesListener = callback;
    }

    public static void setOnDeviceStatusListener(OnDeviceStatusListener callback) {
        // Status updates arrive through the same devices method name as device lists, but from a
        // different slot and entry point.
        mDeviceStatusListener = callback;
    }

    public static void setSyncBlueDevListener(OnSyncBlueDevListener callback) {
        // Set-prefixed twin of OnSyncBlueDevListener; both write mSyncBlueDevListener.
        mSyncBlueDevListener = callback;
    }

    public static void setDevFaultReportListener(OnDevFaultReportListener callback) {
        // Same slot as OnDevFaultReportListener.
        mDevFaultReportListener = callback;
    }

    public static void setGetDevSetListener(OnGetDevSetListener callback) {
        // Assigning null here clears the slot for both naming styles, because OnGetDevSetListener
        // writes the same field.
        mGetDevSetListener = callback;
    }

    public static void setModDevSetListener(OnModDevSetListener callback) {
        mModDevSetListener = callback;
    }

    public static void setGetDevSysResListener(OnGetDevSysResListener callback) {
        mGetDevSysResListener = callback;
    }

    public static void setDevCtrlListener(OnDevCtrlListener callback) {
        // Twin of OnDevCtrlListener; both write mDevCtrlListener.
        mDevCtrlListener = callback;
    }

    public static void setGetUserSetListener(OnGetUserSetListener callback) {
        mGetUserSetListener = callback;
    }

    public static void setModUserSetListener(OnModUserSetListener callback) {
        mModUserSetListener = callback;
    }

    public static void setGetShareSetListener(OnGetShareSetListener callback) {
        mGetShareSetListener = callback;
    }

    public static void setAddShareSetListener(OnAddShareSetListener callback) {
        mAddShareSetListener = callback;
    }

    public static void setDelShareSetListener(OnDelShareSetListener callback) {
        mDelShareSetListener = callback;
    }

    public static void setModShareSetListener(OnModShareSetListener callback) {
        mModShareSetListener = callback;
    }

    public static void setGetAccountInfoListener(OnGetAccountInfoListener callback) {
        // Same field as OnGetAccountInfoListener.
        mGetAccountInfoListener = callback;
    }

    public static void setJoinBetaListener(OnJoinBetaListener callback) {
        mJoinBetaListener = callback;
    }

    public static void setExitBetaListener(OnExitBetaListener callback) {
        mExitBetaListener = callback;
    }

    public static void setAddAccountLogListener(OnAddAccountLogListener callback) {
        mAddAccountLogListener = callback;
    }

    public static void setCreateDeviceBindTokenListener(OnCreateDeviceBindTokenListener callback) {
        // Twin of OnCreateDeviceBindTokenListener, not of setOnDeviceBindTokenRegListener, which
        // fills a different slot.
        mCreateDeviceBindTokenListener = callback;
    }

    public static void setMedicalReportUrlListener(OnMedicalReportUrlListener callback) {
        mMedicalReportUrlListener = callback;
    }

    public static void setGetSubDevListRspListener(OnGetSubDevListRspListener callback) {
        mGetSubDevListRspListener = callback;
    }

    public static void setAddBtDevRspListener(OnAddBtDevRspListener callback) {
        mAddBtDevRspListener = callback;
    }

    public static void setDelBtDevRspListener(OnDelBtDevRspListener callback) {
        mDelBtDevRspListener = callback;
    }

    public static void setAddSurveyRecordRspListener(OnAddSurveyRecordRspListener callback) {
        mAddSurveyRecordRspListener = callback;
    }

    public static void setModSurveyRecordRspListener(OnModSurveyRecordRspListener callback) {
        mModSurveyRecordRspListener = callback;
    }

    public static void setGetSubDevSyncRltRspListener(OnGetSubDevSyncRltRspListener callback) {
        mGetSubDevSyncRltRspListener = callback;
    }

    public static void setDevAddBleDevNotifyListener(onDevAddBleDevNotifyListener callback) {
        // Same slot as onDevAddBleDevNotifyListener.
        mDevAddBleDevNotifyListener = callback;
    }

    public static void setBtDevRequestPairRspListener(OnBtDevRequestPairRspListener callback) {
        mBtDevRequestPairRspListener = callback;
    }

    public static void setReLoginListener(OnReLoginListener callback) {
        // Twin of OnReLoginListener.
        mReLoginListener = callback;
    }

    public static void setDevUpgradeCheckListener(OnDevUpgradeCheckListener callback) {
        // Third setter for the upgrade check slot.
        mDevUpgradeCheckListener = callback;
    }

    public static void setDevUpgradeListener(OnDevUpgradeListener callback) {
        // Third setter for the upgrade slot.
        mDevUpgradeListener = callback;
    }

    /**
     * 设置回调：@callback 事件消息.
     *
     * @param callback mEventListener
     */
    public static void setOnEventListener(OnEventListener callback) {
        // Event messages have a single receiver. onEventCallback hands it the raw bytes and leaves
        // any decoding of the event kind to the listener.
        mEventListener = callback;
    }

    /**
     * 设置回调：@callback 测量结果通知.
     *
     * @param callback mSurveyingListener
     */
    public static void setOnSurveyingListener(OnSurveyingListener callback) {
        // Surveying results use this slot; overview, history, detail and delete results each have
        // slots of their own.
        mSurveyingListener = callback;
    }

    /**
     * 设置回调：@callback 论坛信息通知.
     *
     * @param callback mForumListener
     */
    public static void setOnForumListener(OnForumListener callback) {
        // Forum data is delivered only while this slot holds a listener.
        mForumListener = callback;
    }

    /**
     * 设置回调：@callback 获取测量提醒列表.
     *
     * @param callback mSurveyReminderListener
     */
    public static void setOnSurveyReminderListener(OnSurveyReminderListener callback) {
        // List, add, modify and delete reminder results each have their own slot. Their interface
        // method names all differ, so one object may implement all four interfaces and be passed
        // to all four setters.
        mSurveyReminderListener = callback;
    }

    /**
     * 设置回调：@callback 添加测量提醒.
     *
     * @param callback mAddSurveyReminderListener
     */
    public static void setOnAddSurveyReminderListener(OnAddSurveyReminderListener callback) {
        // Read only by onAddSurveyReminderCallback.
        mAddSurveyReminderListener = callback;
    }

    /**
     * 设置回调：@callback 更新测量提醒.
     *
     * @param callback mModSurveyReminderListener
     */
    public static void setOnModSurveyReminderListener(OnModSurveyReminderListener callback) {
        mModSurveyReminderListener = callback;
    }

    /**
     * 设置回调：@callback 删除测量提醒.
     *
     * @param callback mDelSurveyReminderListener
     */
    public static void setOnDelSurveyReminderListener(OnDelSurveyReminderListener callback) {
        mDelSurveyReminderListener = callback;
    }

    /**
     * 设置回调：@callback 获取测量成员列表.
     *
     * @param callback mSurveyMemberListener
     */
    public static void setOnSurveyMemberListener(OnSurveyMemberListener callback) {
        // Member list, add, modify, delete and share results use five separate slots that follow
        // the same one-listener rule as reminders.
        mSurveyMemberListener = callback;
    }

    /**
     * 设置回调：@callback 添加测量成员.
     *
     * @param callback mAddSurveyMemberListener
     */
    public static void setOnAddSurveyMemberListener(OnAddSurveyMemberListener callback) {
        mAddSurveyMemberListener = callback;
    }

    /**
     * 设置回调：@callback 更新测量成员.
     *
     * @param callback mModSurveyMemberListener
     */
    public static void setOnModSurveyMemberListener(OnModSurveyMemberListener callback) {
        mModSurveyMemberListener = callback;
    }

    /**
     * 设置回调：@callback 删除测量成员.
     *
     * @param callback mDelSurveyMemberListener
     */
    public static void setOnDelSurveyMemberListener(OnDelSurveyMemberListener callback) {
        mDelSurveyMemberListener = callback;
    }

    /**
     * 设置回调：@callback 分享测量成员.
     *
     * @param callback mShareSurveyMemberListener
     */
    public static void setOnShareSurveyMemberListener(OnShareSurveyMemberListener callback) {
        // Share results for members come through onShareSurveyMemberCallback only.
        mShareSurveyMemberListener = callback;
    }

    /**
     * 设置回调：@callback 获取成员绑定子设备列表.
     *
     * @param callback mSurveyMemberBindSubDevListener
     */
    public static void setOnSurveyMemberBindSubDevListener(OnSurveyMemberBindSubDevListener callback) {
        // Member-to-sub-device binding has its own four slots, separate from the member slots
        // above.
        mSurveyMemberBindSubDevListener = callback;
    }

    /**
     * 设置回调：@callback 添加成员绑定子设备.
     *
     * @param callback mAddSurveyMemberBindSubDevListener
     */
    public static void setOnAddSurveyMemberBindSubDevListener(OnAddSurveyMemberBindSubDevListener callback) {
        mAddSurveyMemberBindSubDevListener = callback;
    }

    /**
     * 设置回调：@callback 更新成员绑定子设备.
     *
     * @param callback mModSurveyMemberBindSubDevListener
     */
    public static void setOnModSurveyMemberBindSubDevListener(OnModSurveyMemberBindSubDevListener callback) {
        mModSurveyMemberBindSubDevListener = callback;
    }

    /**
     * 设置回调：@callback 删除成员绑定子设备.
     *
     * @param callback mDelSurveyMemberBindSubDevListener
     */
    public static void setOnDelSurveyMemberBindSubDevListener(OnDelSurveyMemberBindSubDevListener callback) {
        mDelSurveyMemberBindSubDevListener = callback;
    }

    /**
     * 设置回调：@callback 获取工单列表.
     *
     * @param callback mWorkOrderListener
     */
    public static void setOnWorkOrderListener(OnWorkOrderListener callback) {
        // Work order list, add, modify and delete each keep one listener; setting one leaves the
        // other three untouched.
        mWorkOrderListener = callback;
    }

    /**
     * 设置回调：@callback 添加工单.
     *
     * @param callback mAddWorkOrderListener
     */
    public static void setOnAddWorkOrderListener(OnAddWorkOrderListener callback) {
        mAddWorkOrderListener = callback;
    }

    /**
     * 设置回调：@callback 更新工单.
     *
     * @param callback mModWorkOrderListener
     */
    public static void setOnModWorkOrderListener(OnModWorkOrderListener callback) {
        mModWorkOrderListener = callback;
    }

    /**
     * 设置回调：@callback 删除工单.
     *
     * @param callback mDelWorkOrderListener
     */
    public static void setOnDelWorkOrderListener(OnDelWorkOrderListener callback) {
        mDelWorkOrderListener = callback;
    }

    /**
     * 设置回调：@callback 更新设备信息.
     *
     * @param callback mModDevInfoListener
     */
    public static void setOnModDevInfoListener(OnModDevInfoListener callback) {
        // Device info updates use this slot, while reading device info uses mGetDevInfoListener.
        mModDevInfoListener = callback;
    }

    /**
     * 设置回调：@callback 获取设备状态.
     *
     * @param callback mGetDevStateListener
     */
    public static void setOnGetDevStateListener(OnGetDevStateListener callback) {
        // State and info are fetched through separate slots and entry points, so each needs its
        // own registration.
        mGetDevStateListener = callback;
    }

    /**
     * 设置回调：@callback 获取设备信息.
     *
     * @param callback mGetDevInfoListener
     */
    public static void setOnGetDevInfoListener(OnGetDevInfoListener callback) {
        mGetDevInfoListener = callback;
    }

    /**
     * 设置回调：@callback 获取设备 Wi-Fi 配置.
     *
     * @param callback mGetWifiCfgListener
     */
    public static void setOnGetWifiCfgListener(OnGetWifiCfgListener callback) {
        // The four Wi-Fi configuration slots are independent; clearing one does not clear the
        // others.
        mGetWifiCfgListener = callback;
    }

    /**
     * 设置回调：@callback 添加设备 Wi-Fi 配置.
     *
     * @param callback mAddWifiCfgListener
     */
    public static void setOnAddWifiCfgListener(OnAddWifiCfgListener callback) {
        mAddWifiCfgListener = callback;
    }

    /**
     * 设置回调：@callback 更新设备 Wi-Fi 配置.
     *
     * @param callback mModWifiCfgListener
     */
    public static void setOnModWifiCfgListener(OnModWifiCfgListener callback) {
        mModWifiCfgListener = callback;
    }

    /**
     * 设置回调：@callback 删除设备 Wi-Fi 配置.
     *
     * @param callback mDelWifiCfgListener
     */
    public static void setOnDelWifiCfgListener(OnDelWifiCfgListener callback) {
        mDelWifiCfgListener = callback;
    }

    /**
     * 设置回调：@callback 获取最新测量记录.
     *
     * @param callback mSurveyOverviewListener
     */
    public static void setOnSurveyOverviewListener(OnSurveyOverviewListener callback) {
        // Latest records and history records use different slots. A listener registered only here
        // never receives onSurveyHistoryOverviewCallback data.
        mSurveyOverviewListener = callback;
    }

    /**
     * 设置回调：@callback 获取历史测量记录.
     *
     * @param callback mSurveyHistoryOverviewListener
     */
    public static void setOnSurveyHistoryOverviewListener(OnSurveyHistoryOverviewListener callback) {
        mSurveyHistoryOverviewListener = callback;
    }

    /**
     * 设置回调：@callback 获取测量记录详情.
     *
     * @param callback mSurveyRecordDetailListener
     */
    public static void setOnSurveyRecordDetailListener(OnSurveyRecordDetailListener callback) {
        // Record details are delivered only through onSurveyRecordDetailCallback.
        mSurveyRecordDetailListener = callback;
    }

    /**
     * 设置回调：@callback 删除测量记录.
     *
     * @param callback mSurveyRecordDelListener
     */
    public static void setOnSurveyRecordDelListener(OnSurveyRecordDelListener callback) {
        // Delete results are delivered only through onSurveyRecordDelCallback.
        mSurveyRecordDelListener = callback;
    }

    public static void setOnVideoListener(OnVideoListener callback) {
        // Receives only onVideoCallback data; media header and buffer calls use mMediaListener
        // instead.
        mVideoListener = callback;
    }

    public static void setOnMediaListener(OnMediaListener callback) {
        // One listener covers mediaHeader, onVideoBufferCallback and onAudioBufferCallback, so
        // replacing it switches all three at once.
        mMediaListener = callback;
    }

    public static void onAccessTokenCallback(byte[] tg) {
        // Reading the static field once into a local means the null check and the call use the
        // same reference, so clearing the slot between them cannot cause a NullPointerException on
        // this path. The listener runs synchronously on the caller's thread, and any exception it
        // throws propagates back to that caller.
        OnAccessTokenListener listener = mAccessTokenListener;
        if (listener != null) {
            listener.accessToken(tg);
        }
    }

    public static void onAppUpdateUrlCallback(byte[] tg) {
        // Nothing in this class calls these public on-prefixed methods; outside code delivers each
        // response through the entry point matching its kind.
        OnAppUpdateUrlCallback listener = mAppUpdateUrlCallback;
        if (listener != null) {
            listener.appUpdateUrl(tg);
        }
    }

    public static void onLoginCallback(byte[] tg) {
        // With no login listener set, the bytes are discarded and the method returns normally.
        OnLoginListener listener = mLoginListener;
        if (listener != null) {
            listener.login(tg);
        }
    }

    public static void onApplyDevBindCallback(byte[] tg) {
        // Apply results go only to mApplyDevBindListener. An object registered only for modify or
        // delete bindings is not called here, despite sharing the bindResult method name.
        OnApplyDevBindListener listener = mApplyDevBindListener;
        if (listener != null) {
            listener.bindResult(tg);
        }
    }

    public static void onModDevBindCallback(byte[] tg) {
        // Modify-bind bytes reach only mModDevBindListener.
        OnModDevBindListener listener = mModDevBindListener;
        if (listener != null) {
            listener.bindResult(tg);
        }
    }

    public static void onDelDevBindCallback(byte[] tg) {
        // Delete-bind bytes reach only mDelDevBindListener.
        OnDelDevBindListener listener = mDelDevBindListener;
        if (listener != null) {
            listener.bindResult(tg);
        }
    }

    public static void onSurveyReportCallback(byte[] tg) {
        // The array is passed through unchanged; this method keeps no reference to it after
        // returning.
        OnSurveyReportListener listener = mSurveyReportListener;
        if (listener != null) {
            listener.surveyReport(tg);
        }
    }

    public static void onDeviceBindTokenRegCallback(byte[] tg) {
        OnDeviceBindTokenRegListener listener = mDeviceBindTokenRegListener;
        if (listener != null) {
            listener.deviceBindTokenReg(tg);
        }
    }

    public static void onSubBtDevNotifyCallback(byte[] tg) {
        // Sub-device Bluetooth notifications are forwarded as received, with no filtering by
        // content.
        OnSubBtDevNotifyListener listener = mSubBtDevNotifyListener;
        if (listener != null) {
            listener.subbtdevnotify(tg);
        }
    }

    public static void onBtDevRequestPairCallback(byte[] tg) {
        // Pair requests go here, while pair replies go through onBtDevRequestPairRspCallback.
        OnBtDevRequestPairListener listener = mBtDevRequestPairListener;
        if (listener != null) {
            listener.btdevrequestpair(tg);
        }
    }

    public static void onDevUpgradeCheckCallback(byte[] tg) {
        // Delivers to whichever of the three upgrade check setters ran last.
        OnDevUpgradeCheckListener listener = mDevUpgradeCheckListener;
        if (listener != null) {
            listener.devupgradecheck(tg);
        }
    }
    public static void onDevUpgradeCallback(byte[] tg) {
        OnDevUpgradeListener listener = mDevUpgradeListener;
        // Delivers to whichever of the three upgrade setters ran last.
        if (listener != null) {
            listener.devupgrade(tg);
        }
    }

    public static void onDevicesCallback(byte[] data) {
        // Calls devices on the list listener; the status entry point below calls a method of the
        // same name on a different object.
        OnDevicesListener listener = mDevicesListener;
        if (listener != null) {
            listener.devices(data);
        }
    }

    public static void onDeviceStatusCallback(byte[] data) {
        // If one object was registered for both lists and status, it gets both through devices
        // with nothing marking which entry point fired.
        OnDeviceStatusListener listener = mDeviceStatusListener;
        if (listener != null) {
            listener.devices(data);
        }
    }

    public static void onEventCallback(byte[] data) {
        // Events are forwarded without inspection, so an empty array reaches the listener as is.
        OnEventListener listener = mEventListener;
        if (listener != null) {
            listener.events(data);
        }
    }

    public static void onSurveyingCallback(byte[] data) {
        // Surveying data is delivered synchronously; a slow listener delays whatever code called
        // this method.
        OnSurveyingListener listener = mSurveyingListener;
        if (listener != null) {
            listener.surveying(data);
        }
    }

    public static void onSurveyOverviewCallback(byte[] data) {
        // Latest overview data goes only to the overview slot, never to the history slot.
        OnSurveyOverviewListener listener = mSurveyOverviewListener;
        if (listener != null) {
            listener.surveyoverviews(data);
        }
    }

    public static void onSurveyHistoryOverviewCallback(byte[] data) {
        // History overview data goes only to mSurveyHistoryOverviewListener.
        OnSurveyHistoryOverviewListener listener = mSurveyHistoryOverviewListener;
        if (listener != null) {
            listener.surveyhistoryoverviews(data);
        }
    }

    public static void onSurveyRecordDetailCallback(byte[] data) {
        OnSurveyRecordDetailListener listener = mSurveyRecordDetailListener;
        if (listener != null) {
            listener.surveyrecorddetails(data);
        }
    }

    public static void onSurveyRecordDelCallback(byte[] data) {
        OnSurveyRecordDelListener listener = mSurveyRecordDelListener;
        if (listener != null) {
            listener.surveyrecorddels(data);
        }
    }

    public static void onForumCallback(byte[] data) {
        OnForumListener listener = mForumListener;
        if (listener != null) {
            listener.forums(data);
        }
    }

    public static void onSurveyReminderCallback(byte[] data) {
        // Each reminder entry point reads only its own slot; a reminder list listener never sees
        // add, modify or delete results.
        OnSurveyReminderListener listener = mSurveyReminderListener;
        if (listener != null) {
            listener.surveyreminders(data);
        }
    }

    public static void onAddSurveyReminderCallback(byte[] data) {
        OnAddSurveyReminderListener listener = mAddSurveyReminderListener;
        if (listener != null) {
            listener.addsurveyreminders(data);
        }
    }

    public static void onModSurveyReminderCallback(byte[] data) {
        OnModSurveyReminderListener listener = mModSurveyReminderListener;
        if (listener != null) {
            listener.modsurveyreminders(data);
        }
    }

    public static void onDelSurveyReminderCallback(byte[] data) {
        OnDelSurveyReminderListener listener = mDelSurveyReminderListener;
        if (listener != null) {
            listener.delsurveyreminders(data);
        }
    }

    public static void onSurveyMemberCallback(byte[] data) {
        // Member entry points follow the same read-once, null-skip pattern as every other dispatch
        // method here.
        OnSurveyMemberListener listener = mSurveyMemberListener;
        if (listener != null) {
            listener.surveymembers(data);
        }
    }

    public static void onAddSurveyMemberCallback(byte[] data) {
        OnAddSurveyMemberListener listener = mAddSurveyMemberListener;
        if (listener != null) {
            listener.addsurveymembers(data);
        }
    }

    public static void onModSurveyMemberCallback(byte[] data) {
        OnModSurveyMemberListener listener = mModSurveyMemberListener;
        if (listener != null) {
            listener.modsurveymembers(data);
        }
    }

    public static void onDelSurveyMemberCallback(byte[] data) {
        OnDelSurveyMemberListener listener = mDelSurveyMemberListener;
        if (listener != null) {
            listener.delsurveymembers(data);
        }
    }

    public static void onShareSurveyMemberCallback(byte[] data) {
        OnShareSurveyMemberListener listener = mShareSurveyMemberListener;
        if (listener != null) {
            listener.sharesurveymembers(data);
        }
    }

    /**
     * Binding list results reach only mSurveyMemberBindSubDevListener.
     */
    public static void onSurveyMemberBindSubDevCallback(byte[] data) {
        OnSurveyMemberBindSubDevListener listener = mSurveyMemberBindSubDevListener;
        if (listener != null) {
            listener.surveymemberbindsubdevs(data);
        }
    }

    public static void onAddSurveyMemberBindSubDevCallback(byte[] data) {
        OnAddSurveyMemberBindSubDevListener listener = mAddSurveyMemberBindSubDevListener;
        if (listener != null) {
            listener.addsurveymemberbindsubdevs(data);
        }
    }

    public static void onModSurveyMemberBindSubDevCallback(byte[] data) {
        OnModSurveyMemberBindSubDevListener listener = mModSurveyMemberBindSubDevListener;
        if (listener != null) {
            listener.modsurveymemberbindsubdevs(data);
        }
    }

    public static void onDelSurveyMemberBindSubDevCallback(byte[] data) {
        OnDelSurveyMemberBindSubDevListener listener = mDelSurveyMemberBindSubDevListener;
        if (listener != null) {
            listener.delsurveymemberbindsubdevs(data);
        }
    }

    public static void onWorkOrderCallback(byte[] data) {
        // A work order list arriving while no listener is set is dropped silently.
        OnWorkOrderListener listener = mWorkOrderListener;
        if (listener != null) {
            listener.workorders(data);
        }
    }

    public static void onAddWorkOrderCallback(byte[] data) {
        OnAddWorkOrderListener listener = mAddWorkOrderListener;
        if (listener != null) {
            listener.addworkorders(data);
        }
    }

    public static void onModWorkOrderCallback(byte[] data) {
        OnModWorkOrderListener listener = mModWorkOrderListener;
        if (listener != null) {
            listener.modworkorders(data);
        }
    }

    public static void onDelWorkOrderCallback(byte[] data) {
        OnDelWorkOrderListener listener = mDelWorkOrderListener;
        if (listener != null) {
            listener.delworkorders(data);
        }
    }

    public static void onModDevInfoCallback(byte[] data) {
        // Device info update replies go to the modify slot; reads go through onGetDevInfoCallback.
        OnModDevInfoListener listener = mModDevInfoListener;
        if (listener != null) {
            listener.moddevinfo(data);
        }
    }

    public static void onGetDevStateCallback(byte[] data) {
        OnGetDevStateListener listener = mGetDevStateListener;
        if (listener != null) {
            listener.getdevstate(data);
        }
    }

    public static void onGetDevInfoCallback(byte[] data) {
        OnGetDevInfoListener listener = mGetDevInfoListener;
        if (listener != null) {
            listener.getdevinfo(data);
        }
    }

    public static void onGetWifiCfgCallback(byte[] data) {
        // Wi-Fi configuration reads reach only mGetWifiCfgListener; add, modify and delete each
        // have their own entry point.
        OnGetWifiCfgListener listener = mGetWifiCfgListener;
        if (listener != null) {
            listener.getwificfg(data);
        }
    }

    public static void onAddWifiCfgCallback(byte[] data) {
        OnAddWifiCfgListener listener = mAddWifiCfgListener;
        if (listener != null) {
            listener.addwificfg(data);
        }
    }

    public static void onModWifiCfgCallback(byte[] data) {
        OnModWifiCfgListener listener = mModWifiCfgListener;
        if (listener != null) {
            listener.modwificfg(data);
        }
    }

    public static void onDelWifiCfgCallback(byte[] data) {
        OnDelWifiCfgListener listener = mDelWifiCfgListener;
        if (listener != null) {
            listener.delwificfg(data);
        }
    }


    public static void onVideoCallback(byte[] data) {
        // Raw video bytes from this entry point bypass mMediaListener entirely.
        OnVideoListener listener = mVideoListener;
        if (listener != null) {
            listener.video(data);
        }
    }

    /**
     * Plain mutable holder with public fields and the default constructor, so every field is zero
     * until a producer fills it. mediaHeader passes this object itself to OnMediaListener.head, so
     * any change the listener makes is visible to the code holding the same reference.
     */
    public static class HtcNetMediaFormat {
        /**
         * Java bytes are signed, so a stored 0xFF reads as -1. A reader needing the 0 to 255 range
         * can use media_format & 0xFF.
         */
        public byte media_format;
        /**
         * Signed 16-bit; a bit pattern of 0xFFFF reads as -1, and & 0xFFFF turns it back into
         * 65535.
         */
        public short media_version;

        public int     video_format;
        /**
         * Height and width are signed 16-bit, so they hold up to 32767 directly. A value of 1080
         * fits as is, while stored patterns above 32767 appear negative unless masked with &
         * 0xFFFF.
         */
        public short   video_height;
        public short   video_width;
        public int     video_clockrate;
        public int     video_tick_per_frame;

        /**
         * Every audio field also defaults to zero, so a header built with no audio data set
         * reports 0 for the format, rate and sizes.
         */
        public short   audio_format;
        public int     audio_samplesrate;
        public int     audio_bitrate;
        /**
         * Channels and bits per sample are signed bytes; values up to 127, such as 2 channels or
         * 16 bits, read unchanged.
         */
        public byte     audio_channels;
        public byte     audio_bits_per_sample;
        /**
         * Block align and cbsize are shorts, with the same sign rule as the video dimensions.
         */
        public short    audio_blockalign;
        public short    audio_cbsize;
    }


    public static void mediaHeader(HtcNetMediaFormat format) {
        // Shares its listener with both buffer entry points; a null media slot drops the header
        // without creating or keeping anything.
        OnMediaListener listener = mMediaListener;
        if (listener != null) {
            listener.head(format);
        }
    }

    public static void onVideoBufferCallback(byte[] data, int keyframe, int index) {
        // Video buffers go to the same media listener as the header and audio, so a single
        // registration with setOnMediaListener sees the whole stream.
        OnMediaListener listener = mMediaListener;
        if (listener != null) {
            listener.videoBuffer(data);
        }
    }

    public static void onAudioBufferCallback(byte[] data) {
        // Audio buffers reach audioBuffer on that same media listener.
        OnMediaListener listener = mMediaListener;
        if (listener != null) {
            listener.audioBuffer(data);
        }
    }

    public static void onSyncBlueDevCallback(final byte[] data) {
        // The final modifier only stops this method from reassigning data. The array's contents
        // can still be changed by the caller or the listener, since both hold the same array.
        OnSyncBlueDevListener lis = mSyncBlueDevListener;
        if (lis != null) {
            lis.syncbluedev(data);
        }
    }

    public static void onDevFaultReportCallback(final byte[] data) {
        // Fault reports reach the slot shared by OnDevFaultReportListener and
        // setDevFaultReportListener.
        OnDevFaultReportListener lis = mDevFaultReportListener;
        if (lis != null) {
            lis.devfaultreport(data);
        }
    }

    public static void onGetDevSetCallback(final byte[] data) {
        OnGetDevSetListener lis = mGetDevSetListener;
        if (lis != null) {
            lis.getdevset(data);
        }
    }

    public static void onModDevSetCallback(final byte[] data) {
        OnModDevSetListener lis = mModDevSetListener;
        if (lis != null) {
            lis.moddevset(data);
        }
    }

    public static void onGetDevSysResCallback(final byte[] data) {
        OnGetDevSysResListener lis = mGetDevSysResListener;
        if (lis != null) {
            lis.getdevsysres(data);
        }
    }

    public static void onDevCtrlCallback(final byte[] data) {
        OnDevCtrlListener lis = mDevCtrlListener;
        if (lis != null) {
            lis.devctrl(data);
        }
    }

    public static void onGetUserSetCallback(final byte[] data) {
        // Reads the slot that both user-setting getter setters write.
        OnGetUserSetListener lis = mGetUserSetListener;
        if (lis != null) {
            lis.getuserset(data);
        }
    }

    public static void onModUserSetCallback(final byte[] data) {
        OnModUserSetListener lis = mModUserSetListener;
        if (lis != null) {
            lis.moduserset(data);
        }
    }

    public static void onGetShareSetCallback(final byte[] data) {
        OnGetShareSetListener lis = mGetShareSetListener;
        if (lis != null) {
            lis.getshareset(data);
        }
    }

    public static void onAddShareSetCallback(final byte[] data) {
        OnAddShareSetListener lis = mAddShareSetListener;
        if (lis != null) {
            lis.addshareset(data);
        }
    }

    public static void onDelShareSetCallback(final byte[] data) {
        OnDelShareSetListener lis = mDelShareSetListener;
        if (lis != null) {
            lis.delshareset(data);
        }
    }

    public static void onModShareSetCallback(final byte[] data) {
        OnModShareSetListener lis = mModShareSetListener;
        if (lis != null) {
            lis.modshareset(data);
        }
    }

    public static void onGetAccountInfoCallback(final byte[] data) {
        OnGetAccountInfoListener lis = mGetAccountInfoListener;
        if (lis != null) {
            lis.getaccountinfo(data);
        }
    }

    public static void onJoinBetaCallback(final byte[] data) {
        OnJoinBetaListener lis = mJoinBetaListener;
        if (lis != null) {
            lis.joinbeta(data);
        }
    }

    public static void onExitBetaCallback(final byte[] data) {
        OnExitBetaListener lis = mExitBetaListener;
        if (lis != null) {
            lis.exitbeta(data);
        }
    }

    public static void onAddAccountLogCallback(final byte[] data) {
        OnAddAccountLogListener lis = mAddAccountLogListener;
        if (lis != null) {
            lis.addaccountlog(data);
        }
    }

    public static void onCreateDeviceBindTokenCallback(final byte[] data) {
        OnCreateDeviceBindTokenListener lis = mCreateDeviceBindTokenListener;
        if (lis != null) {
            lis.createdevicebindtoken(data);
        }
    }

    public static void onMedicalReportUrlCallback(final byte[] data) {
        OnMedicalReportUrlListener lis = mMedicalReportUrlListener;
        if (lis != null) {
            lis.medicalreporturl(data);
        }
    }

    public static void onGetSubDevListRspCallback(final byte[] data) {
        // Sub-device list replies go only to mGetSubDevListRspListener.
        OnGetSubDevListRspListener lis = mGetSubDevListRspListener;
        if (lis != null) {
            lis.getsubdevlistrsp(data);
        }
    }

    public static void onAddBtDevRspCallback(final byte[] data) {
        OnAddBtDevRspListener lis = mAddBtDevRspListener;
        if (lis != null) {
            lis.addbtdevrsp(data);
        }
    }

    public static void onDelBtDevRspCallback(final byte[] data) {
        OnDelBtDevRspListener lis = mDelBtDevRspListener;
        if (lis != null) {
            lis.delbtdevrsp(data);
        }
    }

    public static void onAddSurveyRecordRspCallback(final byte[] data) {
        OnAddSurveyRecordRspListener lis = mAddSurveyRecordRspListener;
        if (lis != null) {
            lis.addsurveyrecordrsp(data);
        }
    }

    public static void onModSurveyRecordRspCallback(final byte[] data) {
        OnModSurveyRecordRspListener lis = mModSurveyRecordRspListener;
        if (lis != null) {
            lis.modsurveyrecordrsp(data);
        }
    }

    public static void onGetSubDevSyncRltRspCallback(final byte[] data) {
        // Sync result replies are separate from the sync data delivered through
        // onSyncBlueDevCallback.
        OnGetSubDevSyncRltRspListener lis = mGetSubDevSyncRltRspListener;
        if (lis != null) {
            lis.getsubdevsyncrltrsp(data);
        }
    }

    public static void onDevAddBleDevNotifyCallback(final byte[] data) {
        // Reads the slot written by both onDevAddBleDevNotifyListener and
        // setDevAddBleDevNotifyListener.
        onDevAddBleDevNotifyListener lis = mDevAddBleDevNotifyListener;
        if (lis != null) {
            lis.devaddbledevnotify(data);
        }
    }

    public static void onBtDevRequestPairRspCallback(final byte[] data) {
        // Pair replies reach only mBtDevRequestPairRspListener.
        OnBtDevRequestPairRspListener lis = mBtDevRequestPairRspListener;
        if (lis != null) {
            lis.btdevrequestpairrsp(data);
        }
    }

    public static void onReLoginCallback(byte[] data) {
        // Delivers to whichever of OnReLoginListener or setReLoginListener ran last.
        OnReLoginListener listener = mReLoginListener;
        if (listener != null) {
            listener.relogin(data);
        }
    }

    /**
     * Every interface below except OnMediaListener declares exactly one method taking a byte
     * array, so each can be supplied to its setter as a lambda or method reference.
     */
    public interface OnAccessTokenListener {
        /**
         * access token callback.
         *
         * @param data data
         */
        void accessToken(byte[] data);
    }

    /**
     * Receives the login result bytes from onLoginCallback, unparsed.
     */
    public interface OnLoginListener {
        void login(byte[] data);
    }

    /**
     * All three bind interfaces use the method name bindResult. A class implementing more than one
     * gets a single method covering them all.
     */
    public interface OnApplyDevBindListener {
        void bindResult(byte[] data);
    }

    public interface OnModDevBindListener {
        void bindResult(byte[] data);
    }

    public interface OnDelDevBindListener {
        void bindResult(byte[] data);
    }

    /**
     * Receives surveyReport calls from onSurveyReportCallback only.
     */
    public interface OnSurveyReportListener {
        void surveyReport(byte[] data);
    }

    public interface OnDeviceBindTokenRegListener {
        void deviceBindTokenReg(byte[] data);
    }

    public interface OnSubBtDevNotifyListener {
        void subbtdevnotify(byte[] data);
    }

    /**
     * Raw video bytes from onVideoCallback; unrelated to the buffer methods of OnMediaListener.
     */
    public interface OnVideoListener {
        void video(byte[] data);
    }

    /**
     * The only interface here with more than one method, so it cannot be a lambda. head receives
     * the format object, while the two buffer methods receive raw bytes.
     */
    public interface OnMediaListener {
        void head(HtcNetMediaFormat format);
        void videoBuffer(byte[] data);
        void audioBuffer(byte[] data);
    }

    public interface onDevAddBleDevNotifyListener {
        void devaddbledevnotify(byte[] p);
    }

    public interface OnSyncBlueDevListener {
        void syncbluedev(byte[] p);
    }

    public interface OnGetSubDevListRspListener {
        void getsubdevlistrsp(byte[] p);
    }

    public interface OnGetSubDevSyncRltRspListener {
        void getsubdevsyncrltrsp(byte[] p);
    }

    public interface OnBtDevRequestPairListener {
        void btdevrequestpair(byte[] data);
    }

    public interface OnDevUpgradeCheckListener {
        void devupgradecheck(byte[] data);
    }

    public interface OnDevUpgradeListener {
        void devupgrade(byte[] data);
    }

    public interface OnBtDevRequestPairRspListener {
        void btdevrequestpairrsp(byte[] p);
    }

    public interface OnMedicalReportUrlListener {
        void medicalreporturl(byte[] data);
    }

    public interface OnAddBtDevRspListener {
        void addbtdevrsp(byte[] p);
    }

    public interface OnDelBtDevRspListener {
        void delbtdevrsp(byte[] p);
    }

    public interface OnCreateDeviceBindTokenListener {
        void createdevicebindtoken(byte[] data);
    }

    public interface OnAddSurveyRecordRspListener {
        void addsurveyrecordrsp(byte[] p);
    }

    public interface OnModSurveyRecordRspListener {
        void modsurveyrecordrsp(byte[] p);
    }

    public interface OnJoinBetaListener {
        void joinbeta(byte[] data);
    }

    public interface OnExitBetaListener {
        void exitbeta(byte[] data);
    }

    public interface OnAddAccountLogListener {
        void addaccountlog(byte[] data);
    }

    public interface OnGetAccountInfoListener {
        void getaccountinfo(byte[] data);
    }

    public interface OnModShareSetListener {
        void modshareset(byte[] data);
    }

    public interface OnDelShareSetListener {
        void delshareset(byte[] data);
    }

    public interface OnAddShareSetListener {
        void addshareset(byte[] data);
    }

    public interface OnGetShareSetListener {
        void getshareset(byte[] data);
    }

    public interface OnModUserSetListener {
        void moduserset(byte[] data);
    }

    public interface OnGetUserSetListener {
        void getuserset(byte[] data);
    }

    public interface OnDevCtrlListener {
        void devctrl(byte[] data);
    }

    public interface OnGetDevSysResListener {
        void getdevsysres(byte[] data);
    }

    public interface OnModDevSetListener {
        void moddevset(byte[] data);
    }

    public interface OnGetDevSetListener {
        void getdevset(byte[] data);
    }

    public interface OnDevFaultReportListener {
        void devfaultreport(byte[] data);
    }

    public interface OnEventListener {
        void events(byte[] data);
    }

    /**
     * Shares the method name devices with OnDeviceStatusListener, which is why one object can
     * serve both slots through a single method.
     */
    public interface OnDevicesListener {
        void devices(byte[] data);
    }

    /**
     * Called from onDeviceStatusCallback only, through the devices method name it shares with the
     * list interface.
     */
    public interface OnDeviceStatusListener {
        void devices(byte[] data);
    }

    public interface OnSurveyingListener {
        void surveying(byte[] data);
    }

    public interface OnForumListener {
        void forums(byte[] data);
    }

    public interface OnSurveyReminderListener {
        void surveyreminders(byte[] data);
    }

    public interface OnAddSurveyReminderListener {
        void addsurveyreminders(byte[] data);
    }

    public interface OnModSurveyReminderListener {
        void modsurveyreminders(byte[] data);
    }

    public interface OnDelSurveyReminderListener {
        void delsurveyreminders(byte[] data);
    }

    public interface OnSurveyMemberListener {
        void surveymembers(byte[] data);
    }

    public interface OnAddSurveyMemberListener {
        void addsurveymembers(byte[] data);
    }

    public interface OnModSurveyMemberListener {
        void modsurveymembers(byte[] data);
    }

    public interface OnDelSurveyMemberListener {
        void delsurveymembers(byte[] data);
    }

    public interface OnShareSurveyMemberListener {
        void sharesurveymembers(byte[] data);
    }

    public interface OnSurveyMemberBindSubDevListener {
        void surveymemberbindsubdevs(byte[] data);
    }

    public interface OnAddSurveyMemberBindSubDevListener {
        void addsurveymemberbindsubdevs(byte[] data);
    }

    public interface OnModSurveyMemberBindSubDevListener {
        void modsurveymemberbindsubdevs(byte[] data);
    }

    public interface OnDelSurveyMemberBindSubDevListener {
        void delsurveymemberbindsubdevs(byte[] data);
    }

    public interface OnWorkOrderListener {
        void workorders(byte[] data);
    }

    public interface OnAddWorkOrderListener {
        void addworkorders(byte[] data);
    }

    public interface OnModWorkOrderListener {
        void modworkorders(byte[] data);
    }

    public interface OnDelWorkOrderListener {
        void delworkorders(byte[] data);
    }

    public interface OnModDevInfoListener {
        void moddevinfo(byte[] data);
    }

    public interface OnGetDevStateListener {
        void getdevstate(byte[] data);
    }

    public interface OnGetDevInfoListener {
        void getdevinfo(byte[] data);
    }

    public interface OnGetWifiCfgListener {
        void getwificfg(byte[] data);
    }

    public interface OnAddWifiCfgListener {
        void addwificfg(byte[] data);
    }

    public interface OnModWifiCfgListener {
        void modwificfg(byte[] data);
    }

    public interface OnDelWifiCfgListener {
        void delwificfg(byte[] data);
    }

    public interface OnSurveyOverviewListener {
        void surveyoverviews(byte[] data);
    }

    public interface OnSurveyHistoryOverviewListener {
        void surveyhistoryoverviews(byte[] data);
    }

    public interface OnSurveyRecordDetailListener {
        void surveyrecorddetails(byte[] data);
    }

    public interface OnSurveyRecordDelListener {
        void surveyrecorddels(byte[] data);
    }

    public interface OnReLoginListener {
        void relogin(byte[] data);
    }

    /**
     * Stored and read like the listener types: one slot, set by setOnAppUpdateUrlCallback and read
     * by onAppUpdateUrlCallback.
     */
    public interface OnAppUpdateUrlCallback {
        void appUpdateUrl(byte[] data);
    }
}
