/*
 * Shows the options overlay of SendMessageActivity, attaches new listeners to its call, SMS,
 * add-contact and IMS buttons on every click, sets which of them are visible, then animates the
 * button panel in.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;

import com.elvalio.itelmobiledialer.signalling.SignallingService;
import com.elvalio.mobiledialer.prema_telecom.intel_super.R;

final class OptionsClickListener implements OnClickListener {
	final SendMessageActivity activity;
	private final String phoneNumber;

	OptionsClickListener(SendMessageActivity activity, String phoneNumber) {
		this.activity = activity;
		this.phoneNumber = phoneNumber;
	}

	@Override
	public final void onClick(View v) {

		activity.optionsOverlay.setVisibility(View.VISIBLE);

		View optionsView = activity.findViewById(R.id.options_buttons);

		ImageButton callButton = optionsView
				.findViewById(R.id.call_button);
		callButton.setOnClickListener(new CallButtonClickListener(this));

		ImageButton smsButton = optionsView
				.findViewById(R.id.sms_button);
		smsButton.setOnClickListener(new SmsButtonClickListener(this));

		ImageButton addContactButton = optionsView
				.findViewById(R.id.add_contact_button);
		addContactButton.setOnClickListener(new AddContactButtonClickListener(this));
		// Add-contact shows only when no number was given; any non-null number, even an empty one,
		// hides it.
		if (phoneNumber == null) {
			addContactButton.setVisibility(View.VISIBLE);
		} else {
			addContactButton.setVisibility(View.GONE);
		}
		ImageButton imsButton = optionsView
				.findViewById(R.id.ims_button);
		// The IMS button gets a listener but is always hidden here.
		imsButton.setVisibility(View.GONE);
		imsButton.setOnClickListener(new ImsButtonClickListener(this));
		// SMS visibility follows the global SignallingService.smsEnabled flag as it stands at
		// click time.
		if (SignallingService.smsEnabled)
			smsButton.setVisibility(View.VISIBLE);
		else
			smsButton.setVisibility(View.GONE);

		optionsView.startAnimation(activity.getOptionsAnimation());
	}
}
