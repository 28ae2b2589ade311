/*
 * Shows an untitled clause page that closes when the back button is tapped; onClick has the public
 * onClick(View) shape that an XML android:onClick attribute needs.
 */
package com.wellavan.dhcloud.Loan;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.wellavan.dhcloud.LayoutIds;
import com.wellavan.dhcloud.ViewIds;

public class ClauseActivity extends Activity {
	private TextView titleView;
	
	public void onClick(View v) {
		int id = v.getId();
		if (id == ViewIds.backButton) {
			this.finish();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or Android throws once content is
		// set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(LayoutIds.activityClause);
		
		titleView = (TextView)this.findViewById(ViewIds.clauseTitle);
	}
}
