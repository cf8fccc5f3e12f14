/*
 * Connects FAQActivity to its layout: the constructor looks up tv_title and container by id and
 * stores them in the activity's fields, and it routes clicks on more_back to onViewClicked. unbind
 * undoes all of this, and calling it a second time throws because target is cleared on the first
 * call.
 */
package com.example.bbqtemperature.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import qlnet.com.smartbbqmeter.R;

public class FAQActivity_ViewBinding implements Unbinder {
    private FAQActivity target;

    private View backView;

    public FAQActivity_ViewBinding(final FAQActivity target, View source) {
        this.target = target;

        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'",
                TextView.class);
        target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'",
                FrameLayout.class);
        // The debouncing listener drops rapid repeat taps before they reach onViewClicked.
        backView = Utils.findRequiredView(source, R.id.more_back, "method 'onViewClicked'");
        backView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onViewClicked();
            }
        });
    }

    @Override
    public void unbind() {
        FAQActivity t = this.target;
        if (t == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        t.tvTitle = null;
        t.container = null;

        backView.setOnClickListener(null);
        backView = null;
    }
}
