package com.example.bbqtemperature.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import qlnet.com.smartbbqmeter.R;

/**
 * The answer to one FAQ question, by its position in FAQActivity.getFaqItems.
 */
public class FragmentFAQContent extends Fragment {

    public static Fragment newInstance(int pos) {
        FragmentFAQContent fragment = new FragmentFAQContent();
        Bundle args = new Bundle();
        args.putInt("position", pos);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_faq_content, container, false);
    }
}
