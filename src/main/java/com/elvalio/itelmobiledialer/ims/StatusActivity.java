/*
 * Hosts a StatusFragment as the whole content of this activity.
 */
package com.elvalio.itelmobiledialer.ims;

import android.app.Activity;
import android.os.Bundle;

/**
 * Launcher activity: shows the presence-status screen.
 */
public final class StatusActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fresh start only: on recreation the fragment manager restores the fragment, and adding
        // it again would stack a second copy.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(android.R.id.content, StatusFragment.newInstance()).commit();
        }
    }
}
