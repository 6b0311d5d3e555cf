/*
 * Lets the user enter one blood-pressure reading by hand for the selected survey member. onCreate
 * sets up an immersive status bar and a title built from the member's nickname. It also creates
 * three numeric fields guarded by InputFilterMinMax and a time label that starts at the current
 * time and can be replaced from a picker. onClick either opens that picker or handles save: it
 * checks that all fields are filled and a member exists, then builds a JSON record with a computed
 * level, hands it to HT2CApi.addSurveyRecord and closes the screen.
 */
package com.belvolix.health.activity;

import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.belvolix.health.R;
import com.belvolix.health.common.Constants;
import com.belvolix.health.common.LevelInfo;
import com.belvolix.health.entity.SurveyMemberEntity;
import com.belvolix.health.view.InputFilterMinMax;
import com.belvolix.ht2clib.HT2CApi;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class BloodRecordEditActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView tvStatusbar;
    private EditText etSystolic;
    private EditText etDiastolic;
    private EditText etPulserate;
    private TextView  tvTime;
    private ImageView ivTime;
    private TextView  tvSave;
    private TimePickerView pvTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blood_record_edit);

        //1、使状态栏透明并沉浸，也就是内容展示在状态栏之下
        tvStatusbar = findViewById(R.id.tv_statusbar);
        tvStatusbar.setBackground(getResources().getDrawable(R.drawable.background_statusbar_home));
        // Sizes the layout's top spacer to the real status bar height, so content drawn under the
        // translucent bar set on the next line is not covered.
        tvStatusbar.getLayoutParams().height = QMUIStatusBarHelper.getStatusbarHeight(this);
        QMUIStatusBarHelper.translucent(this);
        //2、获取当前用户姓名
        SurveyMemberEntity entity = Constants.getSelectedSurveyMember();
        // An empty default keeps the title valid when no member is selected; the name part of the
        // title is then simply blank.
        String strUserName = "";
        if (entity != null) {
            strUserName = entity.getNickname();
        }
        //3、toolbar设置
        Toolbar mToolbar = (Toolbar) findViewById(R.id.tool_bar_back_bloodpressurerecordedit);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle(getString(R.string.add) + strUserName + getString(R.string.of) + getString(R.string.bloodpressure));
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //4、布局
        etSystolic      = (EditText) findViewById(R.id.et_bloodrecordedit_systolic);
        etDiastolic      = (EditText) findViewById(R.id.et_bloodrecordedit_diastolic);
        etPulserate      = (EditText) findViewById(R.id.et_bloodrecordedit_pulserate);
        tvTime      = (TextView ) findViewById(R.id.tv_bloodrecordedit_time);
        ivTime      = (ImageView) findViewById(R.id.iv_bloodrecordedit_time);
        tvSave      = (TextView ) findViewById(R.id.tv_bloodrecordedit_save);
        //5、布局-输入框限制
        etSystolic.setFilters(new InputFilter[]{new InputFilterMinMax(this, 0, 260, 1)});
        etDiastolic.setFilters(new InputFilter[]{new InputFilterMinMax(this, 0, 260, 1)});
        etPulserate.setFilters(new InputFilter[]{new InputFilterMinMax(this, 0, 200, 1)});
        //6、布局-监听
        Date now=new Date(System.currentTimeMillis());
        // The label text is later stored verbatim as surveytime, so the format produced by
        // Constants.getTime is the format that gets saved.
        tvTime.setText(Constants.getTime(now)); //时间
        tvTime.setOnClickListener(this);
        ivTime.setOnClickListener(this);
        tvSave.setOnClickListener(this);
        //7、时间选择器
        pvTime = Constants.recordEdit_TimeSelector(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                tvTime.setText(Constants.getTime(date));
            }
        }, null);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_bloodrecordedit_time || v.getId() == R.id.iv_bloodrecordedit_time) {
            pvTime.show(v);
        }
        else if (v.getId() == R.id.tv_bloodrecordedit_save) {
            // Only emptiness is checked here; any non-empty text goes to Integer.parseInt below,
            // which throws NumberFormatException if it is not an integer.
            if (0 == etSystolic.getText().toString().length() ||
                    0 == etDiastolic.getText().toString().length() ||
                    0 == etPulserate.getText().toString().length()) {
                Constants.showToast(getString(R.string.inputparam), Toast.LENGTH_SHORT);
                return;
            }
            // The member is looked up by Constants.surveyMemberSelected, not by the
            // getSelectedSurveyMember call used for the title.
            SurveyMemberEntity entity = Constants.getSurveyMember(Constants.surveyMemberSelected);
            if (null == entity) {//非法用户
                Constants.showToast(getString(R.string.illegaluser), Toast.LENGTH_SHORT);
                return;
            }
            int systolic  = Integer.parseInt(etSystolic .getText().toString());  //收缩压
            int diastolic = Integer.parseInt(etDiastolic.getText().toString());  //舒张压
            // The level depends on systolic and diastolic only; pulse rate does not affect it.
            int level = LevelInfo.Level_BloodPressure(systolic,diastolic);       //血压等级
            //构建json数据
            JSONObject retData = new JSONObject();
            JSONObject jsonData = new JSONObject();
            try{
                // The reading goes into surveymsg with type 1 and meanarterial fixed at 0. The
                // outer object adds the label time and the member's database id.
                jsonData.put("end", true);
                jsonData.put("start", true);
                jsonData.put("type", 1);
                jsonData.put("systolic", systolic);
                jsonData.put("diastolic", diastolic);
                jsonData.put("pulserate", Integer.parseInt(etPulserate.getText().toString()));
                jsonData.put("meanarterial", 0);
                jsonData.put("level", level);
                retData.put("surveytime", tvTime.getText());
                retData.put("surveymsg", jsonData);
                retData.put("surveymemberid", entity.getDbid());
                HT2CApi.addSurveyRecord(retData.toString());
            }catch(JSONException e){
                e.printStackTrace();
            }
            this.finish();
        }
    }
}
