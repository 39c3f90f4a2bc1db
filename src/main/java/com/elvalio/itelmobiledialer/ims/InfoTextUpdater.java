/*
 * Sets the activity's info text to the text captured at construction; it touches a view, so run()
 * must execute on the UI thread.
 */
package com.elvalio.itelmobiledialer.ims;

import android.widget.TextView;

import com.elvalio.mobiledialer.prema_telecom.intel_super.R;

final class InfoTextUpdater implements Runnable {
	private final CharSequence text;
	final SendMessageActivity activity;

	InfoTextUpdater(SendMessageActivity activity, CharSequence text) {
		this.activity = activity;
		this.text = text;
	}

	@Override
	public final void run() {

		TextView tv = activity.findViewById(R.id.info);
		tv.setText(this.text);
	}
}
