/*
 * Drives SendMessageActivity under Robolectric: sending typed text, the options overlay with its
 * call, SMS, IMS and add-contact buttons, and the presence icon taken from the status screen. Each
 * test starts the activity with a phone number in the intent extra, or with none, then reads the
 * broadcasts and started activities that Robolectric records. The static SMS flag is reset after
 * every test because one test turns it on, and it would otherwise leak into later tests.
 */
package com.elvalio.itelmobiledialer.ims;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.signalling.SignallingService;
import com.elvalio.mobiledialer.prema_telecom.intel_super.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SendMessageActivityTest {
    private Activity activity;

    @After
    public void resetFlag() {
        SignallingService.smsEnabled = false;
    }

    private void start(String number) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SendMessageActivity.class)
                .putExtra(SendMessageActivity.EXTRA_NUMBER, number);
        // setup() runs create, start and resume, so onResume has already set the registration icon
        // by the time a test looks at it.
        activity = Robolectric.buildActivity(SendMessageActivity.class, intent).setup().get();
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    /** Taps the option button id in a newly opened overlay; gives the activity it started. */
    private Intent tapOption(int id) {
        // The overlay is opened anew for each tap, since every option hides it again.
        activity.findViewById(R.id.options_button).performClick();
        assertEquals(View.VISIBLE, visibility(R.id.options_overlay));
        activity.findViewById(id).performClick();
        assertEquals(View.GONE, visibility(R.id.options_overlay));
        // Null when the option started nothing, as the IMS button does.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void editorActionSendsTypedTextToPartner() {
        start("5551234");
        EditText editor = activity.findViewById(R.id.message_editor);
        // Read again after each send; the first send, with the editor empty, must add nothing to
        // it.
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        editor.onEditorAction(EditorInfo.IME_ACTION_SEND);
        assertEquals(0, sent.size());
        editor.setText("hello");
        editor.onEditorAction(EditorInfo.IME_ACTION_SEND);
        assertEquals(1, sent.size());
        assertEquals("com.elvalio.itelmobiledialer.dialerguiintent", sent.get(0).getAction());
        assertArrayEquals(new String[]{"5551234", "hello"}, sent.get(0).getStringArrayExtra("sendmessage"));
        assertEquals("", editor.getText().toString());
        assertEquals("Message sent", ((TextView) activity.findViewById(R.id.info)).getText().toString());
        // Sending also leaves the emoticon pad hidden.
        assertEquals(View.GONE, visibility(R.id.emo_pad));
    }

    @Test
    public void optionsForNumberCallSmsAndIms() {
        start("5551234");
        Intent dial = tapOption(R.id.call_button);
        // Opening the overlay starts an animation on its row of buttons.
        assertNotNull(activity.findViewById(R.id.options_buttons).getAnimation());
        // With a number and smsEnabled off, only the call option is offered; add-contact, IMS and
        // SMS stay hidden.
        assertEquals(View.GONE, visibility(R.id.add_contact_button));
        assertEquals(View.GONE, visibility(R.id.ims_button));
        assertEquals(View.GONE, visibility(R.id.sms_button));
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:5551234", dial.getDataString());

        // With the flag on, reopening the overlay shows SMS, and the IMS option then only closes
        // the overlay and starts nothing.
        SignallingService.smsEnabled = true;
        Intent sms = tapOption(R.id.sms_button);
        assertEquals(View.VISIBLE, visibility(R.id.sms_button));
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:5551234", sms.getDataString());
        assertNull(tapOption(R.id.ims_button));
    }

    @Test
    public void withoutNumberAddContactOpensNewContact() {
        // With no number, the overlay offers add-contact instead.
        start(null);
        Intent insert = tapOption(R.id.add_contact_button);
        assertEquals(View.VISIBLE, visibility(R.id.add_contact_button));
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_URI, insert.getData());
    }

    @Test
    public void registrationIconShowsStateSavedOnStatusScreen() {
        // Picking busy on a status screen first sets the shared presence state that this screen
        // reads on resume.
        Robolectric.setupActivity(StatusActivity.class).findViewById(R.id.ims_status_busy_chek).performClick();
        start("5551234");
        View icon = activity.findViewById(R.id.registration_status);
        assertEquals(android.R.drawable.presence_busy, shadowOf(icon.getBackground()).getCreatedFromResId());
    }
}
