/*
 * Fault report form with a description field, a contact field and a report button; the toolbar's
 * back arrow closes the screen.
 */
package com.belvolix.health.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.belvolix.health.R;
import com.belvolix.health.base.BaseActivity;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;

public class DeviceFaultReport extends BaseActivity implements View.OnClickListener{

    private TextView tvStatusbar;
    private EditText etDescri;
    private EditText etContact;
    private Button btnReport;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_fault_report);
        tvStatusbar = findViewById(R.id.tv_statusbar);
        tvStatusbar.setBackground(getResources().getDrawable(R.drawable.background_statusbar_home));
        ViewGroup.LayoutParams params = tvStatusbar.getLayoutParams();

        // The placeholder is sized to the status bar height, so the toolbar sits below the
        // translucent bar.
        params.height = QMUIStatusBarHelper.getStatusbarHeight(this);
        QMUIStatusBarHelper.translucent(this);

        Toolbar toolbar = findViewById(R.id.tool_bar_device_fault_report);

        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.device_fault_report));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        etDescri = findViewById(R.id.et_device_fault_descri);
        etContact = findViewById(R.id.et_device_fault_contact);
        btnReport = findViewById(R.id.btn_device_fault_report);
        // The activity itself handles the click, branching on the view id in onClick.
        btnReport.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_device_fault_report){
            // Both fields are trimmed, so input made only of spaces becomes an empty string.
            String descri = etDescri.getText().toString().trim();
            String contact = etContact.getText().toString().trim();

        }
    }
}
