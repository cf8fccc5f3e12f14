/*
 * Assigns GuideActivity's pager and indicator fields from the source view by id, failing if either
 * view is missing or of the wrong type. unbind clears both fields, and a second call throws.
 */
package com.example.bbqtemperature.activity;

import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import qlnet.com.smartbbqmeter.R;

public class GuideActivity_ViewBinding implements Unbinder {
    private GuideActivity target;

    public GuideActivity_ViewBinding(GuideActivity target, View source) {
        this.target = target;

        target.vpGuide = Utils.findRequiredViewAsType(source, R.id.vpGuide, "field 'vpGuide'",
                ViewPager.class);
        target.indicator = Utils.findRequiredViewAsType(source, R.id.indicator, "field 'indicator'",
                LinearLayout.class);
    }

    @Override
    public void unbind() {
        GuideActivity t = this.target;
        if (t == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        t.vpGuide = null;
        t.indicator = null;
    }
}
