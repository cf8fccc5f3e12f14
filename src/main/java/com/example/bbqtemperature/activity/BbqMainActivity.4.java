package com.example.bbqtemperature.activity;

import android.content.Intent;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.data.AlarmDao;
import app.core.alarm.message.Notice;
import com.example.bbqtemperature.service.BbqThermometer;
import qlnet.com.smartbbqmeter.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BbqMainActivity extends BaseActivity implements View.OnClickListener
{
	private BbqThermometer thermometer;
	private RelativeLayout chartLayout;
	private TextView connectionView;
	private TextView flashView;
	private TextView disconnectView;
	private ScrollView channelScroll;
	private LinearLayout channelContainer;
	private View probeAlarmView;

	/** Channel containers */
	private RelativeLayout bluetoothBarLayout;
	private RelativeLayout channel1Layout2;
	private RelativeLayout channel2Layout2;
	private RelativeLayout channel3Layout2;
	private RelativeLayout channel4Layout2;
	private RelativeLayout channel5Layout2;
	/** Hint shown while Bluetooth is off */
	private LinearLayout bleOpenHintLayout;
	/** Meat layout */
	private LinearLayout channel1MeatLayout;
	private LinearLayout channel2MeatLayout;
	private LinearLayout channel3MeatLayout;
	private LinearLayout channel4MeatLayout;
	private LinearLayout channel5MeatLayout;
	private LinearLayout channel6MeatLayout;
	/** Temperature Icon */
	private ImageView channel1TempIcon;
	private ImageView channel2TempIcon;
	private ImageView channel3TempIcon;
	private ImageView channel4TempIcon;
	private ImageView channel5TempIcon;
	private ImageView channel6TempIcon;
	/** Clock icon */
	private ImageView channel1ClockIcon;
	private ImageView channel2ClockIcon;
	private ImageView channel3ClockIcon;
	private ImageView channel4ClockIcon;
	private ImageView channel5ClockIcon;
	private ImageView channel6ClockIcon;
	/** Meat type */
	private TextView channel1MeatTypeText;
	private TextView channel2MeatTypeText;
	private TextView channel3MeatTypeText;
	private TextView channel4MeatTypeText;
	private TextView channel5MeatTypeText;
	private TextView channel6MeatTypeText;
	/** Cooking method */
	private TextView channel1CookTypeText;
	private TextView channel2CookTypeText;
	private TextView channel3CookTypeText;
	private TextView channel4CookTypeText;
	private TextView channel5CookTypeText;
	private TextView channel6CookTypeText;
	/** Clock text */
	private TextView channel1ClockText;
	private TextView channel2ClockText;
	private TextView channel3ClockText;
	private TextView channel4ClockText;
	private TextView channel5ClockText;
	private TextView channel6ClockText;
	/** Desired temperature */
	private TextView channel1DesiredTempText;
	private TextView channel2DesiredTempText;
	private TextView channel3DesiredTempText;
	private TextView channel4DesiredTempText;
	private TextView channel5DesiredTempText;
	private TextView channel6DesiredTempText;
	/** Set views */
	private TextView channel1Background;
	private TextView channel2Background;
	private TextView channel3Background;
	private TextView channel4Background;
	private TextView channel5Background;
	private TextView channel6Background;
	/** Temperature */
	private TextView channel1TempText;
	private TextView channel2TempText;
	private TextView channel3TempText;
	private TextView channel4TempText;
	private TextView channel5TempText;
	private TextView channel6TempText;
	/** Flags */
	private ImageView channel1Flag;
	private ImageView channel2Flag;
	private ImageView channel3Flag;
	private ImageView channel4Flag;
	private ImageView channel5Flag;
	private ImageView channel6Flag;
	/** Desired low temperature */
	private TextView channel1DesiredLowText;
	private TextView channel2DesiredLowText;
	private TextView channel3DesiredLowText;
	private TextView channel4DesiredLowText;
	private TextView channel5DesiredLowText;
	private TextView channel6DesiredLowText;
	/** Temperature rows */
	private LinearLayout channel2Layout;
	private LinearLayout channel3Layout;
	private LinearLayout channel4Layout;
	private LinearLayout channel5Layout;
	private LinearLayout channel6Layout;
	private LinearLayout channel1Layout;
	/** Desired low temperature flags */
	private ImageView channel1DesiredLowFlag;
	private ImageView channel2DesiredLowFlag;
	private ImageView channel3DesiredLowFlag;
	private ImageView channel4DesiredLowFlag;
	private ImageView channel5DesiredLowFlag;
	private ImageView channel6DesiredLowFlag;
	/** Temperature icon selectors */
	private int[] tempIconIds = {R.drawable.main_temp_gray_selector,
			R.drawable.main_temp_blue_selector};
	/** Channel covers */
	private ImageView channel1Cover;
	private ImageView channel2Cover;
	private ImageView channel3Cover;
	private ImageView channel4Cover;
	private ImageView channel5Cover;
	private ImageView channel6Cover;
	/**
	 * Channel containers in order
	 */
	private List<View> channelViews = new ArrayList<>();
	/**
	 * Battery icon
	 */
	private ImageView batteryImage;
	/**
	 * Battery text
	 */
	private TextView batteryPercentText;
	private TextView batteryLabelText;
	private TextView probeTempText19;
	/**
	 * Remaining time
	 */
	private TextView spareText;
	private TextView statusText2;
	/**
	 * Per-channel flags sent to the graph
	 */
	private boolean alarm1Reset = true;
	private boolean alarm2Reset = true;
	private boolean alarm3Reset = true;
	private boolean alarm4Reset = true;
	private boolean alarm5Reset = true;
	private boolean alarm6Reset = true;
	/**
	 * Channel flags last sent to the graph
	 */
	private boolean channelStates[];
	/**
	 * Stores alarm notices
	 */
	private AlarmDao channelManager;

	/**
	 * Binds the views
	 */
	private void bindViews()
	{
		// This must run after the content view is set. Otherwise every lookup returns null, and
		// the first dereference fails at setOverScrollMode below.
		chartLayout = (RelativeLayout) findViewById(R.id.rl_device_info);
		batteryImage = (ImageView) findViewById(R.id.iv_batery);
		batteryPercentText = (TextView) findViewById(R.id.batery_text);
		batteryLabelText = (TextView) findViewById(R.id.tv_top_set);
		probeTempText19 = (TextView) findViewById(R.id.top_quxian);
		flashView = (TextView) findViewById(R.id.main_flash);
		connectionView = (TextView) findViewById(R.id.main_flash_light);
		disconnectView = (TextView) findViewById(R.id.main_flash_dark);
		bleOpenHintLayout = (LinearLayout) findViewById(R.id.ble_open_hint);
		channelContainer = (LinearLayout) findViewById(R.id.chm);
		channelScroll = (ScrollView) findViewById(R.id.main_scroll);
		// Over-scroll effects also show when the content is shorter than the viewport.
		channelScroll.setOverScrollMode(View.OVER_SCROLL_ALWAYS);

		// The field names are offset from the ids. bluetoothBarLayout holds ch1, channel1Layout2
		// holds ch2, and so on up to channel5Layout2 holding ch6. The meat, icon, text and flag
		// fields use matching numbers (channel1* is ch1).
		bluetoothBarLayout = (RelativeLayout) findViewById(R.id.ch1);
		channel1MeatLayout = (LinearLayout) findViewById(R.id.ch1_ll_meat);
		channel1TempIcon = (ImageView) findViewById(R.id.ch1_iv_temp);
		channel1ClockIcon = (ImageView) findViewById(R.id.ch1_iv_clock);
		channel1MeatTypeText = (TextView) findViewById(R.id.ch1_tv_meat_type);
		channel1CookTypeText = (TextView) findViewById(R.id.ch1_tv_cook_type);
		channel1ClockText = (TextView) findViewById(R.id.ch1_tv_clock);
		channel1DesiredTempText = (TextView) findViewById(R.id.ch1_desired_temp);
		channel1Background = (TextView) findViewById(R.id.ch1_set);
		channel1TempText = (TextView) findViewById(R.id.ch1_tv_temp);
		channel1Flag = (ImageView) findViewById(R.id.ch1_flag);
		channel1DesiredLowText = (TextView) findViewById(R.id.ch1_desired_low);
		channel1Layout = (LinearLayout) findViewById(R.id.ch1_rl_temp);
		channel1DesiredLowFlag = (ImageView) findViewById(R.id.ch1_des_low_flag);

		channel1Layout2 = (RelativeLayout) findViewById(R.id.ch2);
		channel2MeatLayout = (LinearLayout) findViewById(R.id.ch2_ll_meat);
		channel2TempIcon = (ImageView) findViewById(R.id.ch2_iv_temp);
		channel2ClockIcon = (ImageView) findViewById(R.id.ch2_iv_clock);
		channel2MeatTypeText = (TextView) findViewById(R.id.ch2_tv_meat_type);
		channel2CookTypeText = (TextView) findViewById(R.id.ch2_tv_cook_type);
		channel2ClockText= (TextView) findViewById(R.id.ch2_tv_clock);
		channel2TempText = (TextView) findViewById(R.id.ch2_tv_temp);
		channel2DesiredTempText = (TextView) findViewById(R.id.ch2_desired_temp);
		channel2Background = (TextView) findViewById(R.id.ch2_set);
		channel2Flag = (ImageView) findViewById(R.id.ch2_flag);
		channel2DesiredLowText = (TextView) findViewById(R.id.ch2_desired_low);
		channel2Layout = (LinearLayout) findViewById(R.id.ch2_rl_temp);
		channel2DesiredLowFlag = (ImageView) findViewById(R.id.ch2_des_low_flag);

		channel2Layout2 = (RelativeLayout) findViewById(R.id.ch3);
		channel3MeatLayout = (LinearLayout) findViewById(R.id.ch3_ll_meat);
		channel3TempIcon = (ImageView) findViewById(R.id.ch3_iv_temp);
		channel3ClockIcon = (ImageView) findViewById(R.id.ch3_iv_clock);
		channel3MeatTypeText = (TextView) findViewById(R.id.ch3_tv_meat_type);
		channel3CookTypeText = (TextView) findViewById(R.id.ch3_tv_cook_type);
		channel3ClockText= (TextView) findViewById(R.id.ch3_tv_clock);
		channel3TempText = (TextView) findViewById(R.id.ch3_tv_temp);
		channel3DesiredTempText = (TextView) findViewById(R.id.ch3_desired_temp);
		channel3Background = (TextView) findViewById(R.id.ch3_set);
		channel3Flag = (ImageView) findViewById(R.id.ch3_flag);
		channel3DesiredLowText = (TextView) findViewById(R.id.ch3_desired_low);
		channel3Layout = (LinearLayout) findViewById(R.id.ch3_rl_temp);
		channel3DesiredLowFlag = (ImageView) findViewById(R.id.ch3_des_low_flag);

		channel3Layout2 = (RelativeLayout) findViewById(R.id.ch4);
		channel4MeatLayout = (LinearLayout) findViewById(R.id.ch4_ll_meat);
		channel4TempIcon = (ImageView) findViewById(R.id.ch4_iv_temp);
		channel4ClockIcon = (ImageView) findViewById(R.id.ch4_iv_clock);
		channel4MeatTypeText = (TextView) findViewById(R.id.ch4_tv_meat_type);
		channel4CookTypeText = (TextView) findViewById(R.id.ch4_tv_cook_type);
		channel4ClockText= (TextView) findViewById(R.id.ch4_tv_clock);
		channel4TempText = (TextView) findViewById(R.id.ch4_tv_temp);
		channel4DesiredTempText = (TextView) findViewById(R.id.ch4_desired_temp);
		channel4Background = (TextView) findViewById(R.id.ch4_set);
		channel4Flag = (ImageView) findViewById(R.id.ch4_flag);
		channel4DesiredLowText = (TextView) findViewById(R.id.ch4_desired_low);
		channel4Layout = (LinearLayout) findViewById(R.id.ch4_rl_temp);
		channel4DesiredLowFlag = (ImageView) findViewById(R.id.ch4_des_low_flag);

		channel4Layout2 = (RelativeLayout) findViewById(R.id.ch5);
		channel5MeatLayout = (LinearLayout) findViewById(R.id.ch5_ll_meat);
		channel5TempIcon = (ImageView) findViewById(R.id.ch5_iv_temp);
		channel5ClockIcon = (ImageView) findViewById(R.id.ch5_iv_clock);
		channel5MeatTypeText = (TextView) findViewById(R.id.ch5_tv_meat_type);
		channel5CookTypeText = (TextView) findViewById(R.id.ch5_tv_cook_type);
		channel5ClockText= (TextView) findViewById(R.id.ch5_tv_clock);
		channel5TempText = (TextView) findViewById(R.id.ch5_tv_temp);
		channel5DesiredTempText = (TextView) findViewById(R.id.ch5_desired_temp);
		channel5Background = (TextView) findViewById(R.id.ch5_set);
		channel5Flag = (ImageView) findViewById(R.id.ch5_flag);
		channel5DesiredLowText = (TextView) findViewById(R.id.ch5_desired_low);
		channel5Layout = (LinearLayout) findViewById(R.id.ch5_rl_temp);
		channel5DesiredLowFlag = (ImageView) findViewById(R.id.ch5_des_low_flag);

		channel5Layout2 = (RelativeLayout) findViewById(R.id.ch6);
		channel6MeatLayout = (LinearLayout) findViewById(R.id.ch6_ll_meat);
		channel6TempIcon = (ImageView) findViewById(R.id.ch6_iv_temp);
		channel6ClockIcon = (ImageView) findViewById(R.id.ch6_iv_clock);
		channel6MeatTypeText = (TextView) findViewById(R.id.ch6_tv_meat_type);
		channel6CookTypeText = (TextView) findViewById(R.id.ch6_tv_cook_type);
		channel6ClockText= (TextView) findViewById(R.id.ch6_tv_clock);
		channel6TempText = (TextView) findViewById(R.id.ch6_tv_temp);
		channel6DesiredTempText = (TextView) findViewById(R.id.ch6_desired_temp);
		channel6Background = (TextView) findViewById(R.id.ch6_set);
		channel6Flag = (ImageView) findViewById(R.id.ch6_flag);
		channel6DesiredLowText = (TextView) findViewById(R.id.ch6_desired_low);
		channel6Layout = (LinearLayout) findViewById(R.id.ch6_rl_temp);
		channel6DesiredLowFlag = (ImageView) findViewById(R.id.ch6_des_low_flag);

		// Passing false uses the container only for layout parameters and does not attach the
		// view. It stays outside the activity's hierarchy until it is added elsewhere.
		probeAlarmView = LayoutInflater.from(this).inflate(R.layout.view_time_left, channelContainer, false);
		// These lookups must go through probeAlarmView. The activity's findViewById cannot reach a
		// view that has not been attached.
		spareText = (TextView) probeAlarmView.findViewById(R.id.tvLeftTime);
		statusText2 = (TextView) probeAlarmView.findViewById(R.id.tvTotalTime);

		channel1Cover = (ImageView) findViewById(R.id.ch1_fugai);
		channel2Cover = (ImageView) findViewById(R.id.ch2_fugai);
		channel3Cover = (ImageView) findViewById(R.id.ch3_fugai);
		channel4Cover = (ImageView) findViewById(R.id.ch4_fugai);
		channel5Cover = (ImageView) findViewById(R.id.ch5_fugai);
		channel6Cover = (ImageView) findViewById(R.id.ch6_fugai);
		// The list index is the channel position: 0 holds ch1 and 5 holds ch6. Each add appends
		// without clearing first, so calling bindViews twice would store every container twice.
		channelViews.add(bluetoothBarLayout);
		channelViews.add(channel1Layout2);
		channelViews.add(channel2Layout2);
		channelViews.add(channel3Layout2);
		channelViews.add(channel4Layout2);
		channelViews.add(channel5Layout2);
	}

	/**
	 * Sends the channel flags to the graph and brings the flagged channels to the front
	 */
	private void broadcastChannelState()
	{
		// A fresh six-element array is built on every call. Index i carries the flag of channel
		// i+1, so receivers of the extra can rely on that fixed order.
		channelStates = new boolean[6];
		channelStates[0] = alarm1Reset;
		channelStates[1] = alarm2Reset;
		channelStates[2] = alarm3Reset;
		channelStates[3] = alarm4Reset;
		channelStates[4] = alarm5Reset;
		channelStates[5] = alarm6Reset;

		// Receivers must register for exactly this action. The two literals join into one string
		// with no separator other than the dot shown.
		Intent intent = new Intent("com.example.bbqtemperature" +
				".GRAPH_US");
		intent.putExtra("INTENT_GRAPH", channelStates);
		sendBroadcast(intent);
		// The flagged containers are moved only after this call returns.
		rebuildChannelViews();

		// bringToFront moves a view to the end of its parent's child list. Running the checks in
		// channel order 1 to 6 leaves every flagged container after the unflagged ones, still in
		// ascending channel order. Reordering these blocks changes that final order.
		if (alarm1Reset)
		{
			bluetoothBarLayout.bringToFront();
		}
		if (alarm2Reset)
		{
			channel1Layout2.bringToFront();
		}
		if (alarm3Reset)
		{
			channel2Layout2.bringToFront();
		}
		if (alarm4Reset)
		{
			channel3Layout2.bringToFront();
		}
		if (alarm5Reset)
		{
			channel4Layout2.bringToFront();
		}
		if (alarm6Reset)
		{
			channel5Layout2.bringToFront();
		}
	}

	/**
	 * Stores and shows a notice that the phone is disconnected
	 */
	private void showDisconnectedState()
	{
		// The empty strings and zero values fill the remaining constructor fields for this notice.
		Notice notice = new Notice(
				0
				, 0
				, getString(R.string.phone_disconnected)
				, ""
				, DateFormat.getTimeFormat(thermometer).format(new
				Date())
				, ""
				, "");
		// The notice is stored before it is shown, so it is recorded even if displaying it fails.
		// channelManager must already be set.
		channelManager.insertAlarm(notice);
		// The trailing 0 is passed through unchanged.
		AlarmChecker.showAlarm(notice,this,0);
	}
}
