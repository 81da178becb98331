/*
 * Shows the activity_yiban layout on top of BaseActivity, with no data loading or listeners of its
 * own.
 */
package com.zc.hsxy.phaset.enrollment.activity;

import android.os.Bundle;

import com.zc.hsxy.BaseActivity;
import com.zc.hsxy.R;

public class YibanActivity  extends BaseActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yiban);
    }
}
