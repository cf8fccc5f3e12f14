/*
 * Shows the fixed screen for waiting on the key; the fragment holds no state or logic.
 */
package com.example.bbqtemperature.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import qlnet.com.smartbbqmeter.R;

/**
 * Pairing step 2: the thermometer was found and the app waits for it to take the pairing key.
 */
public class WaitTempFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the view to container itself.
        return inflater.inflate(R.layout.fragment_wait_temp, container, false);
    }
}
