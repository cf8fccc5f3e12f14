/*
 * Builds the question list in the order of FAQActivity.getFaqItems and hands a tapped position to
 * showFaqDetail. It must be hosted by FAQActivity, because the host is cast to that class.
 */
package com.example.bbqtemperature.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.example.bbqtemperature.activity.FAQActivity;

import java.util.ArrayList;
import java.util.List;

import qlnet.com.smartbbqmeter.R;

/**
 * The list of FAQ questions (FAQActivity.getFaqItems); a tap opens the answer.
 */
public class FragmentFAQ extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_faq, container, false);
        // final so that the click listener can reach the host taken at view creation.
        final FAQActivity activity = (FAQActivity) getActivity();
        List<String> questions = new ArrayList<>();
        // Questions are added in item order, so a list position is also the index into getFaqItems
        // that showFaqDetail and FragmentFAQContent use.
        for (FAQActivity.FaqItem item : activity.getFaqItems()) {
            questions.add(item.getQuestion());
        }
        ListView faqList = view.findViewById(R.id.faq_list);
        faqList.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, questions));
        faqList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                activity.showFaqDetail(position);
            }
        });
        return view;
    }
}
