/*
 * Hosts an H5BridgeLay web bridge inside the layout's h5_content container and forwards the
 * activity's lifecycle, back-press, activity-result and permission-result callbacks to it.
 * Subclasses supply the layout through getLayoutId and expose the container through getContentlay.
 * Every forward is guarded by a null check, so a callback that arrives before onCreate has built
 * the bridge is ignored.
 */
package com.wellavan.dhcloud.module.h5;

import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.wellavan.dhcloud.R;
import com.wellavan.dhcloud.common.base.BaseActivity;
import com.wellavan.dhcloud.module.h5.view.H5BridgeLay;

public abstract class BaseH5ContentActivity extends BaseActivity {
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(h5Bridge != null) h5Bridge.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * super.onBackPressed is never called, so back does nothing here beyond what backProcess
     * itself does.
     */
    public void onBackPressed() {
        if(h5Bridge != null) h5Bridge.backProcess();
    }

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        LinearLayout contentlay = (LinearLayout) findViewById(R.id.h5_content);

        // The bridge gets the launching intent so it can read its own start arguments. The -1, -1
        // layout params equal MATCH_PARENT in both directions, so the bridge fills the container.
        h5Bridge = new H5BridgeLay(this, getIntent());
        h5Bridge.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
        contentlay.addView(h5Bridge);
    }


    public void initView() {

    }

    public void initData() {

    }

    protected void onDestroy() {
        // The bridge is torn down before super.onDestroy, while the activity is still alive.
        if(h5Bridge != null) h5Bridge.onDestroy();
        super.onDestroy();
    }

    abstract public LinearLayout getContentlay();

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(h5Bridge != null) h5Bridge.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    protected void onResume() {
        super.onResume();
        // The false argument is passed on every resume.
        if(h5Bridge != null) h5Bridge.onResume(false);
    }

}
