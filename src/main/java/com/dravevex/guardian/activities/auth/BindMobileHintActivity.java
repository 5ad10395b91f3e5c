/*
 * Offers the user a choice between binding a mobile number now or later. The bind button opens
 * BindMobileActivity_, and the later text only closes the screen. Both paths finish this activity,
 * so going back never returns to the hint.
 */
package com.dravevex.guardian.activities.auth;

import android.os.Bundle;
import android.view.View;

import com.dravevex.guardian.R;
import com.dravevex.guardian.activities.profile.BindMobileActivity_;
import com.dravevex.guardian.base.BaseFragmentActivity;

/**
 * Shown after a third-party sign-in to an account with no mobile number: leads to binding one.
 */
public class BindMobileHintActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_mobile_hint);
        setCustomActionbar(findViewById(R.id.action_bar_customer));
        setCustomActionBarTitle(getString(R.string.bind_mobile_ab_title));

        findViewById(R.id.btn_bind_mobile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BindMobileActivity_.intent(BindMobileHintActivity.this).start();
                // Finishing after start drops the hint from the back stack, so leaving the bind
                // screen does not show it again.
                finish();
            }
        });
        findViewById(R.id.txt_bind_mobile_later).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
