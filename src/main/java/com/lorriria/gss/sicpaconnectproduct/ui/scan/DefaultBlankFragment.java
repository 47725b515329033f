/*
 * Serves as a placeholder scan tab: it inflates a blank layout and, each time its view is created,
 * asks the hosting MainActivity to check camera permission, passing that activity's scanner
 * initialise listener.
 */
package com.lorriria.gss.sicpaconnectproduct.ui.scan;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.lorriria.gss.sicpaconnectproduct.R;
import com.lorriria.gss.sicpaconnectproduct.ui.MainActivity;

public class DefaultBlankFragment extends Fragment {
    public static final String CLASSNAME = DefaultBlankFragment.class.getSimpleName();
    public static DefaultBlankFragment newInstance() {
        return new DefaultBlankFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host is cast to MainActivity, so attaching this fragment to any other activity
        // throws ClassCastException.
        View v = inflater.inflate(R.layout.fragment_blank, container, false);

        // Check Scanner Initialization Permission
        ((MainActivity) getActivity()).checkingCameraPermission(
                ((MainActivity) getActivity()).scannerInitializeListener);
        return v;
    }
}
