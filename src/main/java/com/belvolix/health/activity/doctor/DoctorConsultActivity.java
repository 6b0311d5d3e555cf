/*
 * Shows the doctor consultation screen: on creation it only inflates its layout, keeping no state
 * and handling no input.
 */
package com.belvolix.health.activity.doctor;

import android.os.Bundle;

import com.belvolix.health.R;
import com.belvolix.health.base.BaseActivity;

public class DoctorConsultActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor_consult);
    }
}
