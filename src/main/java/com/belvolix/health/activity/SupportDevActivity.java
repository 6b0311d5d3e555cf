/*
 * Lists supported health device models by category. Ten categories fill the first list, and
 * choosing one marks it selected and filters the DeviceModel.HealthDeviceModel values whose top
 * byte of GetDeviceModelValue equals that category number. Tapping a model with a non-empty guide
 * opens WebDocActivity with the model's name and the guide as title and URL. The first category is
 * selected when the screen opens.
 */
package com.belvolix.health.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvolix.health.R;
import com.belvolix.health.adapter.DevCategoryAdapter;
import com.belvolix.health.adapter.SupportDevAdapter;
import com.belvolix.health.common.DeviceModel;
import com.belvolix.health.entity.DevCategoryEntity;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;

import java.util.ArrayList;

public class SupportDevActivity extends AppCompatActivity
{
    private TextView tvStatusbar;

    /**
     * The adapter is built on this list and is refreshed through update after each filter pass.
     */
    ArrayList<DeviceModel.HealthDeviceModel> deviceList = new ArrayList<DeviceModel.HealthDeviceModel>();
    private SupportDevAdapter mAdapter_SupportDev;
    private RecyclerView mRecyclerView_SupportDev;

    ArrayList<DevCategoryEntity> devCategoryEntityArrayList = new ArrayList<DevCategoryEntity>();
    private DevCategoryAdapter mAdapter_DevCategory;
    private RecyclerView mRecyclerView_Category;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support_dev);
        tvStatusbar = findViewById(R.id.tv_statusbar);
        tvStatusbar.setBackground(this.getResources().getDrawable(R.drawable.background_statusbar_home));
        tvStatusbar.getLayoutParams().height = QMUIStatusBarHelper.getStatusbarHeight(this);
        QMUIStatusBarHelper.translucent(this);

        Toolbar toolbar = findViewById(R.id.tool_bar_back_supportdev);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(this.getString(R.string.supportdev));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        initView();
    }

    private void initView() {
        mRecyclerView_Category = findViewById(R.id.recycler_view_category);
        mRecyclerView_Category.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView_SupportDev = findViewById(R.id.recycler_view_supportdev);
        mRecyclerView_SupportDev.setLayoutManager(new LinearLayoutManager(this));

        deviceList.clear();
        mAdapter_SupportDev = new SupportDevAdapter(deviceList, this);
        //設定長按與會通的委派對象
        mAdapter_SupportDev.setOnSupportDevListListener(new SupportDevAdapter.SupportDevListListener() {
            public void onItemClick(View view, int index) {
                // Models whose guide string is empty do nothing when tapped.
                if ( deviceList.get(index).getDevGuide().length() > 0 ) {
                    Intent intent = new Intent(SupportDevActivity.this, WebDocActivity.class);
                    intent.putExtra("webdoc_title", SupportDevActivity.this.getString(deviceList.get(index).GetDeviceModelNameRes()));
                    intent.putExtra("webdoc_url", deviceList.get(index).getDevGuide());
                    SupportDevActivity.this.startActivity(intent);
                }
            }

            public void onItemLongClick(View view, int index) {
            }
        });
        mRecyclerView_SupportDev.setAdapter(mAdapter_SupportDev);


        devCategoryEntityArrayList.clear();
        // Category numbers 1 to 10 are compared with the top byte of each model value. Only the
        // first entry starts selected, matching the setSupportDev(0) call below.
        devCategoryEntityArrayList.add(new DevCategoryEntity(true,    1, getString(R.string.surveydevtype_grip)));
        devCategoryEntityArrayList.add(new DevCategoryEntity(false,    2, getString(R.string.surveydevtype_temperature)));
        devCategoryEntityArrayList.add(new DevCategoryEntity(false,    3, getString(R.string.surveydevtype_bloodpressure)));
        devCategoryEntityArrayList.add(new DevCategoryEntity(false,    4, getString(R.string.surveydevtype_bloodsugar)));
        devCategoryEntityArrayList.add(new DevCategoryEntity(false,    5, getString(R.string.surveydevtype_bloodoxygen)));
        devCategoryEntityArrayList.add(new DevCategoryEntity(false,    6, getString(R.string.surveydevtype_weight)));
        devCategoryEntityArrayList.add(new DevCategoryEntity(false,    7, getString(R.string.surveydevtype_cholesterol)));
        devCategoryEntityArrayList.add(new DevCategoryEntity(false,    8, getString(R.string.surveydevtype_uricacid)));
        devCategoryEntityArrayList.add(new DevCategoryEntity(false,    9, getString(R.string.surveydevtype_ropeskip)));
        devCategoryEntityArrayList.add(new DevCategoryEntity(false,    10, getString(R.string.surveydevtype_bloodfat)));

        mAdapter_DevCategory = new DevCategoryAdapter(devCategoryEntityArrayList, this);
        //設定長按與會通的委派對象
        mAdapter_DevCategory.setOnDevCategoryListListener(new DevCategoryAdapter.DevCategoryListListener() {
            public void onItemClick(View view, int index) {
                setSupportDev(index);
            }

            public void onItemLongClick(View view, int index) {
            }
        });
        mRecyclerView_Category.setAdapter(mAdapter_DevCategory);

        // Fills the model list for the first category so the screen does not open empty.
        setSupportDev(0);
    }

    /**
     * The index is a list position, not a category number: index 0 selects category 1. Exactly one
     * category ends up selected, and the model list is rebuilt from scratch.
     */
    private void setSupportDev(int index) {
        for (int i = 0; i < devCategoryEntityArrayList.size(); i++) {
            if ( i == index ) {
                devCategoryEntityArrayList.get(i).setSel(true);
            } else {
                devCategoryEntityArrayList.get(i).setSel(false);
            }
        }
        mAdapter_DevCategory.update(devCategoryEntityArrayList);

        deviceList.clear();
        // Models are added in the enum's declaration order.
        DeviceModel.HealthDeviceModel[] healthDeviceModels = DeviceModel.HealthDeviceModel.values();
        for (DeviceModel.HealthDeviceModel item:healthDeviceModels)
        {
            int value = item.GetDeviceModelValue();
            // The shift drops the low 24 bits, e.g. a value of 0x03000001 gives 3, so that model
            // is listed under category 3.
            if ( devCategoryEntityArrayList.get(index).getDevCategory() == value>>24 ) {
                deviceList.add(item);
            }
        }
        mAdapter_SupportDev.update(deviceList);
    }
}
