/*
 * Shows the settings screen: rows open other activities or compose a feedback mail, and a language
 * row opens a bottom popup holding a wheel. onCreate publishes the running instance in a static
 * field, which onDestroy clears again, then builds the views and popup before loadSettings reads
 * the stored unit flag, version and language. Each time the popup is shown the wheel is reset, and
 * its listener records a pending index. Confirming stores that index under "language", applies the
 * matching locale to this activity's and BbqThermometer's resources and restarts BbqMainActivity
 * in a fresh task.
 */
package com.example.bbqtemperature.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.bbq.core.util.AppInfo;

import com.example.bbqtemperature.service.BbqThermometer;
import com.example.bbqtemperature.view.WheelView;

import java.util.Arrays;
import java.util.Locale;

import qlnet.com.smartbbqmeter.R;

/**
 *Description:Configure the interface
 */
public class MoreActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Instance of MoreActivity
     */
    public static MoreActivity instance = null;

    /**
     * Temperature unit selector
     */
    private boolean unitFlag;

    /**
     * PopupWindow
     */
    private PopupWindow popupWindow;

    /**
     * The content displayed in the pop window
     */
    private View popupContent;

    /**
     * Anchor view of the pop window
     */
    private View anchorView;

    /**
     * The currently selected language index
     */
    private int languageIndex;

    /**
     * Pending for the user to choose the language index
     */
    private int pendingLanguageIndex;

    /**
     * Language selection wheel
     */
    private WheelView wheelView;

    /**
     * Version display and language display
     */
    private TextView versionTextView, languageTextView;

    /**
     * Cancel button
     */
    private TextView popupCancleTextView;

    /**
     * Confirm button
     */
    private TextView popupOkTextView;

    /**
     * String array for language selection
     */
    private String[] languageStringArray;

    /**
     * Index values used to compare the language selected by the user with the last selected language
     */
    private int[] languageInt;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.more_back: //Back button
                finish();
                break;
            case R.id.rl_to_about: //go to about page
                AppInfo.openActivity(this, AboutActivity.class);
                break;
            case R.id.rl_to_alarm: //go to Alarm page
                Intent intent = new Intent(this, AlarmActivity.class);
                intent.putExtra("INTENT_DATA_KEY", false);
                startActivity(intent);
                break;
            case R.id.rl_to_feedback://compose a feedback e-mail
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                // The recipient depends on the stored pin_code: a value starting with "001"
                // selects a fixed address, and any other value, including the empty default, uses
                // the email string resource.
                if (prefs.getString("pin_code", "").startsWith("001")) {
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"help@vendor.example"});
                } else {
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.email)});
                }
                // The subject combines the app name and version, the phone brand, model and
                // Android release, the probe count with an X appended (4 gives 4X), and the stored
                // firmware numbers as main.second, with -1 and 0 as the defaults when nothing was
                // stored.
                String modelName = " iBBQ " + prefs.getInt("PROBE_COUNT", -1) + "X ";
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.ui_email_subject) + ": " + getResources().getString(R.string.app_name) + " V" + AppInfo.getVersionName(this) + " " + Build.BRAND + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE + modelName + "V" + prefs.getInt("mainVersions", 0) + "." + prefs.getInt("secondVersions", 0));
                emailIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.ui_email_text));
                emailIntent.setType("message/rfc882");
                // A chooser lets the user pick the mail client instead of a default one being
                // used.
                startActivity(Intent.createChooser(emailIntent, getString(R.string.ui_email_select_mail_client)));
                break;
            case R.id.rl_to_info: //go to Info page
                startActivity(new Intent(this, InfoActivity.class));
                break;
            case R.id.rl_to_device: //go to DeviceInfo page
                startActivity(new Intent(this, DeviceInfoActivity.class));
                break;
            case R.id.rl_to_faq: //go to FAQ page
                startActivity(new Intent(this, FAQActivity.class));
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back just finishes this screen, the same as the back row.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the views are built so other code can reach this activity while it is alive;
        // onDestroy clears it.
        instance = this;
        setContentView(R.layout.activity_more);
        // initViews must run first because loadSettings indexes languageStringArray, which
        // initViews creates.
        initViews();
        loadSettings();
    }

    @Override
    protected void onDestroy() {
        // Cleared so the static field does not keep a destroyed activity reachable.
        instance = null;
        super.onDestroy();
    }

    /**
     * Find the views and set up the listeners and the language pop window
     */
    private void initViews() {
        versionTextView = findViewById(R.id.tv_version);
        findViewById(R.id.rl_to_about).setOnClickListener(this);
        findViewById(R.id.rl_language).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLanguagePopup();
            }
        });
        // The wheel order and the indexes 0 to 8 used by the confirm switch follow this array:
        // automatic first, then English through Norwegian.
        languageStringArray = new String[]{getString(R.string.auto), getString(R.string.english), getString(R.string.german), getString(R.string.french), getString(R.string.italian), getString(R.string.spanish), getString(R.string.dutch), getString(R.string.swedish), getString(R.string.norwegian)};
        // The wheel listener maps the selected wheel position through this table into pendingLanguageIndex.
        languageInt = new int[]{0, 0, 1, 2, 3, 4, 5, 6, 7, 8};
        languageTextView = findViewById(R.id.tvLanguage);

        // initialized pop-up
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated once and reused by every popup created later, so the wheel and buttons keep
        // their listeners across showings.
        popupContent = inflater.inflate(R.layout.pop_rare, null);
        // A separate, unattached copy of the layout serves only as the anchor passed to
        // showAtLocation.
        anchorView = inflater.inflate(R.layout.activity_more, null);
        wheelView = popupContent.findViewById(R.id.pop_np);
        popupCancleTextView = popupContent.findViewById(R.id.pop_cancle);
        popupOkTextView = popupContent.findViewById(R.id.pop_ok);
        popupOkTextView.setOnClickListener(new View.OnClickListener() { // 确定
            @Override
            public void onClick(View v) {
                // Dismissing first lets the dismiss listener restore the dimmed background even
                // when nothing changes.
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                // Nothing happens if the pending choice equals the current one, for example when
                // confirming without scrolling while automatic is already set, since the wheel
                // resets to index 0.
                if (languageIndex != pendingLanguageIndex) {
                    languageIndex = pendingLanguageIndex;
                    languageTextView.setText(languageStringArray[languageIndex]);
                    // The choice is saved even if the locale below turns out unchanged, so
                    // loadSettings shows it on the next visit.
                    prefsEditor.putInt("language", languageIndex).apply();
                    Log.e("MoreActivity", "onClick: " + languageIndex);
                    boolean change = false;
                    Resources resources = getResources();
                    DisplayMetrics dm = resources.getDisplayMetrics();
                    Configuration config = resources.getConfiguration();
                    // Each case compares language codes only, so a country difference alone, such
                    // as the current locale already being Spanish of another region, leaves change
                    // false and skips the restart.
                    switch (languageIndex) {
                        case 0:
                            // Automatic takes the device locale from the system resources, undoing
                            // an earlier manual choice.
                            if (!config.locale.getLanguage().equals(Resources.getSystem().getConfiguration().locale.getLanguage())) {
                                config.locale = Resources.getSystem().getConfiguration().locale;
                                change = true;
                            }
                            break;
                        case 1:
                            if (!config.locale.getLanguage().equals(Locale.ENGLISH.getLanguage())) {
                                config.locale = Locale.ENGLISH;
                                change = true;
                            }
                            break;
                        case 2:
                            if (!config.locale.getLanguage().equals(Locale.GERMAN.getLanguage())) {
                                config.locale = Locale.GERMAN;
                                change = true;
                            }
                            break;
                        case 3:
                            if (!config.locale.getLanguage().equals(Locale.FRENCH.getLanguage())) {
                                config.locale = Locale.FRENCH;
                                change = true;
                            }
                            break;
                        case 4:
                            if (!config.locale.getLanguage().equals(Locale.ITALIAN.getLanguage())) {
                                config.locale = Locale.ITALIAN;
                                change = true;
                            }
                            break;
                        case 5:
                            Locale spanish = new Locale("es", "ES");
                            if (!config.locale.getLanguage().equals(spanish.getLanguage())) {
                                config.locale = spanish;
                                change = true;
                            }
                            break;
                        case 6:
                            Locale dutch = new Locale("nl", "NL");
                            if (!config.locale.getLanguage().equals(dutch.getLanguage())) {
                                config.locale = dutch;
                                change = true;
                            }
                            break;
                        case 7:
                            Locale swedish = new Locale("sv", "SE");
                            if (!config.locale.getLanguage().equals(swedish.getLanguage())) {
                                config.locale = swedish;
                                change = true;
                            }
                            break;
                        case 8:
                            Locale norwegian = new Locale("no", "NO");
                            if (!config.locale.getLanguage().equals(norwegian.getLanguage())) {
                                config.locale = norwegian;
                                change = true;
                            }
                            break;
                        default:
                            change = true;
                            break;
                    }
                    // Both this activity's resources and those of the BbqThermometer singleton get
                    // the new locale. BbqMainActivity is then started with NEW_TASK and
                    // CLEAR_TASK, which ends the current task including this screen, and the extra
                    // marks the start as a language change.
                    if (change) {
                        resources.updateConfiguration(config, dm);
                        BbqThermometer.getInstance().getResources().updateConfiguration(config, dm);
                        Intent intent = new Intent(MoreActivity.this, BbqMainActivity.class);
                        BbqMainActivity.isForeground = true;
                        intent.putExtra("INTENT_START_LANGUAGE_CHANGE", true);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }
                }
            }
        });

        popupCancleTextView.setOnClickListener(new View.OnClickListener() { // cancel
            @Override
            public void onClick(View v) {
                // The buttons live in popupContent, which is only on screen after
                // showLanguagePopup has created popupWindow.
                popupWindow.dismiss();
            }
        });

        findViewById(R.id.more_back).setOnClickListener(this);
        findViewById(R.id.rl_to_alarm).setOnClickListener(this);
        findViewById(R.id.rl_to_device).setOnClickListener(this);
        findViewById(R.id.rl_to_feedback).setOnClickListener(this);
        findViewById(R.id.rl_to_feedback).setVisibility(View.GONE);
    }

    /**
     * load preferences
     */
    public void loadSettings() {
        // UNIT_FLAG falls back to defaultUnitFlag when it was never stored.
        unitFlag = prefs.getBoolean("UNIT_FLAG", defaultUnitFlag());
        versionTextView.setText(AppInfo.getVersionName(this));
        // The stored index must fall within languageStringArray or the next setText throws; 0
        // selects the automatic entry.
        languageIndex = prefs.getInt("language", 0);
        Log.i("MoreActivity", "getSharedInfo: " + languageIndex);
        languageTextView.setText(languageStringArray[languageIndex]);
    }

    /**
     * initialize WheelView
     */
    private void initLanguageWheel() {
        // The wheel restarts at position 0 with pendingLanguageIndex 0 on every showing, not at
        // the current language.
        wheelView.setSeletion(0);
        wheelView.setItems(Arrays.asList(languageStringArray));
        pendingLanguageIndex = 0;

        //Get WheelView slide selected value
        wheelView.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                // The wheel position is looked up in languageInt rather than used directly, so
                // languageInt must have an entry for every position.
                pendingLanguageIndex = languageInt[selectedIndex];
            }
        });
    }

    /**
     * Display the language selection pop window
     */
    public void showLanguagePopup() {
        initLanguageWheel();
        // A new focusable window is created each time around the shared content; being focusable
        // lets it take touches and the back key.
        popupWindow = new PopupWindow(popupContent, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Undoes the 0.5 dimming applied when the popup was shown, whichever way it
                // closes.
                setBackgroundAlpha(1f);
            }
        });
        popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
        // Pinned to the bottom edge across the full width, with the rest of the screen dimmed to
        // half opacity.
        popupWindow.showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
        setBackgroundAlpha(0.5f);
    }
}
