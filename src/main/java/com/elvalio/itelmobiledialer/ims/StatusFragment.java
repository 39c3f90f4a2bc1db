/*
 * Lets the user pick a presence state from four checkable rows and edit a free-text note, and
 * shows the owner's profile photo. a() builds the view, restores state and note from the
 * "MobileDialer" preferences and checks the matching row. A row click runs selectStatus() then
 * postStatus(); the note row opens a dialog whose OK also ends in postStatus(), which saves both
 * values, sends the status intent and shows a toast. The latest values are also kept in the public
 * static fields presenceStatus and presenceNote.
 */
package com.elvalio.itelmobiledialer.ims;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.text.InputFilter.LengthFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvalio.itelmobiledialer.util.EmoticonUtil;
import com.elvalio.mobiledialer.prema_telecom.intel_super.R;

public final class StatusFragment extends Fragment implements OnClickListener {

    private SharedPreferences prefs;
    private TextView currentStateText;
    private CheckedTextView availableCheck;
    private CheckedTextView busyCheck;
    private CheckedTextView awayCheck;
    private CheckedTextView offlineCheck;
    TextView statusText;
    private LinearLayout statusLayout;
    /**
     * Holds one of available, busy, away or closed once a() or selectStatus() has run; shared by
     * all instances.
     */
    public static String presenceStatus = "";
    public static String presenceNote = "";
    private ViewGroup rootView = null;
    private ImageView ownerImage;
    /**
     * Null until the first selection, so the first selectStatus() call always checks its row.
     */
    private CheckedTextView selectedCheck = null;

    public static Fragment newInstance() {
        return new StatusFragment();
    }

    @Override
    public final View a(final LayoutInflater inflater, final Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.ims_status_change_new_layout, null);
        prefs = c().getSharedPreferences("MobileDialer", Context.MODE_PRIVATE);
        statusText = rootView.findViewById(R.id.ims_status_textview);
        currentStateText = rootView.findViewById(R.id.ims_status_current_state);
        availableCheck = rootView.findViewById(R.id.ims_status_available_chek);
        availableCheck.setOnClickListener(this);
        busyCheck = rootView.findViewById(R.id.ims_status_busy_chek);
        busyCheck.setOnClickListener(this);
        awayCheck = rootView.findViewById(R.id.ims_status_away_chek);
        awayCheck.setOnClickListener(this);
        offlineCheck = rootView.findViewById(R.id.ims_status_offline_chek);
        offlineCheck.setOnClickListener(this);

        // Defaults to available; a stored value matching no branch below leaves every row
        // unchecked and the state label as laid out.
        presenceStatus = prefs.getString("presence_status", "available");
        presenceNote = prefs.getString("presence_note", "");

        if (presenceStatus.equals("available"))
            selectStatus(R.id.ims_status_available_chek);
        else if (presenceStatus.equals("busy"))
            selectStatus(R.id.ims_status_busy_chek);
        else if (presenceStatus.equals("away"))
            selectStatus(R.id.ims_status_away_chek);
        else if (presenceStatus.equals("closed"))
            selectStatus(R.id.ims_status_offline_chek);

        statusLayout = rootView.findViewById(R.id.ims_status_layout);
        statusLayout.setOnClickListener(this);
        statusText.setText(EmoticonUtil.addEmoticons(c(), prefs.getString("presence_note", "")));

        ownerImage = rootView.findViewById(R.id.ownerImage);
        // Falls back to the placeholder drawable when the profile has no photo or the platform is
        // older than API 14.
        Uri photoURI = getOwnerPhotoUri(c());
        if (photoURI != null) {
            ownerImage.setImageURI(photoURI);
        } else {
            ownerImage.setImageResource(R.drawable.pic_phonebook_no_image);
        }
        return rootView;
    }

    // getting immediate ImageURI of Owner photo
    private Uri getOwnerPhotoUri(Context context) {
        // Reads PHOTO_URI from the first data row of the device owner's profile contact; returns
        // null on older platforms, a null cursor, an empty result or a null value.
        Uri photoUri = null;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            return photoUri;

            /* changed in API 14 */
        Uri profileUri = ContactsContract.Profile.CONTENT_URI;
        String[] projection = new String[]{
                ContactsContract.Contacts.PHOTO_URI
        };
        ContentResolver cr = context.getContentResolver();
        Cursor c = cr.query(Uri.withAppendedPath(profileUri,
                        ContactsContract.Contacts.Data.CONTENT_DIRECTORY),
                projection, null, null, null);
        if (c != null) {
            if (c.moveToFirst()) {
                int idx = c.getColumnIndex(ContactsContract.Contacts.PHOTO_URI);
                String photoUriStr = c.getString(idx);
                if (photoUriStr != null) {
                    photoUri = Uri.parse(photoUriStr);
                }
            }
            c.close();
        }
        return photoUri;
    }

    @Override
    public final void o() {
        super.o();
        // Hides the soft keyboard for the note view's window after the superclass call.
        InputMethodManager imm = (InputMethodManager) c().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(statusText.getWindowToken(), 0);
    }

    @Override
    public void onClick(View v) {
        // The note row opens an edit dialog; every other view registered here is a status row and
        // goes straight to selection and posting.
        switch (v.getId()) {
            case R.id.ims_status_layout:
                AlertDialog.Builder builder = new AlertDialog.Builder(c());
                builder.setTitle(R.string.set_status);
                final EditText edit = new EditText(c());
                // toString() keeps only the plain characters, so any spans on the displayed note
                // are not carried into the editor.
                edit.setText(statusText.getText().toString());
                edit.setFilters(new InputFilter[]{
                        new LengthFilter(500)
                });
                edit.setSelection(edit.getText().toString().length());
                builder.setView(edit);
                builder.setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The edited text must be set first, because postStatus() reads the new
                        // note back from statusText.
                        statusText.setText(edit.getText().toString());
                        postStatus();

                    }
                });
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling leaves statusText and the saved preferences unchanged.
                        dialog.dismiss();
                    }
                });
                builder.create().show();
                break;
            default:
                // Unknown ids make selectStatus() return early, but postStatus() still saves
                // whatever state is current.
                selectStatus(v.getId());
                postStatus();
                break;
        }
    }

    private void selectStatus(int id) {
        // Maps the row id to its state key and platform presence icon; e.g. the busy id sets
        // presenceStatus to busy and puts presence_busy to the right of the label.
        CheckedTextView currentSelect = null;
        int drawableId = 0;
        CheckedTextView[] views = {availableCheck, busyCheck, awayCheck, offlineCheck};
        switch (id) {
            case R.id.ims_status_available_chek:
                currentSelect = availableCheck;
                presenceStatus = "available";
                drawableId = android.R.drawable.presence_online;
                break;
            case R.id.ims_status_busy_chek:
                currentSelect = busyCheck;
                presenceStatus = "busy";
                drawableId = android.R.drawable.presence_busy;
                break;
            case R.id.ims_status_away_chek:
                currentSelect = awayCheck;
                presenceStatus = "away";
                drawableId = android.R.drawable.presence_away;
                break;
            case R.id.ims_status_offline_chek:
                currentSelect = offlineCheck;
                presenceStatus = "closed";
                drawableId = android.R.drawable.presence_offline;
                break;
            default:
                return;
        }
        // Skips the chosen row, matched by reference or view id, and unchecks any other row that
        // is checked.
        for (int i = 0; i < views.length; i++) {
            if (views[i] == currentSelect) {
                continue;
            } else if (currentSelect.getId() == views[i].getId()) {
                continue;
            } else if (views[i].isChecked()) {
                views[i].toggle();
            }
        }
        // Toggling only on a change keeps a repeated click on the selected row from unchecking it.
        if (selectedCheck != currentSelect) {
            currentSelect.toggle();
            selectedCheck = currentSelect;
        }

        currentStateText.setText(currentSelect.getText().toString());
        currentStateText.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawableId, 0);
    }

    public void postStatus() {
        // The note is read from statusText before the view is rewritten below, and the intent
        // carries only an empty changestatus array.
        Intent changeStatus = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
        presenceNote = statusText.getText().toString();
        changeStatus.putExtra("changestatus", new String[]{});
        android.support.v4.content.i.a(c()).a(changeStatus);
        // commit() writes synchronously, so both keys are stored before the toast; a() reads the
        // same keys the next time the view is built.
        prefs.edit().putString("presence_note", presenceNote).putString("presence_status", presenceStatus).commit();
        // setTextKeepState keeps the current selection while the note is redisplayed through
        // EmoticonUtil.
        statusText.setTextKeepState(EmoticonUtil.addEmoticons(c(), presenceNote));
        Toast.makeText(c(), R.string.status_posted, Toast.LENGTH_LONG).show();
    }

}
