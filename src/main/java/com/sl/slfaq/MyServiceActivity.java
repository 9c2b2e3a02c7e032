/*
 * Shows a fixed about screen from activity_my_service, with its title set and the action bar's up
 * button enabled; it has no other behaviour.
 */
package com.sl.slfaq;

import android.os.Bundle;

import com.sl.slfaq.base.BaseCompatActivity;

public class MyServiceActivity extends BaseCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_service);
        setTitle("关于");

        getActionBar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
    }
}
