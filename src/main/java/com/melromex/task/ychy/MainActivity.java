/*
 * Hosts two tabs. A radio group swaps a new HomeFragment or SettingsFragment into the vp container
 * whenever its checked button changes.
 */
package com.melromex.task.ychy;

import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

public class MainActivity extends AppCompatActivity implements RadioGroup.OnCheckedChangeListener {
    public RadioGroup rg;
    public RadioButton rb_home, rb_settings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        rg = findViewById(R.id.rg);
        rb_home = findViewById(R.id.rb_home);
        rb_settings = findViewById(R.id.rb_settings);
        // The listener is set before a button is checked below, so the initial check already loads
        // a fragment. In the reverse order, the container would start empty.
        rg.setOnCheckedChangeListener(this);

        //登录后回到 "我的"
        if (getIntent().getBooleanExtra("isLogin", false)) {
            rb_settings.setChecked(true);
        } else {
            rb_home.setChecked(true);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Any id other than rb_settings falls through to HomeFragment. Each switch builds a fresh
        // fragment, so a tab's state is not kept across switches.
        Fragment fragment;
        if (checkedId == R.id.rb_settings) {
            fragment = new SettingsFragment();
        } else {
            fragment = new HomeFragment();
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.vp, fragment).commit();
    }
}
