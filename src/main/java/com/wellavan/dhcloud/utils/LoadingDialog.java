/*
 * A ProgressDialog built with StringIds.loadingStyleId whose content is replaced in onCreate by
 * the loading layout, so the default spinner and message views are not used.
 */
package com.wellavan.dhcloud.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;

import com.wellavan.dhcloud.LayoutIds;
import com.wellavan.dhcloud.StringIds;

/**
 * 自定义ProgressDialog
 */
public class LoadingDialog extends ProgressDialog {
	
	
	public LoadingDialog(Context context) {
		super(context,StringIds.loadingStyleId);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.loadingLayoutId);
	}
	
}
