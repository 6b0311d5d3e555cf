/*
 * Streams live stethoscope audio from the first managed device and shows heart-rate, arrhythmia
 * and time text next to a line chart. A button click asks the HT2C SDK for a stream. The video
 * callback then opens and starts real-time play from the JSON it receives, and the media callbacks
 * hand over the format header and raw audio buffers. Audio goes to a lazily created AudioTrack
 * under a shared static lock, and that same lock guards the track's release when the view is
 * destroyed. The format header must arrive before audio, since its sample rate sizes the track.
 */
package com.belvolix.health.fragment;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.belvolix.health.R;
import com.belvolix.health.common.Constants;
import com.belvolix.health.utils.AudioBufferUtil;
import com.belvolix.health.utils.LogUtil;
import com.belvolix.ht2clib.HT2CApi;
import com.belvolix.ht2clib.HT2CResponse;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.xclcharts.chart.LineData;

/**
 * 听诊器
 */
public class StethoScopeFragment extends Fragment {
    private static final String TAG =StethoScopeFragment.class.getSimpleName();;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    // 音频帧头标志
    private static final int AUDIO_FRAME_FLAG = 1028933668;

    /**
     * Static monitor shared by the SDK audio callback, the parsing thread and onDestroyView, so
     * the AudioTrack is never written while being released.
     */
    private static final Object audioLockObj = new Object();


    public AudioBufferUtil mAudioBufferUtil = new AudioBufferUtil();
    /**
     * Loop condition for the parsing thread; clearing it in onDestroyView ends that loop.
     */
    private boolean isAudioTaskRun = false;
    private int mAudioMinBufferSize;
    private AudioTrack audioTrack = null;

    private String mParam1;
    private String mParam2;

    private Button btnStetho;
    private LineChart mlineChart;
    private TextView tvHeartRate;
    private TextView tvArrtythmia;
    private TextView tvTime;

    Legend legend;
    LineData lineData;
    List<Float> lists = new ArrayList<>();
    /**
     * Stream format from the SDK head callback; its sample rate is used when the AudioTrack is
     * first created.
     */
    private HT2CResponse.HtcNetMediaFormat mFormat;
    com.github.mikephil.charting.data.LineData mLineData;
    List<Entry> entries = new ArrayList<>();
    LineDataSet lineDataSet = null;

    /**
     * True while a stream has been requested or is playing; the button click toggles it.
     */
    private boolean bListen = false;

    private String mHeartRate = "";
    private String mArrtythmia = "";
    private String mTime = "";
    private Context context = null;

    public StethoScopeFragment() {
        // Required empty public constructor
    }

    public static StethoScopeFragment newInstance(String param1, String param2) {
        StethoScopeFragment fragment = new StethoScopeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public static StethoScopeFragment newInstance() {
        StethoScopeFragment fragment = new StethoScopeFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_stetho_scope, container, false);
        initView(view);
        return view;
    }

    /**
     * Tears down SDK playback before releasing audio, and sets the track to null so a later buffer
     * would build a fresh one.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        HT2CApi.netSdkStopRealPlay();
        HT2CApi.netSdkCloseRealPlay();
        HT2CApi.netSdkCleanup();
        this.isAudioTaskRun = false;
        synchronized (audioLockObj) {
            if(audioTrack != null)
            {
                audioTrack.release();
                audioTrack = null;
            }
        }
    }

    private void initView(View view){
        context = getContext();
        btnStetho = view.findViewById(R.id.btn_stetho_scope);
        mlineChart = view.findViewById(R.id.line_chart_stetho_scope);
        tvHeartRate = view.findViewById(R.id.tv_heartrate_stetho_scope);
        tvArrtythmia = view.findViewById(R.id.tv_arrhythmia_stetho_scope);
        tvTime = view.findViewById(R.id.tv_time_stetho_scope);
        // Toggles listening: stopping ends SDK play and cleans up at once, while starting only
        // requests the stream and disables the button until the video callback answers.
        btnStetho.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(bListen){
                    HT2CApi.netSdkStopRealPlay();
                    HT2CApi.netSdkCloseRealPlay();
                    HT2CApi.netSdkCleanup();
                    btnStetho.setText(getString(R.string.startauscultation));
                    bListen = !bListen;
                }else {
                    // With no managed device nothing happens and bListen stays false, so the next
                    // click tries to start again.
                    if(Constants.mManageDeviceList.size() > 0){
                        int devdbid = Constants.mManageDeviceList.get(0).getDevdbid();
                        HT2CApi.requestVideo(1,devdbid,73,0,0,1,30);
                        btnStetho.setEnabled(false);
                        btnStetho.setText(getString(R.string.stopauscultation));
                        bListen = !bListen;
                    }
                }
            }
        });

        // Called with a JSON reply to requestVideo; it opens real-time play against the LAN stream
        // server address, port and access token it names.
        HT2CResponse.setOnVideoListener(new HT2CResponse.OnVideoListener() {
            @Override
            public void video(byte[] bytes) {
                String strJson = new String(bytes);
                try {
                    JSONObject jsonObject = new JSONObject(strJson);
                    String strRealPlayUrl = jsonObject.getString("resourceuri");
                    String serverip = jsonObject.getString("streamserverip_lan");
                    int serverport = jsonObject.getInt("streamserverport_lan");
                    String accesstoken = jsonObject.getString("streamserveraccesstoken");
                    // The SDK is initialised, opened and started in that order, the reverse of the
                    // stop, close and cleanup sequence used elsewhere.
                    HT2CApi.netSdkInit();
                    HT2CApi.netSdkOpenRealPlay(strRealPlayUrl,serverip,
                            "",serverport,"","",0,
                            accesstoken,0);
                    HT2CApi.netSdkStartRealPlay();
                    FragmentActivity activity = getActivity();
                    // The callback may not run on the main thread, so the button is re-enabled
                    // through runOnUiThread; if the fragment is detached this is skipped.
                    if (activity != null) activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            btnStetho.setEnabled(true);
                        }
                    });
                } catch (JSONException e) {
                    // A missing key only prints the trace, so the button stays disabled.
                    e.printStackTrace();
                }

            }
        });

        // 为SDK注册屏幕传输流数据回调
        HT2CResponse.setOnMediaListener(new HT2CResponse.OnMediaListener() {

            @Override
            public void videoBuffer(byte[] data) {
            }

            @Override
            public void head(HT2CResponse.HtcNetMediaFormat data) {
                // Clearing the buffer here keeps bytes from an earlier stream from being parsed
                // against the new format.
                mFormat = data;
                mAudioBufferUtil.clear();
            }

            @Override
            public void audioBuffer(byte[] data) {
                audioPlay(data);
            }

        });
    }

    /**
     * Fixes the x range at 0 to 20 with at most 5 units visible, and the y range at 0 to 1; the
     * right axis is configured the same way but hidden.
     */
    private void setXYAxis(LineChart mlineChart, XAxis xAxis, YAxis leftYAxis,YAxis rightYAxis){
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setAxisMinimum(0f);
        xAxis.setAxisMaximum(20f);
        xAxis.setLabelCount(4, false);
        xAxis.setGranularity(1f);
        mlineChart.setVisibleXRangeMaximum(5);



        leftYAxis.setAxisMinimum(0f);
        rightYAxis.setAxisMinimum(0f);
        leftYAxis.setAxisMaximum(1f);
        rightYAxis.setAxisMaximum(1f);
        leftYAxis.setLabelCount(1000);
        leftYAxis.setGranularity(0.001f);
        rightYAxis.setLabelCount(1000);
        rightYAxis.setGranularity(0.001f);
        mlineChart.setVisibleYRangeMaximum(30f, YAxis.AxisDependency.LEFT);
        mlineChart.setVisibleYRangeMaximum(30f, YAxis.AxisDependency.RIGHT);


        rightYAxis.setEnabled(false);




    }

    private void createLegend(Legend legend){
        legend.setForm(Legend.LegendForm.LINE);
        legend.setTextSize(12f);
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
        legend.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        legend.setDrawInside(false);
        legend.setEnabled(true);
    }

    /**
     * The first call builds the single heart-rate data set on the shared entries list and attaches
     * it to the chart; later calls only set a minimum visible x range and redraw.
     */
    public void createLine(int length) {
        if(mLineData == null){
            lineDataSet = new LineDataSet(entries,context.getString(R.string.heartrate));
            ArrayList<ILineDataSet> lineDataSets = new ArrayList<>();
            lineDataSets.add(lineDataSet);
            mLineData = new com.github.mikephil.charting.data.LineData(lineDataSets);
            mlineChart.setData(mLineData);
        }else{
            mlineChart.setVisibleXRangeMinimum(3);
            mlineChart.invalidate();

        }

    }

    public void setHeartRate(String strHearRate){
        this.mHeartRate = strHearRate;
        setTextUpdate();
    }

    public void setArrtythmia(String strArrtythmia){
        this.mArrtythmia = strArrtythmia;
        setTextUpdate();
    }

    public void setTime(String strTime){
        this.mTime = strTime;
        setTextUpdate();
    }

    public void clearData(){
        this.mHeartRate = "";
        this.mArrtythmia = "";
        this.mTime = "";
        setTextUpdate();
    }

    /**
     * Each view is null-checked, so the setters can be called before onCreateView and the stored
     * strings still appear once onResume reapplies them.
     */
    public void setTextUpdate(){
        if(tvHeartRate != null)
            tvHeartRate.setText(this.mHeartRate);
        if(tvArrtythmia != null)
            tvArrtythmia.setText(this.mArrtythmia);
        if(tvTime != null)
            tvTime.setText(this.mTime);

    }

    @Override
    public void onResume() {
        setTextUpdate();
        super.onResume();
    }

    /**
     * The x value is the list size after adding, so the first value sits at x = 1, the second at x
     * = 2, and so on.
     */
    public void addValue(float value){
        lists.add(value);
        entries.add(new Entry(lists.size(),value));
    }

    FileOutputStream mOutputStreamRecord = null;
    /**
     * On the first call it creates DCIM/yiliao/ and a file named HT_ plus a yyyyMMdd_HHmmss
     * timestamp with a .wav suffix, then keeps the stream open so later calls append to it. If
     * directory or file creation fails it returns with the stream still null, so the next call
     * tries again.
     */
    private void saveFile(byte[] data)
    {
        try {
            if(mOutputStreamRecord == null)
            {
                File mFileRecord = null;
                try
                {
                    mFileRecord = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/yiliao/");
                    if (!mFileRecord.exists()) {
                        if (!mFileRecord.mkdirs()) {
                            LogUtil.d(TAG,"failed to create directory " + "目录创建失败");
                            return;
                        }
                    }
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.SIMPLIFIED_CHINESE);
                    String strTime = sdf.format(new Date());
                    String strFileName = "HT_" + strTime;
                    String mFilePath = mFileRecord.getPath()+ File.separator + strFileName + ".wav";
                    mFileRecord = new File(mFilePath);
                    if (mFileRecord != null) {
                        if (!mFileRecord.exists()) {
                            if (!mFileRecord.createNewFile()) {
                                LogUtil.d(TAG,"failed to create file " + "文件创建失败");
                                return;
                            }
                        }
                        mOutputStreamRecord = new FileOutputStream(mFileRecord);
                        mOutputStreamRecord.write(data);

                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
            else
            {
                mOutputStreamRecord.write(data);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds the shared lock, which Java monitors allow the parsing thread to re-enter. It creates
     * a streaming mono 16-bit PCM track with a 48000-byte buffer on first use and writes the whole
     * buffer.
     */
    private void audioPlay(byte[] data){
        synchronized (audioLockObj) {
        if(audioTrack == null){
            audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, mFormat.audio_samplesrate,AudioFormat.CHANNEL_OUT_MONO,AudioFormat.ENCODING_PCM_16BIT, 48000,AudioTrack.MODE_STREAM);
            audioTrack.play();//play the AudioTrack
        }
        audioTrack.write(data, 0, data.length);
        }
    }

    //接受音频流线程函数
    private void createAudioThread()
    {
        new Thread(new Runnable() {

            @Override
            public void run() {
                while(isAudioTaskRun)
                {
                    synchronized(audioLockObj)
                    {
                        if (mAudioBufferUtil.getReadable())
                        {
                            byte[] b = mAudioBufferUtil.read(4);
                            // The read position advances 8 bytes before the marker is checked, so
                            // a mismatch skips those 8 bytes and the loop tries again from there.
                            mAudioBufferUtil.moveReadPos(8);
                            int flag = bytesToInt(b, 0);
                            if (flag != AUDIO_FRAME_FLAG)
                                continue;
                            b = mAudioBufferUtil.read(4);
                            // The length is decoded little-endian, the same as the marker; bytes
                            // 10 01 00 00 give 16 + 256 = 272 payload bytes.
                            int len = bytesToInt(b, 0);
                            mAudioBufferUtil.moveReadPos(4);
                            byte[] readb = mAudioBufferUtil.read(len);
                            mAudioBufferUtil.moveReadPos(len);
                            mAudioBufferUtil.addReadPkg(1);
                            audioPlay(readb);
                        }
                    }
                }
            }
        }).start();
    }
    /**
     * Assembles four bytes little-endian, lowest byte first, for example {0x01,0x02,0x00,0x00}
     * gives 0x0201 = 513. The result is negative when bytes[start+3] is 0x80 or more.
     */
    public int bytesToInt(byte[] bytes,int start) {
        int int1=bytes[start] & 0xff;
        int int2=(bytes[start+1] & 0xff)<<8;
        int int3=(bytes[start+2] & 0xff)<<16;
        int int4=(bytes[start+3] & 0xff)<<24;
        return int1|int2|int3|int4;
    }
}
