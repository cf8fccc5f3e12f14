/*
 * Runs a three-page intro pager with a dot indicator, then leaves for the main screen or the
 * notification check screen, depending on whether notifications are enabled. The pages are
 * inflated once in onCreate and given to the adapter as their own keys. The page listener enables
 * only the indicator child whose index matches the selected page. Both exits go through
 * openNextScreen, which finishes this activity, but only skip also stores show_guide as false.
 */
package com.example.bbqtemperature.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.app.NotificationManagerCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.bbq.core.util.AppInfo;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;

import qlnet.com.smartbbqmeter.R;

public class GuideActivity extends Activity {

    @BindView(R.id.vpGuide)
    ViewPager vpGuide;
    protected SharedPreferences prefs;
    protected SharedPreferences.Editor prefsEditor;
    @BindView(R.id.indicator)
    LinearLayout indicator;

    private List<View> pages;

    /**
     * finish runs after the next screen is started, so going back from that screen does not return
     * to the guide.
     */
    private void openNextScreen() {
        AppInfo.openActivity(this, NotificationManagerCompat.from(this).areNotificationsEnabled()
                ? BbqMainActivity.class : CheckNotificationActivity.class);
        finish();
    }

    public void done(View view) {
        openNextScreen();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        ButterKnife.bind(this);
        prefs = getSharedPreferences("SHAR_DATA_BBQ_120", Activity.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        pages = new ArrayList<>();
        pages.add(LayoutInflater.from(this).inflate(
                R.layout.fragment_guide_1, null));
        pages.add(LayoutInflater.from(this).inflate(
                R.layout.fragment_guide_2, null));
        pages.add(LayoutInflater.from(this).inflate(
                R.layout.fragment_guide_3, null));

        // Sets the starting state for page 0 before any page change fires; the indicator must have
        // at least three children.
        indicator.getChildAt(0).setEnabled(true);
        indicator.getChildAt(1).setEnabled(false);
        indicator.getChildAt(2).setEnabled(false);
        vpGuide.setAdapter(new PagerAdapter() {

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // The prebuilt page view is added and also returned as the key, which
                // isViewFromObject compares by identity.
                container.addView(pages.get(position));
                return pages.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {

                return view == object;
            }

            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public int getItemPosition(Object object) {
                return pages.indexOf(object);
            }

        });
        vpGuide.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Walks every indicator child: selecting page 2, for example, enables child 2 and
                // disables children 0 and 1.
                for (int i = 0; i < indicator.getChildCount(); i++) {
                    View child = indicator.getChildAt(i);
                    if (i == position) {
                        child.setEnabled(true);
                    } else {
                        child.setEnabled(false);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    public void skip(View view) {
        // commit writes synchronously, so the flag is stored before the next screen opens.
        prefsEditor.putBoolean("show_guide", false).commit();
        openNextScreen();
    }
}
