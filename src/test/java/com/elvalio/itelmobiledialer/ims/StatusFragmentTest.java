/*
 * Checks the presence-status screen through StatusActivity: the four checkable states, the
 * current-state label and icon, the free-text note set through a dialog, and what persists in the
 * MobileDialer shared preferences. Tests seed or read the preferences directly, tap views, then
 * check checked states, broadcasts, toasts and dialogs recorded by Robolectric. A new activity
 * built on the same preferences shows whether a change was saved.
 */
package com.elvalio.itelmobiledialer.ims;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvalio.mobiledialer.prema_telecom.intel_super.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StatusFragmentTest {
    /**
     * Same preferences file the screen uses; the keys presence_status and presence_note are
     * written here to seed it and read to check it.
     */
    private final SharedPreferences prefs =
            RuntimeEnvironment.getApplication().getSharedPreferences("MobileDialer", Context.MODE_PRIVATE);
    private Activity activity;

    /**
     * Passing 0, which matches no view id, asserts that none of the four states is checked.
     */
    private void assertOnlyChecked(int checkedId) {
        for (int id : new int[]{R.id.ims_status_available_chek, R.id.ims_status_busy_chek,
                R.id.ims_status_away_chek, R.id.ims_status_offline_chek})
            assertEquals(id == checkedId, ((CheckedTextView) activity.findViewById(id)).isChecked());
    }

    private void assertState(int checkedId, String label, int icon) {
        assertOnlyChecked(checkedId);
        TextView current = activity.findViewById(R.id.ims_status_current_state);
        assertEquals(label, current.getText().toString());
        // Index 2 is the right-hand compound drawable, where the state icon is expected.
        assertEquals(icon, shadowOf(current.getCompoundDrawables()[2]).getCreatedFromResId());
    }

    private TextView note() {
        return activity.findViewById(R.id.ims_status_textview);
    }

    @Test
    public void startShowsAvailableAndPlaceholderPhotoAndPauseHidesKeyboard() {
        // Kept as a controller so the test can pause the activity afterwards.
        ActivityController<StatusActivity> controller = Robolectric.buildActivity(StatusActivity.class).setup();
        activity = controller.get();
        assertState(R.id.ims_status_available_chek, "Available", android.R.drawable.presence_online);
        assertEquals("", note().getText().toString());
        ImageView photo = activity.findViewById(R.id.ownerImage);
        // The owner image starts as the phonebook placeholder.
        assertEquals(R.drawable.pic_phonebook_no_image, shadowOf(photo.getDrawable()).getCreatedFromResId());
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(note(), 0);
        // Pausing must close the soft keyboard opened on the note.
        controller.pause();
        assertFalse(shadowOf(imm).isSoftInputVisible());
    }

    @Test
    public void tappedStateIsShownSavedPostedAndRestored() {
        activity = Robolectric.setupActivity(StatusActivity.class);
        // Offline is tapped twice to show that choosing the current state again still saves,
        // toasts and broadcasts.
        int[] ids = {R.id.ims_status_busy_chek, R.id.ims_status_away_chek, R.id.ims_status_offline_chek,
                R.id.ims_status_offline_chek};
        // Saved values; offline is stored as closed, the value SendMessageActivity maps to the
        // offline icon.
        String[] states = {"busy", "away", "closed", "closed"};
        String[] labels = {"Busy", "Away", "Offline", "Offline"};
        int[] icons = {android.R.drawable.presence_busy, android.R.drawable.presence_away,
                android.R.drawable.presence_offline, android.R.drawable.presence_offline};
        for (int i = 0; i < ids.length; i++) {
            activity.findViewById(ids[i]).performClick();
            assertState(ids[i], labels[i], icons[i]);
            assertEquals(states[i], prefs.getString("presence_status", null));
            assertEquals("Status posted", ShadowToast.getTextOfLatestToast());
            List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
            // One broadcast per tap, counted across the whole loop.
            assertEquals(i + 1, sent.size());
            assertEquals("com.elvalio.itelmobiledialer.dialerguiintent", sent.get(i).getAction());
            assertTrue(sent.get(i).hasExtra("changestatus"));
        }
        // A fresh activity must restore the last saved state from the preferences.
        activity = Robolectric.setupActivity(StatusActivity.class);
        assertState(R.id.ims_status_offline_chek, "Offline", android.R.drawable.presence_offline);
    }

    private EditText openNoteDialog() {
        // Tapping the status area opens the note dialog, whose view is its editor.
        activity.findViewById(R.id.ims_status_layout).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Set status", shadowOf(dialog).getTitle().toString());
        return (EditText) shadowOf(dialog).getView();
    }

    private void press(int button) {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
        // Runs the work the click posted to the main looper before the test checks the results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void noteDialogSavesNoteWithSmileyImageAndCancelKeepsIt() {
        prefs.edit().putString("presence_note", "Lunch").commit();
        activity = Robolectric.setupActivity(StatusActivity.class);
        EditText edit = openNoteDialog();
        assertEquals("Lunch", edit.getText().toString());
        // The editor's first filter caps the note at 500 characters.
        assertEquals(500, ((InputFilter.LengthFilter) edit.getFilters()[0]).getMax());
        edit.setText("Never mind");
        // Cancel must leave the shown note as it was.
        press(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("Lunch", note().getText().toString());

        openNoteDialog().setText("Back soon :)");
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Back soon :)", prefs.getString("presence_note", null));
        // Saving a note sends one broadcast; the cancel before it sent none.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size());
        activity = Robolectric.setupActivity(StatusActivity.class);
        Spanned shown = (Spanned) note().getText();
        assertEquals("Back soon :)", shown.toString());
        ImageSpan[] smileys = shown.getSpans(0, shown.length(), ImageSpan.class);
        assertEquals(1, smileys.length);
        // The smiley starts at index 10 of "Back soon :)", while the text itself still reads the
        // same.
        assertEquals(10, shown.getSpanStart(smileys[0]));
    }

    @Test
    public void unknownSavedStateSelectsNothing() {
        // A saved state that matches none of the four.
        prefs.edit().putString("presence_status", "foo").commit();
        activity = Robolectric.setupActivity(StatusActivity.class);
        assertOnlyChecked(0);
        // Tapping a state still works from there.
        activity.findViewById(R.id.ims_status_busy_chek).performClick();
        assertState(R.id.ims_status_busy_chek, "Busy", android.R.drawable.presence_busy);
    }
}
