/*
 * Shows one question and its answer, read from the host FAQActivity's items at the position stored
 * in the fragment's arguments.
 */
package com.example.bbqtemperature.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.bbqtemperature.activity.FAQActivity;

import qlnet.com.smartbbqmeter.R;

/**
 * The answer to one FAQ question, by its position in FAQActivity.getFaqItems.
 */
public class FragmentFAQContent extends Fragment {

    /**
     * Keeps the position in the arguments Bundle rather than in a field, so the framework restores
     * it when it re-creates the fragment.
     */
    public static Fragment newInstance(int pos) {
        FragmentFAQContent fragment = new FragmentFAQContent();
        Bundle args = new Bundle();
        args.putInt("position", pos);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_faq_content, container, false);
        // The stored position must be a valid index into getFaqItems, and the host must be
        // FAQActivity.
        FAQActivity.FaqItem item = ((FAQActivity) getActivity()).getFaqItems().get(getArguments().getInt("position"));
        ((TextView) view.findViewById(R.id.faq_question)).setText(item.getQuestion());
        ((TextView) view.findViewById(R.id.faq_answer)).setText(item.getAnswer());
        return view;
    }
}
