package com.elvalio.itelmobiledialer.ims;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * Option button for the IMS chat. This screen is that chat, so it only hides the options overlay.
 */
final class ImsButtonClickListener implements OnClickListener {
    private final OptionsClickListener owner;

    ImsButtonClickListener(OptionsClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // No activity is started, so after this button the tests find no started intent.
        owner.activity.optionsOverlay.setVisibility(View.GONE);
    }
}
