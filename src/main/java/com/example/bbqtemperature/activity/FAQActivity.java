/*
 * Hosts the FAQ screen: onCreate fills a fixed list of question and answer pairs and, on first
 * creation only, places a FragmentFAQ in the container. showFaqDetail stacks a FragmentFAQContent
 * for a given position on top of it with a back-stack entry. getFaqItems hands out the list, which
 * stays null until onCreate has run. The back button calls onBackPressed, which pops a shown
 * answer before the screen itself is left.
 */
package com.example.bbqtemperature.activity;

import android.app.Fragment;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.example.bbqtemperature.fragment.FragmentFAQ;
import com.example.bbqtemperature.fragment.FragmentFAQContent;

import java.util.ArrayList;
import java.util.List;

import qlnet.com.smartbbqmeter.R;

public class FAQActivity extends BaseActivity {

    @BindView(R.id.container)
    FrameLayout container;

    private List<FaqItem> faqItems;
    @BindView(R.id.tv_title)
    TextView tvTitle;

    /**
     * pos is passed to the fragment as it is; add rather than replace keeps the list fragment
     * underneath, and addToBackStack lets back remove only the detail.
     */
    public void showFaqDetail(int pos) {
        Fragment fragment = FragmentFAQContent.newInstance(pos);
        getFragmentManager().beginTransaction().add(R.id.container, fragment).addToBackStack(null).commit();
    }

    public List<FaqItem> getFaqItems() {
        return faqItems;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);
        // Binding has to follow setContentView, because the bound views are looked up in that
        // layout, and tvTitle is used straight after.
        ButterKnife.bind(this);
        tvTitle.setText(R.string.faq);
        // The list is rebuilt on every onCreate, recreation included, so positions stay fixed:
        // index 0 is always the accuracy question and index 4 the contact entry.
        faqItems = new ArrayList<>();
        faqItems.add(new FaqItem("How do I know the measured temperature is accurate?",
                "Conduct an ice bath test with the thermometer.\n " +
                        "\nFill a cup with cold water and ice. Stir for about 15 seconds and then insert the thermometer probe " +
                        "into the center of the ice bath and sit gently for another 15 seconds.  Keep the probe surrounded by the ice water and constantly moving. \n " +
                        "\nAn accurate thermometer will read 32°F or 0°C depends on your temperature unit.\n" +
                        "For a few degrees off, please check the ice water, make sure the tip of probe is in contact with the coldest part of the ice water.\n" +
                        " \nIf you experience a result that is significantly off 32°F or 0°C (20+ degree off) in an ice bath test, then the temperature sensor inside the probe may be permanently damaged, most common cause is water damage or overheating.\n"));
        faqItems.add(new FaqItem("To prevent product damage",
                "The electronic base unit will melt if placed on any hot surfaces.\n" +
                        "\nThe silicon handle of the probes will melt if placed into a fire or an enclosed grill with temperatures over 500°F.\n"));
        faqItems.add(new FaqItem("Probes are NOT waterproof",
                "Submerging probes into water while cleaning or cooking will permanently damage the probes.\n " +
                        "\nDo not use disherwasher to clean up the probes.\n " +
                        "\nTo clean up the probes, wipe them off with a damp cloth.\n"));
        faqItems.add(new FaqItem("If base unit fail to turn on",
                "In rare cases, the electronic base unit may fail to turn on when unused for a long time.\n" +
                        "\nTo fix Issue: (1)  Remove the battery from main unit and put aside for 5 minutes.  (2) Re-insert the batteries " +
                        "into the device the issue should be resolved.\n"));
        faqItems.add(new FaqItem("For more questions",
                "Please don’t hesitate to contact our friendly support team, we are happy to answer any concerns you may have.\n" +
                        " \nPhone support: 555 010 0199, Monday to Friday, 8AM to 5PM, PST.\n" +
                        "Email support: service@support.example , any time.\n"));

        Fragment fragment = new FragmentFAQ();
        // A recreated screen gets its list fragment back from the saved state.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
        }
    }

    @OnClick(R.id.more_back)
    public void onViewClicked() {
        // Pops a detail fragment if one is on the back stack; otherwise the activity finishes.
        onBackPressed();
    }

    /**
     * An inner, non-static class, so each item holds a reference to the activity that created it;
     * both fields are set once in the constructor and only read afterwards.
     */
    public class FaqItem {
        private String question;
        private String answer;

        public FaqItem(String q, String a) {
            question = q;
            answer = a;
        }

        public String getAnswer() {
            return answer;
        }

        public String getQuestion() {
            return question;
        }
    }
}
