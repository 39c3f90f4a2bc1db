/*
 * Stand-in for the shrunk support-library Fragment that StatusFragment was built against; no
 * registry serves that name. It hands on to the framework's own android.app.Fragment: view
 * creation reaches a(LayoutInflater, Bundle), pause reaches o(), and c() gives the hosting activity.
 */
package android.support.v4.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Fragment extends android.app.Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return a(inflater, savedInstanceState);
    }

    /** The fragment's view; none unless a subclass builds one. */
    public View a(LayoutInflater inflater, Bundle savedInstanceState) {
        return null;
    }

    @Override
    public void onPause() {
        super.onPause();
        o();
    }

    /** Called when the fragment pauses. */
    public void o() {
    }

    /** The activity the fragment is attached to. */
    public final Activity c() {
        return getActivity();
    }
}
