/*
 * Shows one uric acid record and lets the user assign it to another survey member before saving.
 * setData must run before the view is created, because initView reads the stored entity once to
 * fill the result, value, time, member and data source views. Choosing a member in
 * MulSelUserDialog updates surveyMemberID and recomputes level from that member's sex and the
 * record's concentration. The save menu item then sends both to Constants.RecordDisposed_UricAcid.
 * A receiver lives from onCreateView to onDestroyView; it fills the data source views from the
 * account info response whose request id matches the one Constants.setDataSource returned.
 */
package com.belvolix.health.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.belvolix.health.R;
import com.belvolix.health.common.Constants;
import com.belvolix.health.common.DeviceModel;
import com.belvolix.health.common.LevelInfo;
import com.belvolix.health.dialog.MulSelUserDialog;
import com.belvolix.health.entity.SurveyMemberEntity;
import com.belvolix.health.entity.UricAcidEventEntity;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class UricAcidRecordDetailFragment extends Fragment
		implements View.OnClickListener {
	private static final String ARG_PARAM1 = "param1";
	private static final String ARG_PARAM2 = "param2";
	private String mParam1;
	private String mParam2;

	private TextView tvResult;
	private TextView tvUricAcid;
	private TextView tvTime;
	private TextView tvSurveyMember;
	private CircleImageView ivSurveyMember;
	private TextView tvDataSource;
	private CircleImageView ivDataSource;
	/**
	 * Member the record belongs to. It starts from the record and is replaced when the member
	 * dialog returns a selection.
	 */
	private int surveyMemberID = 0;
	/**
	 * Level sent on save. setSurveyMemberInfo recomputes it whenever the member is found in
	 * Constants.list_SurveyMember; otherwise it keeps the record's stored level.
	 */
	private int level = 0;
	/**
	 * Set by setData. When true, onDestroyView broadcasts SURVEYRECORD_MOD_ACTION if
	 * Constants.waitSyncSurveyMemberID is not empty.
	 */
	private boolean bSurveyRecordModPost = false;
	/**
	 * Set by setData and passed unchanged to Constants.RecordDisposed_UricAcid on save.
	 */
	private boolean bRecover = false;
	/**
	 * Request id returned by Constants.setDataSource. The receiver ignores account info responses
	 * carrying any other reqid.
	 */
	private int setDataSourceReqID = 0;

    public Context mContext = null;
	private BroadReceiver BroadReceiver = null;
	
	UricAcidEventEntity mUricAcidEventEntity;

	public UricAcidRecordDetailFragment() {
		// Required empty public constructor
	}

	public static UricAcidRecordDetailFragment newInstance(String param1, String param2) {
		UricAcidRecordDetailFragment fragment = new UricAcidRecordDetailFragment();
		Bundle args = new Bundle();
		args.putString(ARG_PARAM1, param1);
		args.putString(ARG_PARAM2, param2);
		fragment.setArguments(args);
		return fragment;
	}

	public static UricAcidRecordDetailFragment newInstance() {
		UricAcidRecordDetailFragment fragment = new UricAcidRecordDetailFragment();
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
		View view = inflater.inflate(R.layout.fragment_uric_acid_record_detail, container, false);
		// The context must be stored before registerBroad, which does nothing while mContext is
		// null. Registering before initView means the receiver exists before setDataSourceReqID is
		// obtained.
		mContext = getContext();
		registerBroad();
		initView(view);
		return view;
	}

	private void initView(View view) {
		Toolbar toolbar = view.findViewById(R.id.tool_bar_back_uricacidrecorddetail);
		((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
		toolbar.inflateMenu(R.menu.menu_save);
		((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.uricaciddetail));
		// The back arrow only sends the record detail exit broadcast through Constants; closing
		// the screen is left to whoever receives it.
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Constants.sendBroadRecorddetailExit(mContext);
			}
		});

		tvResult = view.findViewById(R.id.uricacid_item_result);
		tvUricAcid = view.findViewById(R.id.tv_uricacid);
		tvTime = view.findViewById(R.id.tv_uricacid_time_frag);
		// Record views are filled only when setData supplied an entity. Otherwise the member and
		// data source fields stay null and the permission check below is skipped.
		if(mUricAcidEventEntity != null) {
			tvTime.setText(mUricAcidEventEntity.getSurveytime());
			tvUricAcid.setText(mUricAcidEventEntity.getConcentration() + "");
			// Display info is looked up for the record's stored level. When none is found, the
			// result text and colors keep their layout defaults.
			LevelInfo.LevelSetInfo levelSetInfo = LevelInfo.FindLevelSetInfo(DeviceModel.HTC_NET_HEALTH_URIC_ACID, mUricAcidEventEntity.getLevel());
			if(levelSetInfo != null) {
				tvResult.setText(getString(levelSetInfo.GetResultRes()));
				tvResult.setBackground(Constants.getRoundRectDrawable(40, levelSetInfo.GetTextColor(), true, 10));
				tvUricAcid.setTextColor(levelSetInfo.GetTextColor());
			}
			ivSurveyMember = view.findViewById(R.id.iv_surveymember);
			tvSurveyMember = view.findViewById(R.id.tv_surveymember);
			ivSurveyMember.setOnClickListener(this);
			tvSurveyMember.setOnClickListener(this);
			ivDataSource = view.findViewById(R.id.iv_datasource);
			tvDataSource = view.findViewById(R.id.tv_datasource);
			surveyMemberID = mUricAcidEventEntity.getSurveyMemberID();
			level = mUricAcidEventEntity.getLevel();
			// Shows the member and recomputes level from that member's sex, so the level saved can
			// differ from the stored one.
			setSurveyMemberInfo(surveyMemberID);
			setDataSourceReqID = Constants.setDataSource(mContext, mUricAcidEventEntity.getSavetype(), mUricAcidEventEntity.getDevmodel(), mUricAcidEventEntity.getSubdevid(), mUricAcidEventEntity.getGuid(), ivDataSource, tvDataSource);
		}
		// Member selection stays enabled only when a survey member is selected and passes the edit
		// power check with code 11, the same code given to MulSelUserDialog.
		SurveyMemberEntity sme = Constants.getSelectedSurveyMember();
		if(ivSurveyMember != null && (sme == null || !Constants.surveyRecordEditPowerCheck(sme, 11)))
		{
			ivSurveyMember.setEnabled(false);
			tvSurveyMember.setEnabled(false);
		}

		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_save, menu);
	}

	/**
	 * Must be called before onCreateView. initView reads mUricAcidEventEntity only while building
	 * the view, so a later call does not refresh the screen.
	 */
	public void setData(UricAcidEventEntity eventEntity, boolean b, boolean bRecover) {
		mUricAcidEventEntity = eventEntity;
		bSurveyRecordModPost = b;
		this.bRecover = bRecover;
	}

	@SuppressLint("NonConstantResourceId")
	@Override
	public boolean onOptionsItemSelected(@NonNull MenuItem item) {
		int itemId = item.getItemId();
		// Save builds a fresh entity from the record's dbid, concentration, device and member ids
		// plus the possibly recomputed level. sme is looked up from the currently chosen
		// surveyMemberID. The exit broadcast is sent only when RecordDisposed_UricAcid returns
		// true, so a refused save keeps the screen open.
		if(R.id.save == itemId) {
			SurveyMemberEntity sme = Constants.findSurveyMember(surveyMemberID);
			UricAcidEventEntity uricAcidEventEntity = new UricAcidEventEntity();
			uricAcidEventEntity.setDbid(mUricAcidEventEntity.getDbid());
			uricAcidEventEntity.setLevel(level);
			uricAcidEventEntity.setConcentration(mUricAcidEventEntity.getConcentration());
			uricAcidEventEntity.setSubdevid(mUricAcidEventEntity.getSubdevid());
			uricAcidEventEntity.setSubdevuserid(mUricAcidEventEntity.getSubdevuserid());
			uricAcidEventEntity.setSurveyMemberID(mUricAcidEventEntity.getSurveyMemberID());
			if(Constants.RecordDisposed_UricAcid(mContext, uricAcidEventEntity, sme, bRecover))
			{
				Constants.sendBroadRecorddetailExit(mContext);
			}
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		// Opens the picker preselected with the current member, passing 11 and 1 as given. The
		// result is read when the dialog is dismissed. Only when the dialog's bSet is true and it
		// returns at least one id does the first id replace surveyMemberID.
		if((R.id.iv_surveymember == v.getId()) || (R.id.tv_surveymember == v.getId())) {
			ArrayList<Integer> iList = new ArrayList<>();
			iList.add(surveyMemberID);
			MulSelUserDialog dialog = new MulSelUserDialog(mContext, R.style.BottomDialogStyle, 11, iList, 1, new View.OnClickListener() {
				@Override
				public void onClick(View v) {

				}
			});
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog1) {
					if(dialog.bSet) {
						if(dialog.mMulSelUserIDList.size() > 0) {
							surveyMemberID = dialog.mMulSelUserIDList.get(0);
							setSurveyMemberInfo(surveyMemberID);
						}
					}
				}
			});
			dialog.show();
		}
	}

	/**
	 * Linear search by dbid. The first match sets avatar, nickname and level; with no match
	 * nothing changes. It relies on the member views, which initView looks up only when an entity
	 * was set.
	 */
	private void setSurveyMemberInfo(int sid) {
		for (int i = 0; i < Constants.list_SurveyMember.size(); i++) {
			if(Constants.getSurveyMember(i).getDbid() == sid) {
				ivSurveyMember.setImageBitmap(Constants.getSurveyMember(i).getBitmap());
				tvSurveyMember.setText(Constants.getSurveyMember(i).getNickname());
				level = LevelInfo.Level_UricAcid(Constants.getSurveyMember(i).getSex(), mUricAcidEventEntity.getConcentration());
				break;
			}
		}
	}

	@Override
	public void onDestroyView() {
		// With a null context nothing was registered, so there is nothing to broadcast or
		// unregister.
		if(mContext != null) {
			if (bSurveyRecordModPost && Constants.waitSyncSurveyMemberID.size() > 0) {
				Intent intent = new Intent(Constants.SURVEYRECORD_MOD_ACTION);
				intent.setPackage(mContext.getPackageName());
				mContext.sendBroadcast(intent);
			}
			if(BroadReceiver != null) {
				mContext.unregisterReceiver(BroadReceiver);
				// Clearing the field lets registerBroad create a new receiver when the view is
				// recreated.
				BroadReceiver = null;
			}
		}
		super.onDestroyView();
	}
	
	public void registerBroad()
	{
		if((BroadReceiver == null) && (mContext != null)) {
			BroadReceiver = new BroadReceiver();
			// 实例化过滤器并设置要过滤的广播
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.setPriority(1000);
			intentFilter.addAction(Constants.BROAD_GETACCOUNTINFO_RESPONES);
			Constants.registerAppReceiver(mContext, BroadReceiver, intentFilter);
		}
	}

	public class BroadReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (Constants.BROAD_GETACCOUNTINFO_RESPONES.equals(intent.getAction())) {
				// The response is JSON in the account_info extra. Only one whose reqid equals
				// setDataSourceReqID belongs to this record; others are for different requests.
				// Malformed JSON is logged and dropped.
				String accountInfo = intent.getStringExtra("account_info");
				try {
					JSONObject jsonObject = new JSONObject(accountInfo);
					if(jsonObject.has("reqid") && (jsonObject.getInt("reqid") == setDataSourceReqID)) {
						Constants.SurveyRecordDetail_ParseGetAccountInfo(mContext, accountInfo, ivDataSource, tvDataSource);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
