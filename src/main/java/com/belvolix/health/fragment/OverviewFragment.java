/*
 * Shows the selected member's health survey cards in a RecyclerView that can switch between a
 * one-column list and a two-column grid, with a header for the member's avatar and nickname.
 * updateCardPos rebuilds the card list under the shared ReentrantLock from the member's stored
 * JSON "setinfo" array of type ids. updateOverview then copies the latest readings from Constants
 * into the matching cards, and updateLineChart pulls the per-type event lists. Every refresh ends
 * by posting to mHandler, whose handleMessage gives mList and the ten event lists to the adapter.
 * onResume refreshes only the header, while a message posted through msgPostTabItemUpdate
 * refreshes the header and also rebuilds the cards.
 */
package com.belvolix.health.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvolix.health.R;
import com.belvolix.health.activity.EditCardActivity;
import com.belvolix.health.activity.MainActivity;
import com.belvolix.health.activity.PrintPreviewActivity;
import com.belvolix.health.adapter.OverviewListRecyclerViewAdapter;
import com.belvolix.health.common.Constants;
import com.belvolix.health.common.DeviceModel;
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
import com.belvolix.health.entity.TemperatureEventEntity;
import com.belvolix.health.entity.UricAcidEventEntity;
import com.belvolix.health.entity.WeightEventEntity;
import com.belvolix.health.pojo.UserSet;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link OverviewFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class OverviewFragment extends Fragment implements View.OnClickListener{
    private static final String TAG = "OverviewFragment";
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";


    /**
     * Clickable member row (a LinearLayout despite the name); tapping it opens the member picker
     * dialog in onClick.
     */
    private LinearLayout ivSelf = null;
    private CircleImageView ivAvator = null;
    private TextView tvNickName = null;

    private TextView tvEditCard;
    private ImageView ivMedicalReport;
    private ImageView ivSurveyOverviewType;
    private RecyclerView recyclerView;
    private OverviewListRecyclerViewAdapter mAdapter;
    /**
     * Backing list for the cards, with one entry per recognised type id in setinfo order. The
     * adapter receives this same instance in initView and again on every handler refresh, and it
     * is cleared and rebuilt only while holding lock.
     */
    private List<OverviewEntity> mList = new ArrayList<OverviewEntity>();

    /**
     * Mirrors the adapter's item type and the RecyclerView's layout manager, and starts at 0 to
     * match the LinearLayoutManager installed in initView.
     */
    private int mSurveyOverviewType = 0;    //0:列表视图 1:网格视图

    // TODO: Rename and change types of parameters
    private String mParam1;
    private String mParam2;

    public OverviewFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment OverviewFragment.
     */
    // TODO: Rename and change types and number of parameters
    public static OverviewFragment newInstance(String param1, String param2) {
        // Puts both strings into the arguments Bundle, so onCreate can restore them into mParam1
        // and mParam2 even after the system recreates the fragment.
        OverviewFragment fragment = new OverviewFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Creates the fragment without arguments, so getArguments is null in onCreate and mParam1 and
     * mParam2 stay null.
     */
    public static OverviewFragment newInstance() {
        OverviewFragment fragment = new OverviewFragment();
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
        View viewFragment = inflater.inflate(R.layout.fragment_overview, container, false);
        // initView must run first because updateCardPos and its handler use recyclerView, mAdapter
        // and the list it wires up.
        initView(viewFragment);
        updateCardPos();
        return viewFragment;
    }

    /**
     * Binds each header control to this fragment's onClick, attaches the adapter over mList in
     * list layout, and empties mList under the lock.
     */
    private void initView(View viewFragment) {
        tvEditCard = viewFragment.findViewById(R.id.tv_edit_card);
        tvEditCard.setOnClickListener(this);
        ivMedicalReport = viewFragment.findViewById(R.id.iv_medicalreport);
        ivMedicalReport.setOnClickListener(this);
        ivSurveyOverviewType = viewFragment.findViewById(R.id.iv_surveyoverview_type);
        ivSurveyOverviewType.setOnClickListener(this);

        ivSelf = viewFragment.findViewById(R.id.layout_self);
        ivSelf.setOnClickListener(this);
        ivAvator = viewFragment.findViewById(R.id.iv_avator);
        tvNickName = viewFragment.findViewById(R.id.tv_nickname);

        recyclerView = viewFragment.findViewById(R.id.recycler_view_overview);
        mAdapter = new OverviewListRecyclerViewAdapter(mList, getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position indexes mList directly, so the history screen opens for the
                // survey type of the card that was tapped.
                OverviewEntity overviewEntity = mList.get(position);
                Constants.enterHistoryActivity(getContext(), overviewEntity.getSurveytype());
            }
        });
        // Takes the same lock as updateCardPos, so this clear cannot interleave with a rebuild in
        // progress.
        lock.lock();
        try{
            mList.clear();
        }catch(Exception e){
        }finally {
            lock.unlock();
        }

    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch(view.getId()){
            case R.id.iv_medicalreport:
                intent = new Intent(getContext(), PrintPreviewActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_edit_card:
                // Editing cards needs an existing selected member; without one a toast asks the
                // user to create a member and no screen opens.
                SurveyMemberEntity surveyMemberEntity = Constants.getSurveyMember(Constants.surveyMemberSelected);
                if(surveyMemberEntity == null){
                    Toast.makeText(getContext(), getResources().getString(R.string.reqcreatesurveymember), Toast.LENGTH_SHORT).show();
                    return;
                }
                intent = new Intent(getContext(), EditCardActivity.class);
                intent.putExtra("cardlist_edittype",1);
                // The result comes back through onActivityResult, which only forwards it to the
                // superclass.
                startActivityForResult(intent, 2011);
            break;
            case R.id.iv_surveyoverview_type:
                // Switching mode changes the icon, the adapter type and the layout manager
                // together; notifyDataSetChanged makes the existing rows rebind for the new
                // layout.
                if(mSurveyOverviewType == 0){
                    ivSurveyOverviewType.setImageResource(R.mipmap.good_type_grid);
                    mAdapter.setType(1);
                    recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
                    mAdapter.notifyDataSetChanged();
                    mSurveyOverviewType = 1;
                }else{
                    ivSurveyOverviewType.setImageResource(R.mipmap.good_type_linear);
                    mAdapter.setType(0);
                    recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                    mAdapter.notifyDataSetChanged();
                    mSurveyOverviewType = 0;
                }
                break;
            case R.id.layout_self:
                // The dialog's callback only calls the static
                // MainActivity.SurveyMemberSelectedChange; this fragment does not refresh its own
                // header or cards here.
                SelUserDialog dialogSelUser = new SelUserDialog(getContext(), R.style.BottomDialogStyle, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MainActivity.SurveyMemberSelectedChange();
                    }
                });
                dialogSelUser.show();
                break;
        }
    }

    /**
     * Per-type event lists passed to the adapter by mHandler. updateLineChart replaces each
     * reference with the list returned by Constants instead of filling these instances.
     */
    private List<BloodOxygenEventEntity> list_BloodOxygen = new ArrayList<BloodOxygenEventEntity>();
    private List<BloodPressureEventEntity> list_BloodPressure = new ArrayList<BloodPressureEventEntity>();
    private List<BloodSugarEventEntity> list_BloodSugar = new ArrayList<BloodSugarEventEntity>();
    private List<GripEventEntity> list_Grip = new ArrayList<GripEventEntity>();
    private List<TemperatureEventEntity> list_Temperature = new ArrayList<TemperatureEventEntity>();
    private List<WeightEventEntity> list_Weight = new ArrayList<WeightEventEntity>();
    private List<CholesterolEventEntity> list_Cholesterol = new ArrayList<CholesterolEventEntity>();
    private List<UricAcidEventEntity> list_UricAcid = new ArrayList<UricAcidEventEntity>();
    private List<RopeSkipEventEntity> list_RopeSkip = new ArrayList<RopeSkipEventEntity>();
    private List<BloodFatEventEntity> list_BloodFat = new ArrayList<BloodFatEventEntity>();
    /**
     * Rebuilds mList under the lock with one blank card for each type id in setinfo that
     * FindHealthSurveyType recognises, then fills in the readings and event lists. For example,
     * ids [a, b, c] where only b is unrecognised give two cards, a then c.
     */
    public void updateCardPos(){
        lock.lock();
        try{
            mList.clear();
            // An out-of-range selection leaves mList empty, and a refresh is still posted so
            // the adapter learns of it.
            if(Constants.surveyMemberSelected >= Constants.list_SurveyMember.size()) {
                mHandler.sendMessage(mHandler.obtainMessage());
                return;
            }
            SurveyMemberEntity se = Constants.getSurveyMember(Constants.surveyMemberSelected);
            // If UserSet_Find returns null, mList stays empty, but updateOverview and
            // updateLineChart still run and post a refresh.
            UserSet us = Constants.UserSet_Find(se.getDbid(),1);
            if(us != null){
                String setInfo = us.getSetInfo();
                try {
                    // setInfo must be a JSON object holding an integer array under "setinfo". A
                    // parse error is printed, and cards added before the bad element stay in the
                    // list.
                    JSONObject jsonObject=new JSONObject(setInfo);
                    JSONArray jsonArraySetInfo = jsonObject.getJSONArray("setinfo");
                    int len = jsonArraySetInfo.length();
                    for(int j=0;j<len;j++){
                        int typeid = jsonArraySetInfo.getInt(j);
                        if(DeviceModel.FindHealthSurveyType(typeid) == null) continue;
                        OverviewEntity oe = new OverviewEntity();
                        // Cards start with blank fields; updateOverview fills in the readings for
                        // the types that have one.
                        oe.setDbid(0);
                        oe.setDevdbid(0);
                        oe.setSurveytime("");
                        oe.setSurveytype(typeid);
                        oe.setSurveyRlt("");
                        oe.setSurveyMsg("");
                        oe.setSurveyUnit("");
                        mList.add(oe);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Both run while the lock is still held, so the readings are merged into a fully built
            // list.
            updateOverview();
            updateLineChart(-1);
        }catch(Exception e){
        }finally {
            lock.unlock();
        }
    }

    /**
     * Guards the clearing and rebuilding of mList in initView and updateCardPos; it is public, so
     * outside code can take it too.
     */
    public ReentrantLock lock = new ReentrantLock();

    @Override
    public void onResume() {
        // Only the header is refreshed on resume; the cards are rebuilt through updateCardPos,
        // either from onCreateView or from the tab-item handler.
        surveyMemberUpdate();   //因为，我们是对象,可能用户信息已经修改了。
        super.onResume();
    }


    /**
     * A non-negative type refreshes only the list in its matching case, and a value with no case
     * refreshes nothing. Any negative value reloads all ten lists. In every case a refresh message
     * is posted.
     */
    public void updateLineChart(int type){  //-1表示全部
        if(type>=0){
            switch (type){
                case 2:
                    list_BloodSugar = Constants.getList_Overview_BloodSugar();
                    break;
                case 1:
                    list_BloodPressure = Constants.getList_Overview_BloodPressure();
                    break;
                case 3:
                    list_BloodOxygen = Constants.getList_Overview_BloodOxygen();
                    break;
                case 5:
                    list_Temperature = Constants.getList_Overview_Temperature();
                    break;
                case 6:
                    list_Grip = Constants.getList_Overview_Grip();
                    break;
                case 9:
                    list_Weight = Constants.getList_Overview_Weight();
                    break;
                case 10:
                    list_Cholesterol = Constants.getList_Overview_Cholesterol();
                    break;
                case 11:
                    list_UricAcid = Constants.getList_Overview_UricAcid();
                    break;
                case 12:
                    list_RopeSkip = Constants.getList_Overview_RopeSkip();
                    break;
                case 13:
                    list_BloodFat = Constants.getList_Overview_BloodFat();
                    break;
            }
        }else{
            list_BloodOxygen = Constants.getList_Overview_BloodOxygen();
            list_BloodPressure = Constants.getList_Overview_BloodPressure();
            list_BloodSugar = Constants.getList_Overview_BloodSugar();
            list_Grip = Constants.getList_Overview_Grip();
            list_Temperature = Constants.getList_Overview_Temperature();
            list_Weight = Constants.getList_Overview_Weight();
            list_Cholesterol = Constants.getList_Overview_Cholesterol();
            list_UricAcid = Constants.getList_Overview_UricAcid();
            list_RopeSkip = Constants.getList_Overview_RopeSkip();
            list_BloodFat = Constants.getList_Overview_BloodFat();
        }
        Message msg = mHandler.obtainMessage();
        mHandler.sendMessage(msg);
    }

    /**
     * Blanks the text and id fields of every card, then for each entry from
     * Constants.getList_OverviewEntity copies its fields into the first card of the same survey
     * type. For example, cards [a, b] and readings for b and x leave card a blank, fill card b and
     * drop the x reading.
     */
    public void updateOverview(){
        try {
            for(int i = 0; i<mList.size();i++) {
                mList.get(i).setDbid(0);
                mList.get(i).setDevdbid(0);
                mList.get(i).setSurveytime("");
                mList.get(i).setSurveyRlt("");
                mList.get(i).setSurveyMsg("");
                mList.get(i).setSurveyUnit("");
            }
            List<OverviewEntity> list = Constants.getList_OverviewEntity();
            // A null list still posts a refresh, so the adapter shows the just-blanked cards.
            if (list == null) {
                Message msg = mHandler.obtainMessage();
                mHandler.sendMessage(msg);
                return;
            }
            for(int i = 0;i<list.size();i++){
                OverviewEntity overviewEntity = list.get(i);
                for(int j = 0; j<mList.size();j++){
                    if(mList.get(j).getSurveytype() != overviewEntity.getSurveytype()) continue;
                    mList.get(j).setDbid(overviewEntity.getDbid());
                    mList.get(j).setDevdbid(overviewEntity.getDevdbid());
                    mList.get(j).setSurveytime(overviewEntity.getSurveytime());
                    mList.get(j).setSurveytype(overviewEntity.getSurveytype());
                    mList.get(j).setSurveyRlt(overviewEntity.getSurveyRlt());
                    mList.get(j).setSurveyMsg(overviewEntity.getSurveyMsg());
                    mList.get(j).setSurveyUnit(overviewEntity.getSurveyUnit());
                    mList.get(j).setLevel(overviewEntity.getLevel());
                    // Stopping at the first match means that if setinfo repeats a type id, only
                    // the first of those cards receives the reading.
                    break;
                }
            }

            Message msg = mHandler.obtainMessage();
            mHandler.sendMessage(msg);
        }catch(Exception e){
            Log.e(TAG,Log.getStackTraceString(e));
        }
    }

    /**
     * Built without an explicit Looper, so it runs on the Looper of the thread that created the
     * fragment. It ignores the message contents and always pushes the current mList and all ten
     * event lists to the adapter.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            mAdapter.update(mList);
            mAdapter.setList_BloodOxygen(list_BloodOxygen);
            mAdapter.setList_BloodPressure(list_BloodPressure);
            mAdapter.setList_BloodSugar(list_BloodSugar);
            mAdapter.setList_Grip(list_Grip);
            mAdapter.setList_Temperature(list_Temperature);
            mAdapter.setList_Weight(list_Weight);
            mAdapter.setList_Cholesterol(list_Cholesterol);
            mAdapter.setList_UricAcid(list_UricAcid);
            mAdapter.setList_RopeSkip(list_RopeSkip);
            mAdapter.setList_BloodFat(list_BloodFat);
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // No request code has its own case, so every result goes straight to the superclass.
        switch (requestCode) {
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Shows the selected member if the index is in range, and otherwise falls back to the first
     * member. With no members at all, the avatar and nickname keep whatever they showed before.
     */
    public void surveyMemberUpdate(){
        SurveyMemberEntity se = null;
        if(Constants.surveyMemberSelected < Constants.list_SurveyMember.size()) {
            se = Constants.getSelectedSurveyMember();
        }else{
            if(Constants.list_SurveyMember.size()>0)
                se = Constants.getSurveyMember(0);
        }
        if(se != null) {
            ivAvator.setImageBitmap(se.getBitmap());
            tvNickName.setText(se.getNickname());
        }
    }

    /**
     * Handler that refreshes the header and then rebuilds the cards on its own Looper thread.
     */
    private Handler mHandlerTabItemUpdate = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            surveyMemberUpdate();
            updateCardPos();
        }
    };

    /**
     * Code on any thread can call this to queue that header and card refresh onto the handler's
     * thread.
     */
    public void msgPostTabItemUpdate(){
        Message msg = mHandlerTabItemUpdate.obtainMessage();
        mHandlerTabItemUpdate.sendMessage(msg);
    }

}
