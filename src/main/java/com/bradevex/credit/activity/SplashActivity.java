package com.bradevex.credit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bradevex.credit.R;
import com.bradevex.credit.common.BaseActivity;
import com.bradevex.credit.utils.PreferencesUtils;

/**
 * The first-run page. Its button marks the first run as done and goes back through
 * StartActivity, which then opens the login, or the main screen when a login is saved.
 */
public class SplashActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        findViewById(R.id.tv_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferencesUtils.setBoolean(SplashActivity.this, "isfirstopensoft", false);
                startActivity(new Intent(SplashActivity.this, StartActivity.class));
                finish();
            }
        });
    }
}
