/*
 * Lets the user choose another account and the survey types of one survey member to share with
 * that account, then sends an add or modify request. onCreate reads the mode and list indices from
 * the intent, fills mList and wires two response listeners. The save button works in two steps.
 * While the member layout is visible, it asks NetRequest for the typed account's info.
 * BroadReceiver accepts only the reply matching setDataSourceReqID, rejects the user's own or an
 * already shared account, and otherwise swaps in the account layout; the next save sends JSON
 * through HT2CApi.
 */
package com.belvolix.health.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvolix.health.R;
import com.belvolix.health.adapter.SurveyTypeListAdapter;
import com.belvolix.health.common.Constants;
import com.belvolix.health.common.DeviceModel;
import com.belvolix.health.common.NetRequest;
import com.belvolix.health.entity.ShareSurveyTypeEntity;
import com.belvolix.health.entity.SurveyMemberEntity;
import com.belvolix.ht2clib.HT2CApi;
import com.belvolix.ht2clib.HT2CResponse;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareToAccountEditActivity extends AppCompatActivity implements View.OnClickListener {
    private TextView tvStatusbar;
    private LinearLayout layoutSurveyMember;
    private CircleImageView ivSurveyMember;
    private TextView tvSurveyMember;
    private EditText evAccount;
    private LinearLayout layoutAccont;
    private CircleImageView ivAccount;
    private TextView tvAccount;
    private Button btnSave;
    private RecyclerView mRecyclerView;
    private SurveyTypeListAdapter mAdapter;
    /**
     * onCreate overwrites this from the "edittype" extra, using 1 when the extra is absent. It
     * decides whether mList starts from the stored share, whether the account is looked up at
     * startup, and which request onClick sends.
     */
    private int nEditType = 0; // 1:新增 2:修改
    /**
     * Position passed to Constants.getSurveyMember; the manage screen sends the same key, so both
     * screens work on the same member entity.
     */
    private int mSurveyMemberIndex = 0;
    /**
     * Index into mSurveyMemberEntity.list_ShareEntity of the share being edited; it is read only
     * when nEditType is 2.
     */
    private int nShareSelectIndex = 0;
    private SurveyMemberEntity mSurveyMemberEntity;

    /**
     * Working selection of survey types: onCheckClick adds and removes entries, and onClick turns
     * it into the "surveytype" array of the request.
     */
    private List<ShareSurveyTypeEntity> mList = new ArrayList<ShareSurveyTypeEntity>();

    /**
     * Null means not registered; registerBroad and onDestroy both test it, so the receiver is
     * registered at most once and unregistered only if it was registered.
     */
    private BroadReceiver BroadReceiver = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_to_account_edit);

        Intent curIntent = getIntent();
        nEditType = curIntent.getIntExtra("edittype", 1);
        mSurveyMemberIndex = curIntent.getIntExtra("surveymemberposition", 0);
        nShareSelectIndex = curIntent.getIntExtra("selectindex", 0);

        // Every later step dereferences this entity for the title, avatar, nickname and share
        // list.
        mSurveyMemberEntity = Constants.getSurveyMember(mSurveyMemberIndex);

        // 数据初始化
        mList.clear();
        // In add mode mList stays empty, so a new share starts with no survey type selected.
        if (2 == nEditType) {
            if (mSurveyMemberEntity != null) {
                // Clones each stored entry into the separate mList, so the adds and removes done
                // by checkbox clicks change only this list and not the member's stored share until
                // a request is sent.
                List<ShareSurveyTypeEntity> tmpList = mSurveyMemberEntity.list_ShareEntity.get(nShareSelectIndex).shareSurveyTypeEntityList;
                for (int i = 0; i < tmpList.size(); i++) {
                    mList.add(tmpList.get(i).clone());
                }
            }
        }

        tvStatusbar = findViewById(R.id.tv_statusbar);
        tvStatusbar.setBackground(getResources().getDrawable(R.drawable.background_statusbar_home));
        // Sizes the spacer view to the system status bar height so the toolbar sits below the
        // translucent status bar set on the next line.
        int statusBarHeight = QMUIStatusBarHelper.getStatusbarHeight(this);
        tvStatusbar.getLayoutParams().height = statusBarHeight;
        QMUIStatusBarHelper.translucent(this);

        Toolbar toolbar = findViewById(R.id.tool_bar_share_to_account_edit);
        setSupportActionBar(toolbar);
        // Title is the share string followed by the member's nickname.
        getSupportActionBar().setTitle(getString(R.string.share) + mSurveyMemberEntity.getNickname());
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Add-share reply: the bytes are read as a JSON string and handled through runOnUiThread,
        // so the toast and finish run on the main thread whichever thread delivers the callback.
        HT2CResponse.setAddShareSetListener(new HT2CResponse.OnAddShareSetListener() {
            @Override
            public void addshareset(byte[] data) {
                final String event = new String(data);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject jAddShareSetInfo = null;
                        try {
                            jAddShareSetInfo = new JSONObject(event);
                            // errcode 0 means success. A reply without errcode throws
                            // JSONException, which is only printed, so no toast is shown and the
                            // screen stays open.
                            int errcode = jAddShareSetInfo.getInt("errcode");
                            if (0 == errcode) {
                                Toast.makeText(ShareToAccountEditActivity.this, getString(R.string.addsuc) + "!", Toast.LENGTH_LONG).show();
                                // The member's share set is refreshed before finish, so the list
                                // screen underneath can show the new share.
                                Constants.refreshShareSet(mSurveyMemberEntity);
                                finish();
                            } else {
                                Toast.makeText(ShareToAccountEditActivity.this, getString(R.string.addfail) + "!", Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });

        // This handler refreshes and closes only when errcode is 0; otherwise it shows a failure toast.
        HT2CResponse.setModShareSetListener(new HT2CResponse.OnModShareSetListener() {
            @Override
            public void modshareset(byte[] data) {
                final String event = new String(data);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Unlike the add reply, a successful modify closes the screen without
                            // a toast.
                            JSONObject jModShareSetInfo = new JSONObject(event);
                            if (0 == jModShareSetInfo.getInt("errcode")) {
                                Constants.refreshShareSet(mSurveyMemberEntity);
                                finish();
                            } else {
                                Toast.makeText(ShareToAccountEditActivity.this, getString(R.string.modfail) + "!", Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });

        layoutSurveyMember = findViewById(R.id.layout_surveymember);
        ivSurveyMember = findViewById(R.id.iv_surveymember);
        tvSurveyMember = findViewById(R.id.tv_surveymember);
        evAccount = findViewById(R.id.et_account);
        layoutAccont = findViewById(R.id.layout_account);
        ivAccount = findViewById(R.id.iv_account);
        tvAccount = findViewById(R.id.tv_account);
        btnSave = findViewById(R.id.btn_save);

        ivSurveyMember.setImageBitmap(mSurveyMemberEntity.getBitmap());
        tvSurveyMember.setText(mSurveyMemberEntity.getNickname());
        btnSave.setOnClickListener(this);

        mRecyclerView = findViewById(R.id.recycler_view_surveytype_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
        // Fading is disabled and the fade duration is 0, so the scrollbar of the type list stays
        // visible.
        mRecyclerView.setScrollbarFadingEnabled(false);
        mRecyclerView.setScrollBarFadeDuration(0);

        mAdapter = new SurveyTypeListAdapter(this);
        mAdapter.setOnSurveyTypeListListener(new SurveyTypeListAdapter.SurveyTypeListListener() {
            @Override
            public void onItemClick(View view, int position) {
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }

            @Override
            public void onCheckClick(View view, int position, boolean isChecked) {
                // The position indexes Constants.supportHealthSurveyType, so the adapter's rows
                // must follow that list's order.
                DeviceModel.HealthSurveyType tmpHealthSurveyType = Constants.supportHealthSurveyType.get(position);

                // Linear search for the row's type value in mList; -1 means it is not selected
                // yet. For example, checking a type that is already present finds its index and
                // adds nothing, so mList never holds a type twice.
                int nIndex = -1;
                for (int i = 0; i < mList.size(); i++) {
                    if (tmpHealthSurveyType.GetHealthSurveyTypeValue() == mList.get(i).getSurveyType()) {
                        nIndex = i;
                        break;
                    }
                }

                if (isChecked) {
                    if (nIndex < 0) {
                        ShareSurveyTypeEntity tmpShareSurveyTypeEntity = new ShareSurveyTypeEntity();
                        tmpShareSurveyTypeEntity.setSurveyType(tmpHealthSurveyType.GetHealthSurveyTypeValue());
                        mList.add(tmpShareSurveyTypeEntity);
                    }
                } else {
                    // Unchecking a type that is not in mList finds -1 and changes nothing.
                    if (nIndex >= 0) {
                        mList.remove(nIndex);
                    }
                }
            }
        });
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.update(mList);

        // The receiver is registered before the lookup just below, so its reply cannot arrive
        // while nobody is listening.
        registerBroad();

        // In modify mode the stored account is looked up at once. The reply swaps in the account
        // layout, so the first save press goes straight to the modify request.
        if (2 == nEditType) {
            clickFun_ReqAccountInfo(mSurveyMemberEntity.list_ShareEntity.get(nShareSelectIndex).getAccount_phonenum());
        }
    }

    /**
     * Id of the most recent getAccountInfo request; BroadReceiver ignores replies with any other
     * "reqid", so only the latest lookup changes the screen.
     */
    private int setDataSourceReqID = 0;

    private void clickFun_ReqAccountInfo(String strAccount) {
        // The account type from Constants.GetAccountType is sent with the text, and the receiver
        // uses the same function to decide which reply field to compare.
        int accountType = Constants.GetAccountType(strAccount);
        setDataSourceReqID = NetRequest.getAccountInfo(accountType, strAccount);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_save) {
            //保存
            if (layoutSurveyMember.getVisibility() == View.VISIBLE) {
                clickFun_ReqAccountInfo(evAccount.getText().toString());
            } else {
                try {
                    JSONObject jsonShareInfo = new JSONObject();
                    // An add request carries the member id, sharetype 1, the account type and text
                    // from the edit box, the member nickname, and the member's twelve
                    // no-disturbing min and max thresholds in a nested "nodisturbing" object.
                    if (1 == nEditType) {
                        JSONObject jsonNoDisturbingInfo = new JSONObject();

                        jsonShareInfo.put("surveymemberid", mSurveyMemberEntity.getDbid());
                        jsonShareInfo.put("sharetype", 1);
                        jsonShareInfo.put("allotaccount_type", Constants.GetAccountType(evAccount.getText().toString()));
                        jsonShareInfo.put("allotaccount", evAccount.getText().toString());
                        jsonShareInfo.put("surveymembernickname", mSurveyMemberEntity.getNickname());
                        jsonNoDisturbingInfo.put("bloodPressureSystolicMin", mSurveyMemberEntity.getNoDisturbingBloodPressureSystolicMin());
                        jsonNoDisturbingInfo.put("bloodPressureSystolicMax", mSurveyMemberEntity.getNoDisturbingBloodPressureSystolicMax());
                        jsonNoDisturbingInfo.put("bloodPressureDiastolicMin", mSurveyMemberEntity.getNoDisturbingBloodPressureDiastolicMin());
                        jsonNoDisturbingInfo.put("bloodPressureDiastolicMax", mSurveyMemberEntity.getNoDisturbingBloodPressureDiastolicMax());
                        jsonNoDisturbingInfo.put("bloodSugarMin", mSurveyMemberEntity.getNoDisturbingBloodSugarMin());
                        jsonNoDisturbingInfo.put("bloodSugarMax", mSurveyMemberEntity.getNoDisturbingBloodSugarMax());
                        jsonNoDisturbingInfo.put("bloodOxygenMin", mSurveyMemberEntity.getNoDisturbingBloodOxygenMin());
                        jsonNoDisturbingInfo.put("bloodOxygenMax", mSurveyMemberEntity.getNoDisturbingBloodOxygenMax());
                        jsonNoDisturbingInfo.put("temperatureMin", mSurveyMemberEntity.getNoDisturbingTemperatureMin());
                        jsonNoDisturbingInfo.put("temperatureMax", mSurveyMemberEntity.getNoDisturbingTemperatureMax());
                        jsonNoDisturbingInfo.put("gripMin", mSurveyMemberEntity.getNoDisturbingGripMin());
                        jsonNoDisturbingInfo.put("gripMax", mSurveyMemberEntity.getNoDisturbingGripMax());
                        jsonNoDisturbingInfo.put("weightMin", mSurveyMemberEntity.getNoDisturbingWeightMin());
                        jsonNoDisturbingInfo.put("weightMax", mSurveyMemberEntity.getNoDisturbingWeightMax());

                        jsonShareInfo.put("nodisturbing", jsonNoDisturbingInfo);
                    } else if (2 == nEditType) {
                        // A modify request names the stored share by its dbid and sends only the
                        // new survey type list along with it.
                        jsonShareInfo.put("dbid", mSurveyMemberEntity.list_ShareEntity.get(nShareSelectIndex).getDbid());
                    }

                    // Each selected type becomes {"surveytype": value}. An empty mList sends an
                    // empty array.
                    JSONArray jsonArrayShareSurveyTypeEntityList = new JSONArray();
                    for (int i = 0; i < mList.size(); i++) {
                        JSONObject jsonSurveyTypeInfo = new JSONObject();
                        jsonSurveyTypeInfo.put("surveytype", mList.get(i).getSurveyType());
                        jsonArrayShareSurveyTypeEntityList.put(jsonSurveyTypeInfo);
                    }

                    jsonShareInfo.put("surveytype", jsonArrayShareSurveyTypeEntityList);

                    // Only modes 1 and 2 send anything; any other nEditType builds the JSON and
                    // drops it.
                    if (1 == nEditType) {
                        HT2CApi.addShareSet(jsonShareInfo.toString());
                    } else if (2 == nEditType) {
                        HT2CApi.modShareSet(jsonShareInfo.toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void registerBroad() {
        if (BroadReceiver == null) {
            BroadReceiver = new BroadReceiver();
            IntentFilter filter = new IntentFilter();
            // High priority only orders this receiver among ordered-broadcast receivers; the
            // action is Constants.BROAD_GETACCOUNTINFO_RESPONES.
            filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
            filter.addAction(Constants.BROAD_GETACCOUNTINFO_RESPONES);
            registerReceiver(BroadReceiver, filter);
        }
    }


    @Override
    public void onDestroy() {
        if (BroadReceiver != null) {
            unregisterReceiver(BroadReceiver);
            BroadReceiver = null;
        }
        // The static listeners are cleared so add and modify replies that come after this screen
        // closes no longer call into it.
        HT2CResponse.setAddShareSetListener(null);
        HT2CResponse.setModShareSetListener(null);

        super.onDestroy();
    }

    /**
     * Handles account-info replies, which come as a JSON string in the "account_info" extra.
     */
    public class BroadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Constants.BROAD_GETACCOUNTINFO_RESPONES.equals(intent.getAction())) {
                String account_info = intent.getStringExtra("account_info");
                JSONObject jAccountInfo = null;
                try {
                    jAccountInfo = new JSONObject(account_info);
                    // Replies without "reqid" or with an older id are dropped silently.
                    if (jAccountInfo.has("reqid") && jAccountInfo.getInt("reqid") == setDataSourceReqID) {
                        // A reply without "loginname" means no such account, which is reported by
                        // the toast in the else branch.
                        if (jAccountInfo.has("loginname")) {
                            String loginname = jAccountInfo.getString("loginname");
                            String nickname = jAccountInfo.getString("nickname");
                            String phonenum = jAccountInfo.getString("phonenum");
                            // The avatar is read from the "avator" key. getString throws if any of
                            // these five keys is missing, and the exception is only printed.
                            String avatar = jAccountInfo.getString("avator");
                            String email = jAccountInfo.getString("email");

                            //先判断该帐号不是自己
                            boolean boIsMyAccount = false;
                            // Compares the reply field that matches the kind of login account:
                            // type 0 uses loginname, 1 email and 2 phonenum. Any other type leaves
                            // the flag false, so the self check passes.
                            switch (Constants.GetAccountType(Constants.loginAccount)) {
                                case 0:
                                    boIsMyAccount = loginname.equals(Constants.loginAccount);
                                    break;
                                case 1:
                                    boIsMyAccount = email.equals(Constants.loginAccount);
                                    break;
                                case 2:
                                    boIsMyAccount = phonenum.equals(Constants.loginAccount);
                                    break;
                                default:
                                    break;
                            }

                            if (boIsMyAccount) {
                                Toast.makeText(ShareToAccountEditActivity.this, getString(R.string.cantsharetoself), Toast.LENGTH_LONG).show();
                            } else {
                                // The duplicate check runs only in add mode, because in modify
                                // mode the looked-up account is the share being edited and would
                                // always match. A hit reuses boIsMyAccount to reach the
                                // "hasshared" toast.
                                if (1 == nEditType) {
                                    //判断该帐号是否已经设置过
                                    for (int i = 0; i < mSurveyMemberEntity.list_ShareEntity.size(); i++) {
                                        if (loginname.equals(mSurveyMemberEntity.list_ShareEntity.get(i).getAccount_loginname())) {
                                            boIsMyAccount = true;
                                            break;
                                        }
                                    }
                                }

                                if (boIsMyAccount) {
                                    // The toast shows the nickname when it is not empty and the
                                    // login name otherwise.
                                    if (nickname.length() > 0) {
                                        loginname = nickname;
                                    }
                                    Toast.makeText(ShareToAccountEditActivity.this, getString(R.string.hasshared) + "(" + loginname + ")", Toast.LENGTH_LONG).show();
                                } else {
                                    // If loading the avatar from its URL gives null, the bundled
                                    // photo is used; the second null check keeps a failed decode
                                    // from setting an empty image.
                                    Bitmap bitmap = Constants.getBitmapByUrl(avatar);
                                    if (bitmap == null) {
                                        bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_photo, null);
                                    }
                                    if (bitmap != null) {
                                        ivAccount.setImageBitmap(bitmap);
                                    }
                                    if (nickname.length() > 0) {
                                        tvAccount.setText(nickname);
                                    } else {
                                        tvAccount.setText(loginname);
                                    }
                                    // Hiding the member layout is what switches onClick from the
                                    // lookup step to sending the request.
                                    layoutSurveyMember.setVisibility(View.GONE);
                                    layoutAccont.setVisibility(View.VISIBLE);
                                }
                            }
                        } else {
                            Toast.makeText(ShareToAccountEditActivity.this, getString(R.string.notexistaacount), Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
