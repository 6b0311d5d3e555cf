/*
 * Turns raw Bluetooth LE notifications from health devices into measurement reports.
 * notifyData_Recv appends the incoming bytes to each BlueDev's circular receive buffer and then
 * calls the device model's SurveyBleParse. Each parser checks for a device-specific frame, decodes
 * the values into scaled integers, hands them to SurveyDataReport, and in most cases resets both
 * buffer positions afterwards. SurveyBleRequest objects write commands that ask a device for data.
 * SurveyBlePost objects run from connectStatus when a link drops and report readings a parser kept
 * in BlueDev fields. Several parsers keep per-device progress across calls in BlueDev fields such
 * as state, start, end, recvSize, buf and value.
 */
package com.belvolix.health.common;

import android.content.Context;
import android.util.Log;

import com.belvolix.health.common.DeviceModel.HealthDeviceModel;
import com.belvolix.health.common.DeviceModel.SurveyBleParse;
import com.belvolix.health.common.DeviceModel.SurveyBlePost;
import com.belvolix.health.common.DeviceModel.SurveyBleRequest;
import com.belvolix.health.pojo.BlueDev;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;

import java.util.Calendar;
import java.util.UUID;

/**
 * Has no instance state: every parser, request and post hook is a static object shared by all
 * devices, so per-device progress must live in the BlueDev passed in, never in these objects.
 */
public class SurveyDevDataParse {

    /**
     * Status 16 is handled as connected: the device is marked connected and its first-response
     * flag is set. Any other code is treated as a disconnect.
     */
    public static final void connectStatus(Context context, BlueDev blueDev, String ssid, int status) {
        if (status == 16) { //已连接
            blueDev.setConnect(true);
            blueDev.setFirstRsp(true);
            Constants.BleDevConnectStateChange(context);
        } else {
            // The reconnect delay is ten times the model's connection delay, so a model delay of 3
            // gives 30. A positive check-connect delay replaces it, with the same factor.
            blueDev.u16ConnDelay = blueDev.getHealthDeviceModel().getConnDelay() * 10;
            if (blueDev.getHealthDeviceModel().getCheckConnDelay() > 0) {
                blueDev.u16ConnDelay = blueDev.getHealthDeviceModel().getCheckConnDelay() * 10;
            }
            blueDev.setConnect(false);
            Constants.BleDevConnectStateChange(context);
            // The post hook runs after the disconnect has been published, so readings a parser
            // held back are reported once the link closes. Models without a hook skip this step.
            DeviceModel.SurveyBlePost surveyBlePost = blueDev.getHealthDeviceModel().getSurveyBlePost();
            if (surveyBlePost != null) {
                surveyBlePost.onPost(context, blueDev);
            }
        }
    }

    /**
     * Advances a position in the circular receive buffer and wraps it once at MAX_RECV_SIZE. For a
     * 256-byte buffer, 250 plus 10 gives 4. Only one wrap is done, so the sum must stay below
     * twice the buffer size.
     */
    private static final int moveReadPoint(final int len, final int pos) {
        int p = len + pos;
        return (p >= Constants.MAX_RECV_SIZE ? p - Constants.MAX_RECV_SIZE : p);
    }

    /**
     * Copies l bytes starting at the read position without moving it; callers move or reset the
     * read position themselves. When the bytes run past the end, the tail comes first and the rest
     * from index 0: with a 256-byte buffer, rp 250 and l 10, six bytes come from 250..255 and four
     * from 0..3.
     */
    private static byte[] readData(BlueDev blueDev, final int l) {
        int rp = blueDev.getReadPos();
        byte[] buf = blueDev.getRecvBuffer();
        byte[] data = new byte[l];
        if (Constants.MAX_RECV_SIZE - rp >= l) {
            System.arraycopy(buf, rp, data, 0, l);
        } else {
            int len = Constants.MAX_RECV_SIZE - rp;
            System.arraycopy(buf, rp, data, 0, len);
            System.arraycopy(buf, 0, data, len, l - len);
        }
        return data;
    }

    /**
     * Computes the minimum frame length the BF-XM-BP2 parser needs for a flag word, in the order
     * it reads fields. That is 2 flag bytes, or 9 when bit 0x0002 adds the time, plus 1 for the
     * user ID and 2 for each of bits 0x0008..0x0100. Flags 0xA402 give 9 + 2 + 2 = 13.
     */
    private static int lengthOfBP2Packet(short wFlag) {
        int len = (wFlag & 0x0002) > 0 ? 9 : 2;
        if ((wFlag & 0x0004) > 0) len += 1;
        if ((wFlag & 0x0008) > 0) len += 2;
        if ((wFlag & 0x0010) > 0) len += 2;
        if ((wFlag & 0x0020) > 0) len += 2;
        if ((wFlag & 0x0040) > 0) len += 2;
        if ((wFlag & 0x0080) > 0) len += 2;
        if ((wFlag & 0x0100) > 0) len += 2;
        // These two unconditional bytes match the BMR field that the parser always skips.
        len += 2;
        if ((wFlag & 0x0400) > 0) len += 2;
        return len;
    }

    /**
     * Returns how many bytes are waiting between the read and write positions, counting across the
     * wrap. With a 256-byte buffer, write 10 and read 250 give 256 - 250 + 10 = 16.
     */
    private static int getFreeLenRecvBuf(int writePos, int readPos) {
        //已接收数据长度
        if (writePos > readPos) return (writePos - readPos);
        return (Constants.MAX_RECV_SIZE - readPos + writePos);
    }

    //每次收到数据都会触发
    public static final void notifyData_Recv(Context context, BlueDev blueDev, UUID service, UUID character, byte[] value) {
        //将数据存入缓冲,需等待解析
        byte[] sBuf = blueDev.getRecvBuffer();
        // Appends the notification at the write position, splitting the copy at the buffer end so
        // the remainder lands at index 0. With 256 bytes, sPos 250 and 10 bytes, six go to
        // 250..255, four go to 0..3, and the new write position is 4. A value longer than the
        // buffer would not fit the split copy.
        int sPos = blueDev.getWritePos();
        int vLen = value.length;
        if (Constants.MAX_RECV_SIZE - sPos >= vLen)
            System.arraycopy(value, 0, sBuf, sPos, vLen);
        else {
            System.arraycopy(value, 0, sBuf, sPos, Constants.MAX_RECV_SIZE - sPos);
            System.arraycopy(value, Constants.MAX_RECV_SIZE - sPos, sBuf, 0, vLen - Constants.MAX_RECV_SIZE + sPos);
        }
        // The wrap is done once, like moveReadPoint, so a value no longer than the buffer keeps
        // the position in range.
        sPos = sPos + vLen;
        if (sPos >= Constants.MAX_RECV_SIZE) sPos = sPos - Constants.MAX_RECV_SIZE;
        blueDev.setWritePos(sPos);
        // Parsing runs synchronously on every notification after the write position is stored, so
        // the parser sees the new bytes. A model without a parser only accumulates data.
        DeviceModel.SurveyBleParse surveyBleParse = blueDev.getHealthDeviceModel().getSurveyBleParse();
        if (surveyBleParse != null)
            surveyBleParse.onParse(context, blueDev, service, character);
    }

    //HP-HT-GRIP 握力器
    public static SurveyBleParse surveyBleParse_HP_HT_GRIP = new SurveyBleParse() {
        @Override
        public void onParse(Context context, BlueDev blueDev, UUID service, UUID character) {
            // Scans for a 16-byte frame starting with 'H', 'T' and the three fixed bytes shown. It
            // stops as soon as fewer than 16 unread bytes remain, so a partial frame waits for the
            // next notification.
            while (true) {
                int l = getFreeLenRecvBuf(blueDev.getWritePos(), blueDev.getReadPos());
                if (l < 16) break;
                byte[] buf = readData(blueDev, 16);
                if (buf[0] == 'H' && buf[1] == 'T' && buf[2] == 0x01 && buf[3] == 0x10 && buf[4] == 0x03) {
                    //握力数据
                    int value = ((buf[10] & 0xff) << 8) + (buf[9] & 0xff);
                    // The grip value is little-endian in bytes 9 (low) and 10 (high), multiplied
                    // by 10, and byte 5 is passed through. Bytes 0x2C, 0x01 give 300 and report
                    // 3000.
                    SurveyDataReport.grip(context, blueDev, buf[5], value * 10);
                    // A match resets both positions to 0, dropping any bytes after the frame, and
                    // ends parsing for this notification.
                    blueDev.setWritePos(0x00);
                    blueDev.setReadPos(0x00);
                    break;
                }
                // On no match, skip one byte and retry, so a frame may start at any offset in the
                // buffer.
                blueDev.setReadPos(moveReadPoint(blueDev.getReadPos(), 1));
            }
        }
    };
    //TH-DT-8806 体温
    public static SurveyBleParse surveyBleParse_TH_DT_8806 = new SurveyBleParse() {
        @Override
        public void onParse(Context context, BlueDev blueDev, UUID service, UUID character) {
            while (true) {
                int l = getFreeLenRecvBuf(blueDev.getWritePos(), blueDev.getReadPos());
                if (l < 9) break;
                byte[] buf = readData(blueDev, 9);
                // A 9-byte frame is accepted only when the first byte is 0xD5 and the last is
                // 0x0D; otherwise the read position slides one byte and the check repeats.
                if (buf[0] != (byte) 0xd5 || buf[8] != 0x0d) {
                    blueDev.setReadPos(moveReadPoint(blueDev.getReadPos(), 1));
                    continue;
                }
                int value = 0;
                // The temperature is big-endian in bytes 6 and 7, unlike the grip parser, and is
                // reported times 10 with both flags true. Bytes 0x0E, 0x7A give 3706 and report
                // 37060.
                value = ((buf[6] & 0xff) << 8) + (buf[7] & 0xff);
                SurveyDataReport.temperature(context, blueDev, 0, 0, value * 10, true, true);
                blueDev.setWritePos(0x00);
                blueDev.setReadPos(0x00);
                break;
            }
        }
    };
    //TH-MX-IRT 体温
    public static SurveyBleParse surveyBleParse_TH_MX_IRT = new SurveyBleParse() {
        @Override
        public void onParse(Context context, BlueDev blueDev, UUID service, UUID character) {
            while (true) {
                int l = getFreeLenRecvBuf(blueDev.getWritePos(), blueDev.getReadPos());
                if (l < 8) break;
                byte[] buf = readData(blueDev, 8);
                // The frame is 8 bytes, with three fixed header bytes and a fixed byte 5; on
                // mismatch the read position slides one byte.
                if (buf[0] != (byte) 0xff || buf[1] != (byte) 0xfe || buf[2] != 0x06 || buf[5] != 0x65) {
                    blueDev.setReadPos(moveReadPoint(blueDev.getReadPos(), 1));
                    continue;
                }
                int value = 0;
                // The value is little-endian in bytes 6 (low) and 7 (high). The short cast happens
                // before the shift, and the shift promotes back to int, so the result stays in
                // 0..65535. Bytes 0x72, 0x0E give 3698, reported as 36980.
                value = ((short)(buf[7] & 0xff)<<8)+(buf[6] & 0xff);
                SurveyDataReport.temperature(context, blueDev, 0, 0, value * 10, true, true);
                blueDev.setWritePos(0x00);
                blueDev.setReadPos(0x00);
                break;
            }
        }
    };
    //TH-TD-133 体温计
    public static SurveyBleParse surveyBleParse_TH_TD_133 = new SurveyBleParse() {
        @Override
        public void onParse(Context context, BlueDev blueDev, UUID service, UUID character) {
            // Treats all buffered bytes as one text message rather than a binary frame. Whatever
            // arrives is consumed and the buffer reset, whether it matched or not.
            int l = getFreeLenRecvBuf(blueDev.getWritePos(), blueDev.getReadPos());
            byte[] buf = readData(blueDev, l);
            char[] chars = Constants.getChars(buf);
            String bufString = new String(chars);
            // Expects text such as Body:36.8C: the integer part sits between "Body:" and the first
            // '.', followed by exactly one fraction digit and then a one-letter unit.
            if (bufString.startsWith("Body:")) {
                int dot = bufString.indexOf(".");
                String sInteger = bufString.substring(5,dot);
                String sFraction = bufString.substring(dot+1,dot+2);
                String sUnit = bufString.substring(dot+2,dot+3);
                // The value is in hundredths of a degree with one decimal kept: 36.8 gives 3600 +
                // 80 = 3680.
                int value = Integer.parseInt(sInteger) * 100 + Integer.parseInt(sFraction) * 10;
                // Fahrenheit is converted to hundredths of a Celsius degree and truncated to int.
                // 98.6F gives 9860, and (98.6 - 32) / 1.8 * 100 is about 3700 before truncation.
                if("F".equals(sUnit)){
                    value=(int)((value/100.0 - 32) / 1.8 * 100.0);
                }
                SurveyDataReport.temperature(context, blueDev, 0, 0, value, true, true);
            }

            blueDev.setWritePos(0x00);
            blueDev.setReadPos(0x00);
        }
    };

    //mmct201 体温
    public static SurveyBleParse surveyBleParse_mmct201 = new SurveyBleParse() {
        @Override
        public void onParse(Context context, BlueDev blueDev, UUID service, UUID character) {
            // Consumes everything buffered at once. A notification counts only if it has at least
            // 6 bytes and byte 0 is zero.
            int l = getFreeLenRecvBuf(blueDev.getWritePos(), blueDev.getReadPos());
            byte[] buf = readData(blueDev, l);
            blueDev.setWritePos(0x00);
            blueDev.setReadPos(0x00);
            if (l >= 6 && buf[0] == 0) {
                boolean start=false;
                // The start argument is true only on the first report after blueDev.start was
                // cleared; surveyBlePost_thermometer clears it on disconnect.
                if (blueDev.start == 0) {
                    blueDev.start = 1;
                    start = true;
                }
                // The value is little-endian from bytes 1 and 2 and reported unscaled. It is also
                // kept in value[0] so the post hook can report it again as the final reading.
                int value=((buf[2] & 0xff) << 8) + (buf[1] & 0xff);
                blueDev.value[0]=(short)value;
                SurveyDataReport.temperature(context, blueDev, 0, 0, value, start, false);
            }
        }
    };

    //PICCO-C-CQ 体重
    public static SurveyBleParse surveyBleParse_BF_PICCOC_CQ = new SurveyBleParse() {
        @Override
        public void onParse(Context context, BlueDev blueDev, UUID service, UUID character) {
            // state counts parse calls. On the first call (state below 1) a fixed 10-byte command
            // is written back once, before any frames are read.
            if (blueDev.state < 1) {
                byte[] data = { (byte) 0xf1, 0x0a, 0x3a, 0x60, (byte) 0xc9, (byte) 0xbd, 0x31, 0, 0, 6 };
                blueDev.bluetoothClient.write(blueDev.getSsid(), service, blueDev.getBlueWriteNotifyUUID(), data, new BleWriteResponse() {
                    @Override
                    public void onResponse(int i) {
                    }
                });
            }
            blueDev.state++;
            while (true) {
                int l = getFreeLenRecvBuf(blueDev.getWritePos(), blueDev.getReadPos());
                // Looks for a 13-byte frame with three fixed header bytes, sliding one byte on
                // each mismatch.
                if (l < 13) break;
                byte[] buf = readData(blueDev, 13);
                if (buf[0] != 0x39 || buf[1] != 0x0d || buf[2] != 0x60) {
                    blueDev.setReadPos(moveReadPoint(blueDev.getReadPos(), 1));
                    continue;
                }
                // Each matched frame is acknowledged with a fixed 3-byte write before the reading
                // is reported.
                byte[] data = { (byte) 0xf1, 0x03, 0x39 };
                blueDev.bluetoothClient.write(blueDev.getSsid(), service, blueDev.getBlueWriteNotifyUUID(), data, new BleWriteResponse() {
                    @Override
                    public void onResponse(int i) {
                    }
                });
                // The weight is big-endian in bytes 6 and 7, multiplied by 10 and halved, and the
                // other report fields are zero. Bytes 0x01, 0x2C give 300 and report 1500.
                int weight = ((buf[6] & 0xff)<<8) + (buf[7] & 0xff);
                SurveyDataReport.weight(context, blueDev, 0, weight*10/2,0,0,0,0,0,0);
                blueDev.setWritePos(0x00);
                blueDev.setReadPos(0x00);
                break;
            }
        }
    };
    //BF-XM-BP2 体脂秤
    public static SurveyBleParse surveyBleParse_BF_XM_BP2 = new SurveyBleParse() {
        @Override
        public void onParse(Context context, BlueDev blueDev, UUID service, UUID character) {
            // Treats all buffered bytes as one packet and resets the buffer before validating, so
            // a rejected packet is dropped, not retried.
            int l = getFreeLenRecvBuf(blueDev.getWritePos(), blueDev.getReadPos());
            byte[] buf = readData(blueDev, l);
            blueDev.setWritePos(0x00);
            blueDev.setReadPos(0x00);

            if (l < 4) return;
            int index=0;
            // The index increments inside the argument list, which Java evaluates left to right,
            // so this reads byte 0 and then byte 1 and leaves index at 2.
            short wFlag=Constants.MAKEWORD(buf[index++],buf[index++]); //蓝牙包flag
            // Bytes 2 and 3 are taken as the year whether or not the time bit is set, and are
            // passed to the report as they are.
            short u16Year = Constants.MAKEWORD(buf[2],buf[3]);
            // Both bits of 0xA000 must be set, or the packet is ignored. The length check then
            // keeps every flagged field inside buf.
            if ((wFlag & 0xa000) != 0xa000) return;
            if (l < lengthOfBP2Packet(wFlag)) return;

            String strDate ="";
            // When the time bit is set, the year is little-endian in bytes 2 and 3 and the
            // following fields start at index 9; without it they start at index 2.
            if ((wFlag & 0x0002) > 0) { //时间
                strDate = String.format("%04d-%02d-%02d %02d:%02d:%02d", (buf[2] & 0xff) | ((buf[3] & 0xff) << 8),
                        buf[4] & 0xff, buf[5] & 0xff, buf[6] & 0xff, buf[7] & 0xff, buf[8] & 0xff);
                index = 9;
            }

            int u8UserID=0;
            if ((wFlag & 0x0004) > 0) { //用户ID
                u8UserID=buf[index++] & 0xff;
            }

            short wBmi = 0;
            if ((wFlag & 0x0008) > 0) { //BMI
                wBmi = Constants.MAKEWORD(buf[index++],buf[index++]);
                // BMI is scaled by 0.2389 and truncated, so a raw 1000 gives 238.
                wBmi = (short)(int)(wBmi*0.2389);
            }

            short wPulseRate = 0;
            if ((wFlag & 0x0010) > 0) { //脉率
                wPulseRate = Constants.MAKEWORD(buf[index++],buf[index++]);
            }

            short wBodyFat=0;
            if ((wFlag & 0x0020) > 0) {   //体脂率
                wBodyFat = Constants.MAKEWORD(buf[index++],buf[index++]);
                // With bit 0x0001 set, mass fields are read as hundredths of a pound and converted
                // to hundredths of a kilogram: a raw 15000 gives 6803. Otherwise raw units of
                // 0.005 kg become hundredths of a kilogram: a raw 14000 gives 7000. The same rule
                // applies to each mass field below.
                if ((wFlag & 0x0001) > 0) { //(单位:lb)
                    wBodyFat = (short)(int)(wBodyFat*0.01*0.4535924*100);
                } else { //(单位:kg)
                    wBodyFat = (short)(int)(wBodyFat*0.005F*100.0);
                }
            }

            short wSubFat=0;
            if ((wFlag & 0x0040) > 0) { //皮下脂肪率
                wSubFat = Constants.MAKEWORD(buf[index++],buf[index++]);
                if ((wFlag & 0x0001) > 0) { //(单位:lb)
                    wSubFat=(short)(int)(wSubFat*0.01*0.4535924*100);
                } else { //(单位:kg)
                    wSubFat=(short)(int)(wSubFat*0.005F*100.0);
                }
            }
            // These two bytes are skipped only so that index stays aligned with the later fields.
            if ((wFlag & 0x0080) > 0) { //内脏脂肪等级
                index+=2;//未使用
            }
            short wBodyWater=0;
            if ((wFlag & 0x0100) > 0) { //体水分(身体含水量)
                wBodyWater = Constants.MAKEWORD(buf[index++],buf[index++]);
                if ((wFlag & 0x0001) > 0) { //(单位:lb)
                    wBodyWater=(short)(int)(wBodyWater*0.01*0.4535924*100);
                } else { //(单位:kg)
                    wBodyWater=(short)(int)(wBodyWater*0.005F*100.0);
                }
            }
            // The BMR bytes are always present and always skipped.
            index+=2;//BMR 基础代谢, 未使用

            short wWeight = 0;
            // A weight below 200 hundredths (2 kg) ends parsing with no report. Without the weight
            // bit, wWeight stays 0 and the report still goes out.
            if ((wFlag & 0x0400) > 0) { //体重
                wWeight = Constants.MAKEWORD(buf[index++],buf[index++]);
                if ((wFlag & 0x0001) > 0) { //(单位:lb)
                    wWeight = (short)(int)(wWeight*0.01*0.4535924*100);
                } else { //(单位:kg)
                    wWeight = (short)(int)(wWeight*0.005F*100.0);
                }
                if (wWeight < 2*100) {//Scale value is invalid
                    return ;
                }
            }
            // Fields whose bits are clear are reported as 0.
            SurveyDataReport.weight(context, blueDev, u8UserID, wWeight, u16Year,wBmi,wPulseRate,wBodyFat,wSubFat,wBodyWater);
        }
    };
    //BF-YM-MINI2S 连续5次相同读数后延时上报
    public static SurveyBleParse surveyBleParse_BF_YM_MINI2S = new SurveyBleParse() {
        @Override
        public void onParse(Context context, BlueDev blueDev, UUID service, UUID character) {
            // Accepts only a notification of exactly 16 bytes with the fixed two-byte header. Byte
            // 10 must be nonzero with bit 0 set, or the reading is ignored.
            int pktsize = getFreeLenRecvBuf(blueDev.getWritePos(), blueDev.getReadPos());
            byte[] buf = readData(blueDev, pktsize);
            blueDev.setWritePos(0x00);
            blueDev.setReadPos(0x00);
            if (pktsize != 16) return;
            if (buf[0] != 0x7f || buf[1] != 0x37) return;
            if (buf[10] == 0) return;
            if ((buf[10]&0x00000001) == 0) return;
            // The weight is big-endian in bytes 11 and 12.
            short weight = (short)(((short)(buf[11] & 0xff) << 8) + (buf[12] & 0xff));
            // Every accepted packet sets the connection delay to 50.
            blueDev.u16ConnDelay=50;
            // recvSize counts consecutive identical weights, and a new value restarts the count at
            // 1. The fifth equal reading copies the weight to value[1], sets start and sets a
            // report delay of 45; no report is issued here. For 620 followed by 621 five times,
            // the first 621 resets the count and the fifth reaches 5. The count stops at 5, so
            // further equal readings do not re-arm.
            if (blueDev.value[0] != weight) {
                blueDev.value[0] = weight;
                blueDev.recvSize = 1;
            }else if(blueDev.recvSize<5){
                blueDev.recvSize++;
                if (blueDev.recvSize >= 5) {
                    blueDev.value[1] = blueDev.value[0];
                    blueDev.start = 1;
                    blueDev.u8ReportDelay=45;
                }
            }
        }
    };

    public static SurveyBleParse surveyBleParse_BloodPressure_Gatt = new SurveyBleParse() {
        @Override
        public void onParse(Context context, BlueDev blueDev, UUID service, UUID character) {
            // Follows the GATT blood pressure measurement layout: a flag byte, then systolic,
            // diastolic and mean arterial pressure as little-endian 16-bit SFLOATs decoded by
            // Constants.sfloat2float.
            int l = getFreeLenRecvBuf(blueDev.getWritePos(), blueDev.getReadPos());
            byte[] pMeasurementData = readData(blueDev, l);
            blueDev.setWritePos(0x00);
            blueDev.setReadPos(0x00);
            // Seven bytes are the minimum: the flag byte plus the three pressure fields.
            if (l < 7) return;
            int index = 0;
            byte u8Flags = pMeasurementData[index++];
            short wSystolicValue = (short) ((pMeasurementData[index++] & 0xff) | ((pMeasurementData[index++] & 0xff) << 8));
            short wDiastolicValue = (short) ((pMeasurementData[index++] & 0xff) | ((pMeasurementData[index++] & 0xff) << 8));
            short wMAPValue = (short) ((pMeasurementData[index++] & 0xff) | ((pMeasurementData[index++] & 0xff) << 8));

            double fSystolicValue = Constants.sfloat2float(wSystolicValue);
            double fDiastolicValue = Constants.sfloat2float(wDiastolicValue);
            double fMAPValue = Constants.sfloat2float(wMAPValue);

            // Multiplying kPa by 7.500617 gives mmHg, so 16.0 kPa becomes about 120.0.
            if((u8Flags&0x01) > 0){//kPa单位转换为mmHg单位
                float fRate = 7.500617f;
                fSystolicValue = fSystolicValue * fRate;
                fDiastolicValue = fDiastolicValue * fRate;
                fMAPValue = fMAPValue * fRate;
            }

            // When bit 0x02 is set, the 7-byte timestamp is skipped, not decoded.
            if((u8Flags&0x02) > 0){
                index += 7;
            }
            // This check covers only the optional fields that are flagged, so a short packet
            // returns before any read beyond l.
            if (l < index + ((u8Flags&0x04) > 0 ? 2 : 0) + ((u8Flags&0x08) > 0 ? 1 : 0)) {
                return;
            }

            int wPulseRateValue = 0;
            if((u8Flags&0x04) > 0){
                wPulseRateValue = (int) Constants.sfloat2float((short) ((pMeasurementData[index++] & 0xff) | ((pMeasurementData[index++] & 0xff) << 8)));
            }
            int unUserID = 0;
            if((u8Flags&0x08) > 0){
                unUserID = pMeasurementData[index++] & 0xff;
            }
            // For the OMRON J732 model the reading is not reported yet. The values go into
            // value[0..4], pktSize 5 marks them pending, and a report delay of 20 is set;
            // surveyBlePost_blood_pressure_omron_j732 reports them on disconnect if they are still
            // pending. Other models report at once, with values truncated to int.
            if (blueDev.getHealthDeviceModel().GetDeviceModelValue() == HealthDeviceModel.HTC_HDM_BP_OMRON_J732.GetDeviceModelValue()) {
                blueDev.value[0] = (short) unUserID;
                blueDev.value[1] = (short) fSystolicValue;
                blueDev.value[2] = (short) fDiastolicValue;
                blueDev.value[3] = (short) wPulseRateValue;
                blueDev.value[4] = (short) fMAPValue;
                blueDev.pktSize = 0x05;
                blueDev.u8ReportDelay = 20;
            } else {
                SurveyDataReport.bloodpressure(context, blueDev, unUserID, (int) fSystolicValue, (int) fDiastolicValue, wPulseRateValue, (int) fMAPValue);
            }
        }
    };
    //RAYCOME 蓝牙血压计BP27B
    public static SurveyBleParse surveyBleParse_BP_RAYCOME_BP27B = new SurveyBleParse() {

        @Override
        public void onParse(Context context, BlueDev blueDev, UUID service, UUID character) {
            int pktLen = getFreeLenRecvBuf(blueDev.getWritePos(), blueDev.getReadPos());
            byte[] pMeasurementData = readData(blueDev, pktLen);

            blueDev.setWritePos(0x00);
            blueDev.setReadPos(0x00);
            // At least 19 bytes are needed. wHigh, wLow and wRatio are big-endian pairs at bytes
            // 13-14, 15-16 and 17-18, and wRatio goes into the slot where the GATT parser passes
            // the pulse rate.
            if (pktLen < 19) return;
            short wHigh = (short)((short)(pMeasurementData[13] & 0xff) << 8) ;
            wHigh += (short)(pMeasurementData[14] & 0xff);
            short wLow = (short)((short)(pMeasurementData[15] & 0xff) << 8) ;
            wLow += (short)(pMeasurementData[16] & 0xff);
            short wRatio = (short)((short)(pMeasurementData[17] & 0xff) << 8) ;
            wRatio += (short)(pMeasurementData[18] & 0xff);
            // The last argument is the integer average of the two pressures, so 120 and 80 give
            // 100.
            SurveyDataReport.bloodpressure(context, blueDev, 0, wHigh, wLow, wRatio, (int)((wHigh+wLow)/2));
        }
    };
    //BP-LS-818B 电子血压计
    public static SurveyBleParse surveyBleParse_BP_LS_818B = new SurveyBleParse() {
        @Override
        public void onParse(Context context, BlueDev blueDev, UUID service, UUID character) {
            int pktsize = getFreeLenRecvBuf(blueDev.getWritePos(), blueDev.getReadPos());
            byte[] buf = readData(blueDev, pktsize);
            blueDev.setWritePos(0x00);
            blueDev.setReadPos(0x00);
            // Which branch runs depends on which characteristic sent the data, matched by the text
            // prefix of its UUID.
            String notify=character+"";
            if (notify.startsWith("0000a621")) {
                // A 12-byte 0x10 0x0A packet is answered with a 13-byte reply that echoes bytes
                // 4..9. Byte 10 is kept in state and later passed as the report's user number.
                // start is set so that the next a625 notification triggers one more write.
                if (pktsize == 12 && buf[0] == 0x10 && buf[1] == 0x0a) {
                    byte[] b={0x10,0x0b,0x00,0x08,0x01,buf[4],buf[5],buf[6],buf[7],buf[8],buf[9],0x00,0x02};
                    blueDev.bluetoothClient.write(blueDev.getSsid(), service, blueDev.getBlueWriteNotifyUUID(), b, new BleWriteResponse() {
                        @Override
                        public void onResponse(int i) {
                        }
                    });
                    blueDev.state=buf[10]&0xff;
                    blueDev.start=1;
                }else if (pktsize == 20 && buf[0] == 0x20 && buf[1] == 0x12 ) {
                    // A 20-byte result packet is reported only after a 0x10 0x0A packet has set a
                    // nonzero state, and only if byte 11 is nonzero. Bytes 11, 13, 19 and 15 fill
                    // the systolic, diastolic, pulse and mean slots.
                    if(blueDev.state!=0){
                        if(buf[11]==0)return;
                        SurveyDataReport.bloodpressure(context, blueDev, blueDev.state, buf[11]&0xff, buf[13]&0xff, buf[19]&0xff, buf[15]&0xff);
                    }
                }
            } else if (notify.startsWith("0000a625")) {
                // Sends a 6-byte command carrying the stored state byte once per 0x10 0x0A packet.
                // Clearing start afterwards makes later a625 notifications do nothing.
                if(blueDev.start!=0&&blueDev.state!=0){
                    byte[] b={0x10,0x04,0x49,0x01,(byte)blueDev.state,0x01};
                    blueDev.bluetoothClient.write(blueDev.getSsid(), service, blueDev.getBlueWriteNotifyUUID(), b, new BleWriteResponse() {
                        @Override
                        public void onResponse(int i) {
                        }
                    });
                    blueDev.start=0;
                }
            } else if (notify.startsWith("0000a620")) {
                // Data on the a620 characteristic clears state, so result packets are ignored
                // until the next 0x10 0x0A packet.
                blueDev.state=0;
            }
        }
    };
    //血糖Gatt
    public static SurveyBleParse surveyBleParse_blood_glucose_gatt = new SurveyBleParse() {
        @Override
        public void onParse(Context context, BlueDev blueDev, UUID service, UUID character) {
            int l = getFreeLenRecvBuf(blueDev.getWritePos(), blueDev.getReadPos());
            byte[] pMeasurementData = readData(blueDev, l);
            blueDev.setWritePos(0x00);
            blueDev.setReadPos(0x00);

            int index=0;
            byte u8Flags = pMeasurementData[index++];

            // Handles two GATT characteristics: 2a52 (Record Access Control Point) and 2a18
            // (Glucose Measurement). Data from any other characteristic is ignored once the buffer
            // has been reset.
            String notify=character+"";
            if(notify.startsWith("00002a52")){
                // Opcode 0x05 carries a record count in bytes 2-3. If the count is positive, count
                // minus one is written back in a 5-byte command, low byte first, so a count of 3
                // sends 01 03 01 02 00.
                if(l >= 4 && pMeasurementData[0]==0x05){
                    short totalPacket=Constants.MAKEWORD(pMeasurementData[2] , pMeasurementData[3]);
                    byte[] a=new byte[5];
                    if(totalPacket>0){
                        totalPacket--;
                        a[0] = (byte)0x01;
                        a[1] = (byte)0x03;
                        a[2] = (byte)0x01;
                        a[3] = (byte)(totalPacket & 0x00FF);//低字节
                        a[4] = (byte)(totalPacket>>8);//高字节
                        blueDev.bluetoothClient.write(blueDev.getSsid(), service, blueDev.getBlueWriteNotifyUUID(), a, new BleWriteResponse() {
                            @Override
                            public void onResponse(int i) {
                            }
                        });
                    }
                }
                return;
            }else if(!notify.startsWith("00002a18")){
                return;
            }
            // Needs 12 bytes, or 14 when flag bit 0x01 adds a 2-byte field after the base time.
            if (l < ((u8Flags & 0x01) > 0 ? 14 : 12)) {
                return;
            }
            //0:血糖 1:尿酸 2:胆固醇
            int glucoseType=0;
            // Only the BeneCheck model reads the type from the upper nibble of byte 1. Values 4, 5
            // and 6 select glucose, uric acid and cholesterol; anything else keeps glucose.
            if(blueDev.getHealthDeviceModel() == HealthDeviceModel.HTC_HDM_BGCU_BENECHECK) {
                byte unit = (byte)(((pMeasurementData[1] & 0xFF) >> 4) & 0xF);
                if(unit==0x04){
                    glucoseType=0;
                }else if(unit==0x05){
                    glucoseType=1;
                }else if(unit==0x06){
                    glucoseType=2;
                }
            }
            // Base time: the year is little-endian in bytes 3-4, then month, day, hour, minute and
            // second in bytes 5-9. The concentration follows at index 10, or at 12 when the extra
            // field is present.
            int nYear=((pMeasurementData[4] & 0xff) << 8) + (pMeasurementData[3] & 0xff);
            int nMonth=(pMeasurementData[5] & 0xff);
            int nDay=(pMeasurementData[6] & 0xff);
            int nHour=(pMeasurementData[7] & 0xff);
            int nMinute=(pMeasurementData[8] & 0xff);
            int nSecond=(pMeasurementData[9] & 0xff);
            index=10;
            if ((u8Flags & 0x01) > 0) { //附加2字节字段
                index += 2;
            }
            short value=(short)((pMeasurementData[index++] & 0xff) | ((pMeasurementData[index++] & 0xff) << 8));
            // A record whose time and raw value both equal the last reported one is skipped, so a
            // repeated record is not reported twice. The stored copy is updated only after a
            // report.
            if(blueDev.preRecordTime_Year==nYear && blueDev.preRecordTime_Month==nMonth && blueDev.preRecordTime_Day==nDay
                    &&blueDev.preRecordTime_Hour==nHour&&blueDev.preRecordTime_Minute==nMinute&&blueDev.preRecordTime_Second==nSecond&&blueDev.preRecordValue==value){
                return;
            }
            double fVlaue=Constants.sfloat2float(value);
            // When flag bit 0x04 is clear, the value is divided by 0.1818. In every case it is
            // then multiplied by 1000, so a decoded 0.0054 with the bit set becomes 5.4 and
            // glucose reports about 540. Uric acid is scaled by 1000 instead of 100.
            if((u8Flags&0x04)==0){//单位换算
                fVlaue=fVlaue/0.1818;
            }
            fVlaue=fVlaue*1000;
            if(glucoseType==0){
                SurveyDataReport.bloodsugar(context, blueDev, 0, 0, (int)(fVlaue*100));
            }else if(glucoseType==1){
                SurveyDataReport.uricacid(context, blueDev, 0, 0, (int)(fVlaue*1000));
            }else if(glucoseType==2){
                SurveyDataReport.bloodcholesterol(context, blueDev, 0, 0, (int)(fVlaue*100));
            }
            blueDev.preRecordTime_Year=nYear;
            blueDev.preRecordTime_Month=nMonth;
            blueDev.preRecordTime_Day=nDay;
            blueDev.preRecordTime_Hour=nHour;
            blueDev.preRecordTime_Minute=nMinute;
            blueDev.preRecordTime_Second=nSecond;
            blueDev.preRecordValue=value;
        }
    };
    //sinocare 血糖仪
    public static SurveyBleParse surveyBleParse_blood_glucose_sinocare_air = new SurveyBleParse() {

        @Override
        public void onParse(Context context, BlueDev blueDev, UUID service, UUID character) {
            int pktsize = getFreeLenRecvBuf(blueDev.getWritePos(), blueDev.getReadPos());
            byte[] buf = readData(blueDev, pktsize);
            blueDev.setWritePos(0x00);
            blueDev.setReadPos(0x00);
            // A single notification of at least 14 bytes with this header and byte 5 equal to 4 is
            // reported directly. Byte 13, read unsigned, is divided by 10 and multiplied by 100,
            // so 50 gives 500.
            if (pktsize >= 14 && buf[0] == 0x53 && buf[1] == 0x4E && buf[2] == 0x12 && buf[5] == 0x04) {
                int value = (int) ((buf[13] & 0xff) / 10.0 * 100);
                SurveyDataReport.bloodsugar(context, blueDev, 0, 0, value);
                return;
            }

            // Other data goes to a frame assembler whose progress lives in blueDev.recvSize and
            // blueDev.buf, so a frame may span notifications. The header is 0x53 0x4E, then a
            // length byte that must be 0x15, which makes the expected size 0x15 + 3 = 24.
            for (int idx = 0; idx < pktsize; idx++) {
                byte ch = buf[idx];
                if ((blueDev.recvSize == 0 && ch == 0x53) || (blueDev.recvSize == 1 && ch == 0x4E)) {
                    blueDev.buf[blueDev.recvSize++] = ch;
                    continue;
                }
                if (blueDev.recvSize == 2 && ch == (byte) 0x15) {
                    blueDev.buf[blueDev.recvSize++] = ch;
                    blueDev.pktSize = ch + 3;
                } else if (blueDev.recvSize > 2) {
                    // If blueDev.buf is full, assembly restarts and the byte is dropped.
                    if (blueDev.recvSize >= blueDev.buf.length) {
                        blueDev.recvSize = 0;
                        continue;
                    }
                    blueDev.buf[blueDev.recvSize++] = ch;
                    if (blueDev.recvSize >= blueDev.pktSize) {
                        if (blueDev.recvSize < 17) {
                            blueDev.recvSize = 0;
                            continue;
                        }
                        // Only frames whose bytes 2..5 are 15 00 20 04 are decoded. Byte 14 zero
                        // means glucose, reported as byte 16 unsigned times 10; otherwise uric
                        // acid is decoded as an SFLOAT from bytes 15 (high) and 16 (low).
                        if (blueDev.buf[2] == (byte) 0x15 && blueDev.buf[3] == 0x00&& blueDev.buf[4] == 0x20 && blueDev.buf[5] == 0x04) {
                            if(blueDev.buf[14] == 0){//血糖
                                int value=blueDev.buf[16]/10;
                                SurveyDataReport.bloodsugar(context, blueDev, 0, 0, (blueDev.buf[16] & 0xff)*10);
                            }else{//尿酸
                                int value=(int)Constants.sfloat2float((short)((blueDev.buf[16] & 0xff) | (short)blueDev.buf[15] << 8));
                                SurveyDataReport.uricacid(context, blueDev, 0, 0, value);
                            }
                        }
                        blueDev.recvSize = 0;
                    }
                } else {
                    // Any unexpected byte while the header is being matched, including a length
                    // byte other than 0x15, restarts the search.
                    blueDev.recvSize = 0;
                }
            }
        }
    };
    //YMSR-P701
    public static SurveyBleParse surveyBleParse_sr_ymsr_p701 = new SurveyBleParse() {

        @Override
        public void onParse(Context context, BlueDev blueDev, UUID service, UUID character) {
            int pktsize = getFreeLenRecvBuf(blueDev.getWritePos(), blueDev.getReadPos());
            byte[] buf = readData(blueDev, pktsize);
            blueDev.setWritePos(0x00);
            blueDev.setReadPos(0x00);
            // Every notification sets the close delay to 30.
            blueDev.u8CloseDelay=30;
            // A packet with header 0D 0C 07 87 is answered with a 7-byte reply that echoes byte 5
            // and ends with a checksum from Constants.CalcXor starting at byte 1. Nothing is sent
            // when byte 5 is zero.
            if (pktsize >= 7 && buf[0] == (byte) 0x0d && buf[1] == (byte) 0x0c && buf[2] == (byte) 0x07 && buf[3] == (byte) 0x87 ) { /* 应答 */
                byte[] data=new byte[7];
                data[0] = (byte) 0x0d;
                data[1] = (byte) 0xc9;
                data[2] = (byte) 0x07;
                data[3] = (byte) 0x86;
                data[4] = buf[5];
                data[5] = 0;

                data[6]=Constants.CalcXor(data,1,5);
                if(buf[5]!=0){
                    blueDev.bluetoothClient.write(blueDev.getSsid(), service, blueDev.getBlueWriteNotifyUUID(), data, new BleWriteResponse() {
                        @Override
                        public void onResponse(int i) {
                        }
                    });
                }
            }else if (pktsize >= 17 && buf[0] == (byte) 0x0d && buf[1] == (byte) 0x0c && buf[2] == (byte) 0x11 && buf[3] == (byte) 0x88 ) { /* 跳绳数据 */
                // Hop count and elapsed time are 32-bit big-endian values in bytes 4-7 and 8-11,
                // built by shifting in one byte at a time. Bytes 00 00 01 2C give 300 hops, and
                // both values are cast to int for the report.
                long hops=((((long)(buf[4] & 0xff) << 8)+(buf[5] & 0xff)<<8)+(buf[6] & 0xff)<<8)+(buf[7] & 0xff);
                long usetime=((((long)(buf[8] & 0xff) << 8)+(buf[9] & 0xff)<<8)+(buf[10] & 0xff)<<8)+(buf[11] & 0xff);
                byte status=buf[12];
                byte lower_pulse=buf[13];
                byte higher_pulse=buf[14];
                byte diff_pulse=buf[15];
                SurveyDataReport.ropeskip(context, blueDev, (int)hops, (int)usetime);
            }
        }
    };
    //prince 100NW 血氧仪
    public static SurveyBleParse surveyBleParse_blood_oxygen_prince_100nw = new SurveyBleParse() {

        @Override
        public void onParse(Context context, BlueDev blueDev, UUID service, UUID character) {
            int pktsize = getFreeLenRecvBuf(blueDev.getWritePos(), blueDev.getReadPos());
            byte[] buf = readData(blueDev, pktsize);
            blueDev.setWritePos(0x00);
            blueDev.setReadPos(0x00);
            // A state machine in blueDev.state assembles frames across notifications: 0xAA, 0x55,
            // one free byte, a length byte, then data until pktSize + 4 bytes are held.
            for (int idx = 0; idx < pktsize; idx++) {
                byte ch = buf[idx];
                switch (blueDev.state) {
                    case 0x00:// init
                        if (ch == (byte) 0xAA) {
                            blueDev.state = 1;
                            blueDev.buf[0] = ch;
                            blueDev.recvSize = 1;
                        }
                        break;
                    case 0x01:// 0xAA
                        if (ch == (byte) 0x55) {
                            blueDev.state = 2;
                            blueDev.buf[blueDev.recvSize++] = ch;
                        } else {
                            blueDev.state = 0;
                        }
                        break;
                    case 0x02:// 0x55
                        blueDev.state = 3;
                        blueDev.buf[blueDev.recvSize++] = ch;
                        break;
                    case 0x03:// len
                        blueDev.state = 4;
                        blueDev.buf[blueDev.recvSize++] = ch;
                        blueDev.pktSize = ch;
                        break;
                    case 0x04:// data
                        // In the data state, a full buf makes assembly restart at index 0 before
                        // the byte is stored.
                        if (blueDev.recvSize >= blueDev.buf.length)
                            blueDev.recvSize = 0;
                        blueDev.buf[blueDev.recvSize++] = ch;
                        if (blueDev.recvSize >= blueDev.pktSize+4) {
                            // A frame with bytes 3..6 equal to 06 21 01 02 and byte 7 equal to 1
                            // sets end, so the next reading is reported as the session's last.
                            if (blueDev.buf[3] == 0x06 && blueDev.buf[4] == 0x21 && blueDev.buf[5] == 0x01 && blueDev.buf[6] == 0x02) {
                                //结束标志
                                if(blueDev.buf[7] == 1){
                                    blueDev.end = 1;
                                }
                            }else if (blueDev.buf[3] == 0x08 && blueDev.buf[5] != 0x00 && blueDev.buf[6] != 0x00) {
                                //血氧,脉率
                                boolean start=false;
                                boolean end=false;

                                // A reading frame (byte 3 equal to 8, with nonzero SpO2 in byte 5
                                // and pulse in byte 6) is flagged start if it is the first since
                                // start was cleared. If an end frame arrived since, it is flagged
                                // end and both flags are cleared for a new session.
                                if (blueDev.start == 0) {
                                    blueDev.start = 1;
                                    blueDev.end = 0;
                                    start = true;
                                }
                                if (blueDev.end == 1) {
                                    blueDev.start = 0;
                                    blueDev.end = 0;
                                    end = true;
                                }
                                byte SpO2=blueDev.buf[5];
                                byte PR=blueDev.buf[6];
                                // The last values are kept so surveyBlePost_BloodOxygen can report
                                // them as a final reading if the link drops mid-session.
                                blueDev.value[0]=SpO2;
                                blueDev.value[1]=PR;
                                SurveyDataReport.bloodoxygen(context, blueDev, start, end, SpO2, PR);
                            }
                            // All assembly state is cleared after any complete frame, recognised
                            // or not.
                            blueDev.state = 0;
                            blueDev.pktSize = 0;
                            blueDev.recvSize = 0;
                        }
                        break;
                }
            }
        }
    };
    //O2Ring
    public static SurveyBleParse surveyBleParse_blood_oxygen_o2ring = new SurveyBleParse() {
        @Override
        public void onParse(Context context, BlueDev blueDev, UUID service, UUID character) {
            int pktsize = getFreeLenRecvBuf(blueDev.getWritePos(), blueDev.getReadPos());
            byte[] buf = readData(blueDev, pktsize);
            blueDev.setWritePos(0x00);
            blueDev.setReadPos(0x00);
            for (int idx = 0; idx < pktsize; idx++) {
                byte u8Value = buf[idx];
                // Assembles frames in blueDev.recvSize across notifications. The first three bytes
                // must be 0x55, 0x00, 0xFF, after which every byte is taken; a header mismatch
                // restarts the count.
                if(blueDev.recvSize == 0  && u8Value == (byte) 0x55||
                        blueDev.recvSize == 1&& u8Value == (byte) 0x00||
                        blueDev.recvSize == 2&& u8Value == (byte) 0xFF||
                        blueDev.recvSize > 2){
                    // Each accepted byte resets u8RequestDelay to 15 and recvTimeout to 0.
                    blueDev.u8RequestDelay=15;
                    blueDev.recvTimeout=0;
                    // Only the first 64 bytes are stored, but recvSize keeps counting so the frame
                    // end is still found.
                    if(blueDev.recvSize<64) {
                        blueDev.buf[blueDev.recvSize] = u8Value;
                    }
                    blueDev.recvSize++;
                    if(blueDev.recvSize>5){
                        // The frame ends when recvSize reaches byte 5 plus 8, so a byte 5 of 0x20
                        // ends the frame after 40 bytes.
                        if(blueDev.recvSize>=(blueDev.buf[5]+8)){
                            // A reading with nonzero SpO2 (byte 7) and pulse (byte 8) is stored
                            // and reported, and the close delay is set to 150. start is flagged on
                            // the first reading since the post hook cleared it; end is never sent
                            // from here.
                            if(blueDev.buf[7] != (byte)0 && blueDev.buf[8] != (byte)0) {
                                boolean start=false;
                                if (blueDev.start == 0) {
                                    blueDev.start = 1;
                                    start = true;
                                }
                                blueDev.u8CloseDelay=150;
                                byte SpO2=blueDev.buf[7];
                                byte PR=blueDev.buf[8];
                                blueDev.value[0]=SpO2;
                                blueDev.value[1]=PR;
                                String s="surveyBleParse_blood_oxygen_o2ring,5,saturation="+SpO2+",pulseRate="+PR;
                                Log.d("SoftGateWay", s);

                                SurveyDataReport.bloodoxygen(context, blueDev, start, false, SpO2, PR);
                            }
                            blueDev.recvSize=0;
                        }
                    }
                }else{
                    blueDev.recvSize=0;
                }
            }
        }
    };

    /**
     * Writes a 2-byte Record Access Control Point command: opcode 0x04 with operator 0x01 asks for
     * the number of all stored records. The 0x05 reply is handled by
     * surveyBleParse_blood_glucose_gatt. Nothing is written if either UUID is unknown.
     */
    public static SurveyBleRequest surveyBleRequest_RACP = new SurveyBleRequest() {
        @Override
        public void onRequest(Context context, BlueDev blueDev) {
            byte[] bytes={0x04,0x01};
            if(blueDev.getBlueServiceUUID()!=null&&blueDev.getBlueWriteNotifyUUID()!=null)
            blueDev.bluetoothClient.write(blueDev.getSsid(), blueDev.getBlueServiceUUID(), blueDev.getBlueWriteNotifyUUID(), bytes, new BleWriteResponse() {
                @Override
                public void onResponse(int i) {
                }
            });
        }
    };
    /**
     * Sends a fixed 9-byte frame without waiting for a write response, and only when both UUIDs
     * are known.
     */
    public static SurveyBleRequest surveyBleRequest_O2Ring = new SurveyBleRequest() {
        @Override
        public void onRequest(Context context, BlueDev blueDev) {
            byte[] bytes={(byte) 0xAA,0x1B,(byte) 0xE4,0x00,0x00,0x01,0x00,0x00,(byte) 0x5E};
            if(blueDev.getBlueServiceUUID()!=null&&blueDev.getBlueWriteNotifyUUID()!=null)
                blueDev.bluetoothClient.writeNoRsp(blueDev.getSsid(), blueDev.getBlueServiceUUID(), blueDev.getBlueWriteNotifyUUID(), bytes, new BleWriteResponse() {
                    @Override
                    public void onResponse(int i) {
                    }
                });
        }
    };
    //YMSR-P701 发送时间戳
    public static SurveyBleRequest surveyBleRequest_YMSR_P701 = new SurveyBleRequest() {
        @Override
        public void onRequest(Context context, BlueDev blueDev) {
            // Sends the current Unix time in seconds after a fixed 4-byte header, as 4 big-endian
            // bytes of which only the low 32 bits survive, so 0x12345678 gives 12 34 56 78. The
            // last byte is a checksum from Constants.CalcXor starting at byte 1.
            Calendar calendar =Calendar.getInstance();
            long oldLongTime=calendar.getTimeInMillis()/1000;
            byte[] data=new byte[9];
            data[0] = (byte) 0x0d;
            data[1] = (byte) 0xc9;
            data[2] = (byte) 0x09;
            data[3] = (byte) 0x81;
            data[4] = (byte)(oldLongTime>>24);
            data[5] = (byte)(oldLongTime>>16);
            data[6] = (byte)(oldLongTime>>8);
            data[7] = (byte)(oldLongTime>>0);
            data[8]=Constants.CalcXor(data,1,7);

            if(blueDev.getBlueServiceUUID()!=null&&blueDev.getBlueWriteNotifyUUID()!=null)
                blueDev.bluetoothClient.write(blueDev.getSsid(), blueDev.getBlueServiceUUID(), blueDev.getBlueWriteNotifyUUID(), data, new BleWriteResponse() {
                    @Override
                    public void onResponse(int i) {
                    }
                });
        }
    };

    /**
     * Reports a reading held back by the GATT blood pressure parser for the J732 model, but only
     * if pktSize marks one as pending. Clearing pktSize afterwards prevents a second report, and
     * the report delay is zeroed.
     */
    public static SurveyBlePost surveyBlePost_blood_pressure_omron_j732 = new SurveyBlePost() {
        @Override
        public void onPost(Context context, BlueDev blueDev) {
            if(blueDev.pktSize!=0){
                blueDev.u8ReportDelay=0;
                SurveyDataReport.bloodpressure(context, blueDev, blueDev.value[0], (int)blueDev.value[1], (int)blueDev.value[2], (int)blueDev.value[3], (int)blueDev.value[4]);
                blueDev.pktSize=0;
            }
        }
    };
    /**
     * On disconnect, closes an open oxygen session by reporting the last stored values with the
     * end flag, unless an end was already sent. start is cleared either way.
     */
    public static SurveyBlePost surveyBlePost_BloodOxygen = new SurveyBlePost() {
        @Override
        public void onPost(Context context, BlueDev blueDev) {
            if (blueDev.start != 0) {
                blueDev.start = 0;
                if (blueDev.end == 0) {
                    blueDev.end = 1;
                    SurveyDataReport.bloodoxygen(context, blueDev, false, true, blueDev.value[0], blueDev.value[1]);
                }
            }
        }
    };
    /**
     * Reports the last stored temperature with start false and the last flag true, once per
     * session. It clears start so the mmct201 parser flags its next reading as a new start.
     */
    public static SurveyBlePost surveyBlePost_thermometer = new SurveyBlePost() {
        @Override
        public void onPost(Context context, BlueDev blueDev) {
            if (blueDev.start != 0) {
                blueDev.start = 0;
                SurveyDataReport.temperature(context, blueDev, 0, 0, blueDev.value[0], false, true);
            }
        }
    };

}
