/*
 * Holds the state of one Bluetooth sub-device. The identity values (dbid, name, address, address
 * type, title, model) come only from the constructor and have no setters. Around them sit mutable
 * flags, the user and firmware lists, connection handles, countdown timers, a receive buffer with
 * read and write positions, packet-assembly state and the last record seen. The public fields and
 * the array from getRecvBuffer are changed in place by other code, so one BlueDev instance is
 * shared state for its device, not a value to copy.
 */
package com.belvolix.health.pojo;

import com.belvolix.health.common.Constants;
import com.belvolix.health.common.DeviceModel;
import com.belvolix.health.entity.BleDevice;
import com.belvolix.health.entity.BlueDevUserId;
import com.inuker.bluetooth.library.BluetoothClient;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * A Bluetooth sub-device bound to the phone (the soft gateway) or to a hub: what the sub-device
 * list reply says about it, its users, and the connection state, timers and receive buffers the
 * BLE code in MainActivity and SurveyDevDataParse work on. The public fields are worked on in
 * place by the device parsers.
 */
public class BlueDev {
    private int dbid;               // 子设备ID
    private String name;            // 设备名称
    private String ssid;            // 蓝牙地址
    private int type;               // 地址类型
    private String title;           // 设备型号名称
    /**
     * Starts from the constructor argument and is then changed through setConnect.
     */
    private boolean connect;        // 是否已连接
    private DeviceModel.HealthDeviceModel healthDeviceModel;
    private boolean checked = false;        // 列表中是否被选中
    private boolean devAutoUpgrade = false; // 固件自动升级
    private String devversion;              // 固件版本
    private boolean scanFind = false;       // 本次扫描是否找到
    private int scanNotFindCount = 0;       // 连续未扫描到的次数
    private boolean firstRsp = false;       // 连接成功时置为 true

    /**
     * Both lists start empty and are public, so callers add and remove entries directly.
     */
    public List<BlueDevUserId> mUserList = new ArrayList<>();              // 设备用户与成员的关联
    public List<DevUpgradeCheck> devUpgradeCheckList = new ArrayList<>();  // 可升级的固件

    // 连接
    public BluetoothClient bluetoothClient;
    /**
     * Null until setBlueServiceUUID is called; the same holds for blueWriteNotifyUUID.
     */
    private UUID blueServiceUUID;           // notify/indicate 所在的服务
    private UUID blueWriteNotifyUUID;       // 写请求的特征
    /**
     * Null until a scan result is stored here.
     */
    public BleDevice bleDevice;             // 最近一次扫描到的设备
    public boolean bConnecting = false;     // 正在连接

    // 计时器，每 100ms 减 1：0 空闲，1 到时
    public int u16ConnDelay = 0;    // 延迟连接，减到 0 为止
    public int u8ReportDelay = 0;   // 延迟上报
    public int u8RequestDelay = 0;  // 延迟请求
    public int u8CloseDelay = 0;    // 延迟断开

    // 接收环形缓冲
    private byte[] recvBuffer = new byte[Constants.MAX_RECV_SIZE];
    /**
     * Both positions start at 0 and have no range check in their setters, so callers must keep
     * them inside the buffer length.
     */
    private int writePos = 0;
    private int readPos = 0;

    // 解析状态
    public byte[] buf = new byte[256];  // 正在拼接的数据包
    public int recvSize = 0;            // buf 中已收到的字节数
    public int recvTimeout = 0;         // 拼包超时计数
    public int pktSize = 0;             // 数据包长度
    public int state = 0;
    public int start = 0;               // 一次测量已开始
    public int end = 0;                 // 一次测量已结束
    /**
     * Five slots, all 0 until a reading is stored.
     */
    public short[] value = new short[5];  // 待上报的测量值

    // 上一条记录，用于去掉重复上报
    public int preRecordTime_Year;
    public int preRecordTime_Month;
    public int preRecordTime_Day;
    public int preRecordTime_Hour;
    public int preRecordTime_Minute;
    public int preRecordTime_Second;
    public short preRecordValue;

    /**
     * Only the identity values and the initial connect flag come in here; every other field keeps
     * its initializer: false, 0, empty lists or null.
     */
    public BlueDev(int dbid, String name, String ssid, int type, String title, boolean connect,
                   DeviceModel.HealthDeviceModel healthDeviceModel) {
        this.dbid = dbid;
        this.name = name;
        this.ssid = ssid;
        this.type = type;
        this.title = title;
        this.connect = connect;
        this.healthDeviceModel = healthDeviceModel;
    }

    public int getDbid() {
        return dbid;
    }

    public String getName() {
        return name;
    }

    public String getSsid() {
        return ssid;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public DeviceModel.HealthDeviceModel getHealthDeviceModel() {
        return healthDeviceModel;
    }

    public boolean isConnect() {
        return connect;
    }

    public void setConnect(boolean connect) {
        this.connect = connect;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean getDevAutoUpgrade() {
        return devAutoUpgrade;
    }

    public void setDevAutoUpgrade(boolean devAutoUpgrade) {
        this.devAutoUpgrade = devAutoUpgrade;
    }

    public String getDevversion() {
        return devversion;
    }

    public void setDevversion(String devversion) {
        this.devversion = devversion;
    }

    public boolean isScanFind() {
        return scanFind;
    }

    public void setScanFind(boolean scanFind) {
        this.scanFind = scanFind;
    }

    public int getScanNotFindCount() {
        return scanNotFindCount;
    }

    public void setScanNotFindCount(int scanNotFindCount) {
        this.scanNotFindCount = scanNotFindCount;
    }

    public void setFirstRsp(boolean firstRsp) {
        this.firstRsp = firstRsp;
    }

    public BluetoothClient getBluetoothClient() {
        return bluetoothClient;
    }

    public void setBluetoothClient(BluetoothClient bluetoothClient) {
        this.bluetoothClient = bluetoothClient;
    }

    public UUID getBlueServiceUUID() {
        return blueServiceUUID;
    }

    public void setBlueServiceUUID(UUID blueServiceUUID) {
        this.blueServiceUUID = blueServiceUUID;
    }

    public UUID getBlueWriteNotifyUUID() {
        return blueWriteNotifyUUID;
    }

    public void setBlueWriteNotifyUUID(UUID blueWriteNotifyUUID) {
        this.blueWriteNotifyUUID = blueWriteNotifyUUID;
    }

    /**
     * Returns the live array, not a copy, so writes through it go straight into this device's
     * buffer.
     */
    public byte[] getRecvBuffer() {
        return recvBuffer;
    }

    public int getWritePos() {
        return writePos;
    }

    public void setWritePos(int writePos) {
        this.writePos = writePos;
    }

    public int getReadPos() {
        return readPos;
    }

    public void setReadPos(int readPos) {
        this.readPos = readPos;
    }
}
