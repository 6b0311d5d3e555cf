/*
 * Edit mode loads the member into the form fields and the birth date fields, and add mode starts
 * from an empty form. The avatar is redrawn on each sex change, and the birth date changes only
 * through the date picker. Save checks the nickname, chooses the avatar address and builds one
 * JSON member. It sends that member to HT2CApi, then writes the same JSON to DataBaseUntil, and
 * closes the screen.
 */
package com.belvolix.health.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.belvolix.health.R;
import com.belvolix.health.common.Constants;
import com.belvolix.health.database.DataBaseUntil;
import com.belvolix.health.entity.SurveyMemberEntity;
import com.belvolix.ht2clib.HT2CApi;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds (edittype 1) or edits (edittype 2, "surveymemberposition" indexes
 * Constants.list_SurveyMember) a survey member. Save sends HT2CApi.addSurveyMember or
 * modSurveyMember; MainActivity's listeners refresh the member list when the cloud accepts it.
 */
public class UserEditActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "UserEditActivity";
    private TextView tvStatusbar;
    private CircleImageView ivAvatar;
    private EditText etNickname;
    private RadioGroup rgSex;
    private TextView tvBirthdate;
    private EditText etHeight;
    private EditText etWeight;

    /**
     * Only 2 means edit, in both the title and the save branch; any other value is handled as add.
     */
    private int mEditType = 1;
    /**
     * Stays null in add mode. In edit mode onCreate either sets it or finishes, so the save branch
     * may read its dbid without a check.
     */
    private SurveyMemberEntity mSurveyMemberEntity = null;
    /**
     * Holds the member's avatar address as loaded, or empty for a new member; save reads it to
     * decide which address goes out.
     */
    private String mAvator = "";
    /**
     * The month is kept as birthdate_month holds it (1 = January; SurveyMemberEntity.getAge takes
     * only months above 0). Year 0 means no birth date.
     */
    private int mBirthYear = 0;
    private int mBirthMonth = 0;
    private int mBirthDay = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_edit);

        //状态栏
        tvStatusbar = findViewById(R.id.tv_statusbar);
        tvStatusbar.setBackground(getResources().getDrawable(R.drawable.background_statusbar_home));
        // The spacer takes the status bar's height because translucent() lets the layout draw
        // under the bar.
        tvStatusbar.getLayoutParams().height = QMUIStatusBarHelper.getStatusbarHeight(this);
        QMUIStatusBarHelper.translucent(this);

        Intent intent = getIntent();
        // A missing extra falls back to 1, so a plain start opens the add form.
        mEditType = intent.getIntExtra("edittype", 1);
        if (mEditType == 2) {
            mSurveyMemberEntity = Constants.getSurveyMember(intent.getIntExtra("surveymemberposition", 0));
            // The list may have been refreshed since the tap, so the position can be gone.
            if (mSurveyMemberEntity == null) {
                Toast.makeText(this, getString(R.string.paramerr), Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
        }

        Toolbar toolbar = findViewById(R.id.tool_bar_back_useredit);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(mEditType == 2 ? R.string.useredit_title_mod : R.string.useredit_title_add));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ivAvatar = findViewById(R.id.iv_useredit_avatar);
        etNickname = findViewById(R.id.et_useredit_nickname);
        rgSex = findViewById(R.id.rg_useredit_sex);
        tvBirthdate = findViewById(R.id.tv_useredit_birthdate);
        etHeight = findViewById(R.id.et_useredit_height);
        etWeight = findViewById(R.id.et_useredit_weight);
        tvBirthdate.setOnClickListener(this);

        if (mSurveyMemberEntity != null) {
            mAvator = mSurveyMemberEntity.getAvator();
            etNickname.setText(mSurveyMemberEntity.getNickname());
            // A sex of 0 checks male, and any other value checks female.
            rgSex.check(mSurveyMemberEntity.getSex() == 0 ? R.id.rb_useredit_male : R.id.rb_useredit_female);
            // Zero or negative values leave the field empty, and parseInt turns an empty field
            // back into 0, so an unset height or weight is saved as 0 again.
            if (mSurveyMemberEntity.getHeight() > 0)
                etHeight.setText(String.valueOf(mSurveyMemberEntity.getHeight()));
            if (mSurveyMemberEntity.getWeight() > 0)
                etWeight.setText(String.valueOf(mSurveyMemberEntity.getWeight()));
            mBirthYear = mSurveyMemberEntity.getBirthDate_Year();
            mBirthMonth = mSurveyMemberEntity.getBirthDate_Month();
            mBirthDay = mSurveyMemberEntity.getBirthDate_Day();
        }
        // Both are called directly because the values above were set before any listener was
        // attached. In add mode no sex button is checked, so getSex() gives 0 and the male picture
        // shows.
        showAvatar();
        showBirthdate();

        // Attached only after check() ran above, so filling the form does not trigger it; each
        // later sex change redraws the avatar.
        rgSex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                showAvatar();
            }
        });
    }

    /**
     * With nothing checked the id is -1, which is not the female button, so the result is 0.
     */
    private int getSex() {
        // 0 男, 1 女, as the member list reads it.
        return rgSex.getCheckedRadioButtonId() == R.id.rb_useredit_female ? 1 : 0;
    }

    /**
     * A member's downloaded picture is shown while its sex is unchanged; otherwise the default
     * picture of the chosen sex.
     */
    private void showAvatar() {
        // Example: a female member with a downloaded picture keeps it while female stays checked;
        // switching to male shows R.mipmap.male.
        if (mSurveyMemberEntity != null && mSurveyMemberEntity.getBitmap() != null
                && mSurveyMemberEntity.getSex() == getSex()) {
            ivAvatar.setImageBitmap(mSurveyMemberEntity.getBitmap());
        } else {
            ivAvatar.setImageResource(getSex() == 0 ? R.mipmap.male : R.mipmap.female);
        }
    }

    private void showBirthdate() {
        if (mBirthYear > 0) {
            // Example: 1990, 3, 7 is shown as "1990-03-07".
            tvBirthdate.setText(String.format(Locale.getDefault(), "%04d-%02d-%02d", mBirthYear, mBirthMonth, mBirthDay));
        } else {
            tvBirthdate.setText("");
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_useredit_birthdate) {
            // The picker opens on today's date when no birth date is set, or on the stored date
            // otherwise.
            Calendar cal = Calendar.getInstance();
            int year = cal.get(Calendar.YEAR);
            int month = cal.get(Calendar.MONTH);
            int day = cal.get(Calendar.DAY_OF_MONTH);
            if (mBirthYear > 0) {
                year = mBirthYear;
                // DatePickerDialog counts months from 0, while the field counts from 1: a stored
                // March (3) is passed as 2.
                month = mBirthMonth - 1;
                day = mBirthDay;
            }
            DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                    mBirthYear = year;
                    // Brought back to the 1-based month: the picker's 2 is stored as 3.
                    mBirthMonth = month + 1;
                    mBirthDay = dayOfMonth;
                    showBirthdate();
                }
            }, year, month, day);
            // No date after today can be picked as a birth date.
            dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
            dialog.show();
        }
    }

    /**
     * "170" gives 170, while "", "abc" or "1.5" fail to parse and give 0. A negative entry such as
     * "-5" is returned as -5.
     */
    private static int parseInt(EditText et) {
        try {
            return Integer.parseInt(et.getText().toString().trim());
        } catch (NumberFormatException e) {
            // An empty field is sent as 0, as for the default member.
            return 0;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (R.id.save == item.getItemId()) {
            String nickname = etNickname.getText().toString().trim();
            if (TextUtils.isEmpty(nickname)) {
                Toast.makeText(this, getString(R.string.nickisempty), Toast.LENGTH_SHORT).show();
                // The screen stays open so the nickname can be filled in; nothing is sent.
                return super.onOptionsItemSelected(item);
            }
            int sex = getSex();
            // Only the male default picture has an address; an empty address makes the member
            // list fall back to R.mipmap.female. An uploaded avatar is kept.
            String avator = mAvator;
            // Example: a new female member, or a male-default member switched to female, is sent
            // with ""; a switch to male gets the male default. Any other stored address is sent
            // unchanged.
            if (TextUtils.isEmpty(avator) || TextUtils.equals(avator, Constants.DEFAULT_AVATOR_MALE)) {
                avator = (sex == 0) ? Constants.DEFAULT_AVATOR_MALE : "";
            }
            // Same keys as the default member MainActivity adds on first login.
            JSONObject jsonMember = new JSONObject();
            try {
                jsonMember.put("avator", avator == null ? "" : avator);
                jsonMember.put("nickname", nickname);
                jsonMember.put("sex", sex);
                jsonMember.put("height", parseInt(etHeight));
                jsonMember.put("weight", parseInt(etWeight));
                jsonMember.put("birthdate_year", mBirthYear);
                jsonMember.put("birthdate_month", mBirthMonth);
                jsonMember.put("birthdate_day", mBirthDay);
                // The edit branch adds dbid so the cloud and the local row know which member to
                // change. In both branches the cloud call comes before the local database write.
                if (mEditType == 2) {
                    jsonMember.put("dbid", mSurveyMemberEntity.getDbid());
                    Log.d(TAG, "modSurveyMember:" + jsonMember.toString());
                    HT2CApi.modSurveyMember(jsonMember.toString());
                    DataBaseUntil.modMember(mSurveyMemberEntity.getDbid(), jsonMember);
                } else {
                    Log.d(TAG, "addSurveyMember:" + jsonMember.toString());
                    HT2CApi.addSurveyMember(jsonMember.toString());
                    DataBaseUntil.addMember(jsonMember);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Reached after a JSONException too, so the screen also closes when nothing was sent.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
