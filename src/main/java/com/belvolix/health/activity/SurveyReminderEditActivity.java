/*
 * Adds or edits one survey reminder. An "edittype" of 1 builds a new entity with the given survey
 * type and open set to 1; any other value takes the entity from the "surveyreminderinfo" extra and
 * fills in its time, title and repeat text. Repeat days are kept as a bitmask in which bit i
 * stands for items[i], Sunday through Saturday, and the repeat dialog turns the mask into checked
 * rows and back again. Picking a time only updates selectorHour and selectorMinute. Save copies
 * the title and time into the entity, sends it with nEditType to Constants.surveyReminderReport,
 * and closes the screen.
 */
package com.belvolix.health.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.belvolix.health.R;
import com.belvolix.health.common.Constants;
import com.belvolix.health.entity.SurveyReminderEntity;
import com.qmuiteam.qmui.skin.QMUISkinManager;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SurveyReminderEditActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText etTitle;
    private TextView tvRepeat;
    private TextView tvTime;
    private ImageView ivTime;
    private TimePickerView pvTime;

    private int nEditType = 0;
    private SurveyReminderEntity mSurveyReminderEntity;

    private TextView tvStatusbar;

    /**
     * These hold the time that is saved. In add mode, if no time is picked, the reminder is saved
     * with hour 0 and minute 0.
     */
    private int selectorHour = 0;
    private int selectorMinute = 0;

    /**
     * The index order must match the repeat bitmask: bit 0 is Sunday and bit 6 is Saturday.
     */
    final String[] items = new String[7];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_survey_reminder_edit);

        items[0] = getString(R.string.sun);
        items[1] = getString(R.string.mon);
        items[2] = getString(R.string.tue);
        items[3] = getString(R.string.wed);
        items[4] = getString(R.string.thu);
        items[5] = getString(R.string.fri);
        items[6] = getString(R.string.sat);

        tvStatusbar = findViewById(R.id.tv_statusbar);
        tvStatusbar.setBackground(getResources().getDrawable(R.drawable.background_statusbar_home));
        ViewGroup.LayoutParams layoutParams = tvStatusbar.getLayoutParams();
        layoutParams.height = QMUIStatusBarHelper.getStatusbarHeight(this);
        QMUIStatusBarHelper.translucent(this);

        Intent intent = getIntent();
        nEditType = intent.getIntExtra("edittype", 1);
        Toolbar toolbar = findViewById(R.id.tool_bar_back_surveyreminderedit);
        setSupportActionBar(toolbar);
        if(1 == nEditType) {
            getSupportActionBar().setTitle(getString(R.string.addreminder));
            mSurveyReminderEntity = new SurveyReminderEntity();
            mSurveyReminderEntity.setSurveyType(intent.getIntExtra("surveytype", 1));
            mSurveyReminderEntity.setOpen(1);
        } else {
            getSupportActionBar().setTitle(getString(R.string.editreminder));
            // This is the entity unparcelled from the intent. Edits made to it reach storage only
            // through the report sent on save.
            mSurveyReminderEntity = intent.getParcelableExtra("surveyreminderinfo");
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        tvTime = findViewById(R.id.tv_surveyreminder_time);
        ivTime = findViewById(R.id.iv_surveyreminder_time);
        etTitle = findViewById(R.id.et_surveyreminderedit_title);
        tvRepeat = findViewById(R.id.tv_surveyreminderedit_repeat);

        tvTime.setOnClickListener(this);
        ivTime.setOnClickListener(this);

        LinearLayout layoutRepeat = findViewById(R.id.layout_item_repeat);
        layoutRepeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                QMUIDialog.MultiCheckableDialogBuilder builder = new QMUIDialog.MultiCheckableDialogBuilder(
                        SurveyReminderEditActivity.this)
                        .setSkinManager(QMUISkinManager.defaultInstance(SurveyReminderEditActivity.this))
                        .addItems(items, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                List<Integer> list = new ArrayList<>();
                // Turns the mask into checked indexes. For example, 0x05 (binary 101) checks rows
                // 0 and 2, which are Sunday and Tuesday.
                int nCheckIndex = mSurveyReminderEntity.getRepeatSet();
                for(int i=0; i<8; i++) {
                    if(1 == ((nCheckIndex >>i) & 1))
                        list.add(i);
                }
                int[] checkIndexList = new int[list.size()];
                for(int i=0; i<list.size(); i++) {
                    checkIndexList[i] = list.get(i);
                }
                builder.setCheckedItems(checkIndexList);
                builder.addAction(getString(R.string.cancel), new QMUIDialogAction.ActionListener() {
                    @Override
                    public void onClick(QMUIDialog dialog, int index) {
                        dialog.dismiss();
                    }
                });
                builder.addAction(getString(R.string.commit), new QMUIDialogAction.ActionListener() {
                    @Override
                    public void onClick(QMUIDialog dialog, int index) {
                        // Rebuilds the mask from the checked rows. For example, Monday and
                        // Wednesday (indexes 1 and 3) give 2 + 8 = 10. With nothing checked the
                        // mask is 0, which means run once.
                        int nValue = 0;
                        for(int i=0; i<builder.getCheckedItemIndexes().length; i++) {
                            nValue += (1<<builder.getCheckedItemIndexes()[i]);
                        }
                        mSurveyReminderEntity.setRepeatSet(nValue);
                        // Passes false so the user's unsaved title text is not overwritten with
                        // the entity's title.
                        showSet(false);
                        dialog.dismiss();
                    }
                });
                builder.create(R.style.QMUI_Dialog).show();
            }
        });
        Calendar calendar = Calendar.getInstance();
        // Only edit mode pre-fills the fields. In add mode the picker opens at the current time
        // and the title and repeat text stay as the layout sets them.
        if(2 == nEditType) {
            selectorHour = mSurveyReminderEntity.getHour();
            selectorMinute = mSurveyReminderEntity.getMinute();
            calendar.set(Calendar.HOUR_OF_DAY, mSurveyReminderEntity.getHour());
            calendar.set(Calendar.MINUTE, mSurveyReminderEntity.getMinute());
            SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
            String strTime = formatter.format(calendar.getTime());
            tvTime.setText(strTime);
            showSet(true);
        }
        pvTime = Constants.surveyReminder_TimeSelector(this, calendar, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                // Date.getHours and getMinutes read the picked time in the device's default time
                // zone.
                selectorHour = date.getHours();
                selectorMinute = date.getMinutes();
                SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
                String strTime = formatter.format(date);
                tvTime.setText(strTime);
            }
        });
    }

    private void showSet(boolean bTitle) {
        if(bTitle) {
            etTitle.setText(mSurveyReminderEntity.getTitle());
        }
        // A mask of 0 shows "run once" and 0x7F (all seven day bits set) shows "everyday". Any
        // other mask lists the set days, for example 0x22 (bits 1 and 5) gives the Monday and
        // Friday strings joined by a comma.
        if(mSurveyReminderEntity.getRepeatSet() == 0) {
            tvRepeat.setText(getString(R.string.runonce));
        } else if(0x7F == mSurveyReminderEntity.getRepeatSet()) {
            tvRepeat.setText(getString(R.string.everyday));
        } else {
            int nValue = mSurveyReminderEntity.getRepeatSet();
            String strRepeat = "";
            for(int i=0; i<8; i++) {
                if(1 == ((nValue >>i) & 1)) {
                    if(strRepeat.length() > 0) {
                        strRepeat += ",";
                    }
                    strRepeat += items[i];
                }
            }
            tvRepeat.setText(strRepeat);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(R.id.save == item.getItemId()) {
            // The title is read from the field at save time, so typed text is kept even though
            // showSet is not called again.
            mSurveyReminderEntity.setTitle(etTitle.getText().toString());
            mSurveyReminderEntity.setHour(selectorHour);
            mSurveyReminderEntity.setMinute(selectorMinute);
            // nEditType is forwarded as the report code: 1 for a new reminder and 2 for an edited
            // one.
            Constants.surveyReminderReport(mSurveyReminderEntity, nEditType);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // Both the time text and its icon open the same picker.
        if(v.getId() == R.id.tv_surveyreminder_time || v.getId() == R.id.iv_surveyreminder_time) {
            pvTime.show(v);
        }
    }
}
