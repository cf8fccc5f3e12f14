/*
 * Shows the fixed switch-on prompt; the fragment holds no state or logic.
 */
package com.example.bbqtemperature.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import qlnet.com.smartbbqmeter.R;

/**
 * Pairing step 0: asks to switch the thermometer on before the scan starts.
 */
public class IdleFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the view to container itself.
        return inflater.inflate(R.layout.fragment_idle, container, false);
    }
}
