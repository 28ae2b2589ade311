/*
 * Hosts a single H5BridgeLay web-bridge view inside this fragment's layout and builds it when the
 * fragment's view is created. Activity results, resume, destroy and permission results are all
 * forwarded to that bridge. Each forward checks for null first, because no bridge exists before
 * the view is created or when the host is not a BaseActivity.
 */
package com.wellavan.dhcloud.module.main.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.wellavan.dhcloud.R;
import com.wellavan.dhcloud.common.base.BaseActivity;
import com.wellavan.dhcloud.common.base.BaseFragment;
import com.wellavan.dhcloud.module.h5.view.H5BridgeLay;

import app.util.AppUtils;

public class H5BridgeFragment extends BaseFragment {
    /** This tab's own page and bridge (each H5 tab keeps one). */
    private H5BridgeLay h5Bridge;

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_h5bridge;
    }

    @Override
    protected void initData() {

    }

    @Override
    public void initView() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The bridge gets the result only after the fragment's own handling in super has run.
        if (h5Bridge != null) {
            h5Bridge.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 创建View调用
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  super.onCreateView(inflater, container, savedInstanceState);
        // The status bar is set to opaque black, with ARGB alpha 0xFF and RGB 000000, before the
        // bridge is added.
        AppUtils.setStatusbarColor(getActivity(), view, 0xFF000000); 

        // The bridge is added into this container. If the host activity is not a BaseActivity,
        // nothing is added and h5Bridge keeps its earlier value, which is null on first creation.
        LinearLayout fragmentLay = (LinearLayout) view.findViewById(R.id.h5bridge_fragment_lay);
        // A fresh bridge view is made on each view creation, from the extras this tab was given
        // (its own url), else from the host activity's intent.
        if (getActivity() instanceof BaseActivity) {
            Intent intent = getArguments() != null ? new Intent().putExtras(getArguments()) : getActivity().getIntent();
            // When the view is re-created, the previous bridge is destroyed and detached first, so
            // only one bridge stays live for this tab.
            if (h5Bridge != null) {
                h5Bridge.onDestroy();
                fragmentLay.removeView(h5Bridge);
            }
            h5Bridge = new H5BridgeLay(getActivity(), intent);
            // Fills the container in both directions.
            h5Bridge.setLayoutParams(
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            fragmentLay.addView(h5Bridge);
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A plain lifecycle resume always passes false. The public processOnResume lets a host
        // pass true when it knows this tab is visible.
        processOnResume(false);
    }

    public void processOnResume(boolean isThisVisible) {
        if (h5Bridge != null) {
            h5Bridge.onResume(isThisVisible);
        }
    }

    @Override
    public void onDestroy() {
        // The bridge is destroyed before the fragment's own teardown in super.
        if (h5Bridge != null) {
            h5Bridge.onDestroy();
        }
        super.onDestroy();
    }

    /**
     * 权限结果回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded after super, with the same request code and arrays unchanged.
        if (h5Bridge != null) {
            h5Bridge.onRequestPermissionsResult(requestCode,permissions,grantResults);
        }

    }
}
