/*
 * Sets the registration-status image's background to the drawable id captured at construction; it
 * touches a view, so run() must execute on the UI thread.
 */
package com.elvalio.itelmobiledialer.ims;

import android.widget.ImageView;

import com.elvalio.mobiledialer.prema_telecom.intel_super.R;

final class RegistrationIconUpdater implements Runnable {
	private final int iconResId;
	final SendMessageActivity activity;

	RegistrationIconUpdater(SendMessageActivity activity, int iconResId) {
		this.activity = activity;
		this.iconResId = iconResId;
	}

	@Override
	public final void run() {

		ImageView icon = activity.findViewById(R.id.registration_status);
		icon.setBackgroundResource(this.iconResId);
	}
}
