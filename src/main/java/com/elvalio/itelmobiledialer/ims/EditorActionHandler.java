/*
 * Handles an editor action from the message field by letting SendMessageActivity process it and
 * then hiding the emoticon pad.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.elvalio.mobiledialer.prema_telecom.intel_super.R;

final class EditorActionHandler implements OnEditorActionListener {
	final SendMessageActivity activity;

	EditorActionHandler(SendMessageActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onEditorAction(TextView et, int actionId,
			KeyEvent event) {

		activity.handleEditorAction();
		activity.findViewById(R.id.emo_pad).setVisibility(View.GONE);

		// Returning false leaves the action unconsumed, so the default editor handling still
		// applies.
		return false;
	}
}
