/*
 * Shows the measurement reminders for one survey type, which is picked by the "surveytype" extra,
 * and lets the user add, edit, delete or switch each one on and off. The list is taken from the
 * matching shared list in Constants and handed to a SurveyReminderAdapter. A tap opens
 * SurveyReminderEditActivity in edit mode, a long press deletes through HT2CApi, and a switch
 * change is reported through Constants.surveyReminderReport. A receiver is registered in onCreate
 * and unregistered in onDestroy; each refresh broadcast it gets calls updateList, which posts to
 * mHandler so that the adapter is given the list again.
 */
package com.belvolix.health.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvolix.health.R;
import com.belvolix.health.adapter.SurveyReminderAdapter;
import com.belvolix.health.common.Constants;
import com.belvolix.health.entity.SurveyReminderEntity;
import com.belvolix.ht2clib.HT2CApi;
import com.qmuiteam.qmui.skin.QMUISkinManager;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SurveyReminderActivity extends AppCompatActivity {

    private RecyclerView mRecyclerView;
    private SurveyReminderAdapter mAdapter;
    /**
     * Refers to the same list object that Constants holds, since no copy is made, so changes made
     * to that list show up here on the next updateList.
     */
    List<SurveyReminderEntity> surveyReminderList;

    private int mSurveyType;

    private TextView tvStatusbar;

    private RefreshSurveyReminderReceiver refreshSurveyReminderReceiver = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_survey_reminder);

        tvStatusbar = findViewById(R.id.tv_statusbar);
        tvStatusbar.setBackground(getResources().getDrawable(R.drawable.background_statusbar_home));
        ViewGroup.LayoutParams layoutParams = tvStatusbar.getLayoutParams();
        layoutParams.height = QMUIStatusBarHelper.getStatusbarHeight(this);
        QMUIStatusBarHelper.translucent(this);

        Toolbar toolbar = findViewById(R.id.tool_bar_back_surveyreminder);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.surveyreminder));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        Intent intent = getIntent();
        // A missing extra defaults to 1, which selects the blood pressure list. Any value not
        // matched below, such as 4 or 7, leaves surveyReminderList null, and it goes to the
        // adapter as it is.
        mSurveyType = intent.getIntExtra("surveytype", 1);
        if(mSurveyType == 1) {
            surveyReminderList = Constants.list_SurveyReminder_BloodPressure;
        } else if(mSurveyType == 2) {
            surveyReminderList = Constants.list_SurveyReminder_BloodSugar;
        } else if(mSurveyType == 3) {
            surveyReminderList = Constants.list_SurveyReminder_BloodOxygen;
        } else if(mSurveyType == 5) {
            surveyReminderList = Constants.list_SurveyReminder_Temperature;
        } else if(mSurveyType == 6) {
            surveyReminderList = Constants.list_SurveyReminder_Grip;
        } else if(mSurveyType == 9) {
            surveyReminderList = Constants.list_SurveyReminder_Weight;
        } else if(mSurveyType == 10) {
            surveyReminderList = Constants.list_SurveyReminder_Cholesterol;
        } else if(mSurveyType == 11) {
            surveyReminderList = Constants.list_SurveyReminder_UricAcid;
        } else if(mSurveyType == 12) {
            surveyReminderList = Constants.list_SurveyReminder_RopeSkip;
        } else if(mSurveyType == 13) {
            surveyReminderList = Constants.list_SurveyReminder_BloodFat;
        }

        initView();

        // Registers after initView, so any refresh broadcast finds mAdapter already set.
        registerRefreshSurveyReminder();
    }

    private void initView(){
        mRecyclerView = findViewById(R.id.recycler_view_surveyreminder);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        mAdapter = new SurveyReminderAdapter(this, surveyReminderList);
        mAdapter.setOnSurveyReminderListener(new SurveyReminderAdapter.SurveyReminderListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position indexes the same list the adapter was built from, so the entity
                // sent in the extra is the row that was tapped, and edittype 2 selects edit mode
                // on the next screen.
                SurveyReminderEntity srd = surveyReminderList.get(position);
                if(srd != null) {
                    Intent intent = new Intent(SurveyReminderActivity.this, SurveyReminderEditActivity.class);
                    intent.putExtra("edittype", 2);
                    intent.putExtra("surveyreminderinfo", srd);
                    startActivity(intent);
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
                new QMUIDialog.MessageDialogBuilder(SurveyReminderActivity.this)
                        .setTitle(getString(R.string.warning))
                        .setMessage(getString(R.string.delcheck))
                        .setSkinManager(QMUISkinManager.defaultInstance(getApplicationContext()))
                        .addAction(getString(R.string.cancel), new QMUIDialogAction.ActionListener() {
                            @Override
                            public void onClick(QMUIDialog dialog, int index) {
                                dialog.dismiss();
                            }
                        })
                        .addAction(0, getString(R.string.del), QMUIDialogAction.ACTION_PROP_NEGATIVE, new QMUIDialogAction.ActionListener() {
                            @Override
                            public void onClick(QMUIDialog dialog, int index) {
                                // The position captured from the long press is resolved only when
                                // Delete is pressed. Only a JSON object with the dbid is passed
                                // on, for example {"dbid":7}, and the local list is not changed
                                // here.
                                SurveyReminderEntity srd = surveyReminderList.get(position);
                                JSONObject jo = new JSONObject();
                                try {
                                    jo.put("dbid", srd.getDbid());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                HT2CApi.delSurveyReminder(jo.toString());
                                dialog.dismiss();
                            }
                        })
                        .create(R.style.QMUI_Dialog).show();
            }

            @Override
            public void onCheckClick(View view, int position, boolean bChecked) {
                // Ignores a switch callback whose position lies past the end of the list.
                if(position >= surveyReminderList.size()) {
                    return;
                }
                SurveyReminderEntity surveyReminderEntity = surveyReminderList.get(position);
                // Reports only a real change. For example, if open is 1 and the switch is bound as
                // checked (true maps to 1), nothing is sent, so rebinding a row does not trigger a
                // report.
                if((bChecked ? 1 : 0) != surveyReminderEntity.getOpen()) {
                    surveyReminderEntity.setOpen(bChecked ? 1 : 0);
                    // Passes 2, the same code used as "edittype" for editing an existing reminder.
                    Constants.surveyReminderReport(surveyReminderEntity, 2);
                }
            }
        });
        mRecyclerView.setAdapter(mAdapter);

        updateList();
    }

    public void updateList(){
        // Does not update the adapter directly. It queues a message whose handling below passes
        // the current list to the adapter.
        Message msg = mHandler.obtainMessage();
        mHandler.sendMessage(msg);
    }

    /**
     * Created with the no-argument constructor during construction, so it is bound to the looper
     * of the thread that builds the activity.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            mAdapter.update(surveyReminderList);
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_add, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(R.id.add == item.getItemId()) {
            Intent intent = new Intent(this, SurveyReminderEditActivity.class);
            intent.putExtra("edittype", 1);
            // Forwards the current survey type so a new reminder is created for the same list.
            intent.putExtra("surveytype", mSurveyType);
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // The receiver is registered once in onCreate, so it is the same instance that is
        // unregistered here.
        unregisterReceiver(refreshSurveyReminderReceiver);
        super.onDestroy();
    }

    public void registerRefreshSurveyReminder() {
        // The null check keeps repeat calls from registering a second receiver.
        if (refreshSurveyReminderReceiver == null) {
            refreshSurveyReminderReceiver = new RefreshSurveyReminderReceiver();
            IntentFilter filter = new IntentFilter();
            // Priority only affects the order of delivery for ordered broadcasts.
            filter.setPriority(1000);
            filter.addAction(Constants.REFRESH_SURVEYREMINDERRECEIVER_ACTION);
            registerReceiver(refreshSurveyReminderReceiver, filter);
        }
    }

    public class RefreshSurveyReminderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Constants.REFRESH_SURVEYREMINDERRECEIVER_ACTION.equals(action)) {
                updateList();
            }
        }
    }
}
