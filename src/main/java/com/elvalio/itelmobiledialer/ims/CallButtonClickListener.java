package com.elvalio.itelmobiledialer.ims;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.View.OnClickListener;

/**
 * Option button that opens the phone's dialler on the number. Hides the options overlay.
 */
final class CallButtonClickListener implements OnClickListener {
    private final OptionsClickListener owner;

    CallButtonClickListener(OptionsClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.activity.optionsOverlay.setVisibility(View.GONE);
        // ACTION_DIAL needs no call permission: it opens the dialler with the number filled in,
        // and the user places the call.
        owner.activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + owner.activity.phoneNumber)));
    }
}
