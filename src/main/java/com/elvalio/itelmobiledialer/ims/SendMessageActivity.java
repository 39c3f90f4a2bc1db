package com.elvalio.itelmobiledialer.ims;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;

import com.elvalio.mobiledialer.prema_telecom.intel_super.R;

/**
 * Message screen for one partner, whose phone number comes in the starting intent. Sent text goes
 * to the signalling side as a local broadcast, as the status screen's changes do.
 */
public final class SendMessageActivity extends Activity {

    /** Intent extra with the partner's phone number. */
    public static final String EXTRA_NUMBER = "number";

    View optionsOverlay;
    /**
     * Package-private so that the option listeners can read the overlay and number through their
     * owner's activity.
     */
    String phoneNumber;
    private EditText editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.send_message_layout);
        // Null when the intent has no number; the options then offer adding a contact instead.
        phoneNumber = getIntent().getStringExtra(EXTRA_NUMBER);
        optionsOverlay = findViewById(R.id.options_overlay);
        editor = findViewById(R.id.message_editor);
        editor.setOnEditorActionListener(new EditorActionHandler(this));
        findViewById(R.id.options_button).setOnClickListener(new OptionsClickListener(this, phoneNumber));
    }

    /**
     * Shows the user's presence state with the icons of the status screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        int icon = android.R.drawable.presence_online;
        // presenceStatus must not be null here, since it is the receiver of equals(). Any value
        // other than these three keeps the online icon.
        if (StatusFragment.presenceStatus.equals("busy"))
            icon = android.R.drawable.presence_busy;
        else if (StatusFragment.presenceStatus.equals("away"))
            icon = android.R.drawable.presence_away;
        else if (StatusFragment.presenceStatus.equals("closed"))
            icon = android.R.drawable.presence_offline;
        runOnUiThread(new RegistrationIconUpdater(this, icon));
    }

    Animation getOptionsAnimation() {
        return AnimationUtils.loadAnimation(this, android.R.anim.slide_in_left);
    }

    /**
     * Sends the typed text to the partner, clears the editor and reports it in the info line. An
     * empty editor sends nothing.
     */
    void handleEditorAction() {
        String text = editor.getText().toString();
        // An empty editor leaves the editor, info line and broadcasts untouched.
        if (text.length() == 0)
            return;
        Intent sendMessage = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
        // The extra holds the number first and the text second; the tests check this order.
        sendMessage.putExtra("sendmessage", new String[]{phoneNumber, text});
        android.support.v4.content.i.a(this).a(sendMessage);
        // Cleared only after the broadcast has gone out, so the text sent is the one read above.
        editor.setText("");
        runOnUiThread(new InfoTextUpdater(this, getString(R.string.message_sent)));
    }
}
