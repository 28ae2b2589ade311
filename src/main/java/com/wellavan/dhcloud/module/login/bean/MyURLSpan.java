/*
 * Clickable text span that opens one of three agreement screens through ProtocolNavigator. The
 * screen is chosen by the URL_ constant passed as mUrl.
 */
package com.wellavan.dhcloud.module.login.bean;

import app.util.ProtocolNavigator;

import android.app.Activity;
import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

public class MyURLSpan extends ClickableSpan {

	public static final String URL_USEPROTOCOL = "jumptouseprotocol";
	public static final String URL_PRIVACYPROTOCOL = "jumptoprivacyprotocol";
	public static final String URL_PERMISSION = "jumptopermission";
	private String mUrl;
	private Context mContext;
	private int position;
	private String id;
	private String mTitle;


	public MyURLSpan(Context mContext, String mUrl,String mTitle, int position) {
		this(mContext, mUrl,mTitle,"", position);
	}

	public MyURLSpan(Context mContext, String mUrl,String mTitle, String id,int position) {
		this.mContext = mContext;
		this.mUrl = mUrl;
		this.mTitle = mTitle;
		this.position = position;
		this.id = id;
	}

	@Override
	public void onClick(View widget) {
		// mContext is cast to Activity here, so it must be an Activity. An mUrl matching no
		// constant makes the click do nothing.
		if (URL_USEPROTOCOL.equals(mUrl)) {
			ProtocolNavigator.goUseProtocol((Activity) mContext);
		} else if (URL_PRIVACYPROTOCOL.equals(mUrl)) {
			ProtocolNavigator.goPrivacyProtocol((Activity) mContext);
		} else if (URL_PERMISSION.equals(mUrl)) {
			ProtocolNavigator.goPermission((Activity) mContext);
		}
	}

	@Override
	public void updateDrawState(@NonNull TextPaint ds) {
		// Draws the text in the paint's link color without an underline.
		ds.setColor(ds.linkColor);
		ds.setUnderlineText(false);
	}

}
