/*
 * Part of the stand-in for the Acp permission library (com.mylhyl:acp), which no registry serves:
 * an invisible activity that shows the system permission dialog and hands the answer to Acp.
 * Declared in the manifest with a translucent theme.
 */
package com.mylhyl.acp;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

public class AcpActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback {

    static final String EXTRA_PERMISSIONS = "acp_permissions";

    private String[] mPermissions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPermissions = getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
        if (savedInstanceState == null) {
            ActivityCompat.requestPermissions(this, mPermissions, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An interrupted request answers with empty arrays: Acp then counts every one as denied.
        Acp.onResult(mPermissions, grantResults);
        finish();
    }
}
