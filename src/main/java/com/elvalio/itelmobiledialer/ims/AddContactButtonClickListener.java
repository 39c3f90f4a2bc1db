/*
 * Hides the options overlay of the activity held by the given OptionsClickListener, then opens the
 * contacts app's screen for adding a new contact.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;
import android.view.View.OnClickListener;

/**
 * Option button that opens the contacts app's new-contact screen. Hides the options overlay.
 */
final class AddContactButtonClickListener implements OnClickListener {
    private final OptionsClickListener owner;

    AddContactButtonClickListener(OptionsClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // Hidden first, so the overlay is already closed when the user comes back from the
        // contacts app.
        owner.activity.optionsOverlay.setVisibility(View.GONE);
        owner.activity.startActivity(new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI));
    }
}
