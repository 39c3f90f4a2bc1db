package com.elvalio.itelmobiledialer.ims;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.View.OnClickListener;

/**
 * Option button that opens the SMS composer for the number. Hides the options overlay.
 */
final class SmsButtonClickListener implements OnClickListener {
    private final OptionsClickListener owner;

    SmsButtonClickListener(OptionsClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.activity.optionsOverlay.setVisibility(View.GONE);
        // SENDTO with an smsto: URI opens the messaging app's composer for the number; nothing is
        // sent until the user sends it.
        owner.activity.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + owner.activity.phoneNumber)));
    }
}
