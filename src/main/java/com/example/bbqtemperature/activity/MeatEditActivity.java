/*
 * Lets the user adjust the target temperature of one meat entry passed in the intent, plus a lower
 * bound for category 2, and then save, delete or reset it. onCreate reads the HistoryItem extra
 * and the unit flag, converts the stored values to whole display degrees and fills the views. The
 * stepper buttons change only those fields and their labels. Saving converts back when the flag is
 * set, writes through MeatDao and returns the edited item with result 223, while delete returns
 * 222. Cancel, save and delete close the screen; the other buttons keep it open.
 */
package com.example.bbqtemperature.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.data.BbqDatabase;
import app.data.MeatDao;
import app.bbq.core.model.HistoryItem;
import app.bbq.core.util.UnitConverter;

import qlnet.com.smartbbqmeter.R;

public class MeatEditActivity extends BaseActivity implements View.OnClickListener {
	private TextView titleView, highestTempView, lowestTempView, deleteButton, resetButton;
	private ImageView cancelButton, saveButton, highestDecreaseButton, highestIncreaseButton, lowestDecreaseButton, lowestIncreaseButton;
	/**
	 * Shown values in display units, rounded to whole degrees; they are what the steppers change
	 * and what save converts back.
	 */
	private int highestTemp = 0, lowestTemp = 0;
	private HistoryItem meatEntity = new HistoryItem();
	/**
	 * Default rows, read by the reset action as [meatIndex - 1][0] for the high value and
	 * [meatIndex - 1][1] for the low one.
	 */
	private float[][] temperatureTable;
	private MeatDao meatDao;
	private boolean unitFlag;
	private int meatIndex, groupId, category;
	private float highestSaved = 0, lowestSaved = 0;
	private LinearLayout lowestLayout;
	private String logTag = MeatEditActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_meat_edit);
		temperatureTable = BbqDatabase.getDefaultMeatTemps();
		meatDao = new MeatDao(this);
		cancelButton = findViewById(R.id.ivCancel);
		saveButton = findViewById(R.id.ivSave);
		titleView = findViewById(R.id.tvTitle);
		highestTempView = findViewById(R.id.tvHighestTemp);
		lowestTempView = findViewById(R.id.tvLowestTemp);
		deleteButton = findViewById(R.id.tvDelete);
		resetButton = findViewById(R.id.tvReset);
		highestDecreaseButton = findViewById(R.id.ivHighestDecrease);
		highestIncreaseButton = findViewById(R.id.ivHighestIncrease);
		lowestDecreaseButton = findViewById(R.id.ivLowestDecrease);
		lowestIncreaseButton = findViewById(R.id.ivLowestIncrease);
		cancelButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		resetButton.setOnClickListener(this);
		lowestLayout = findViewById(R.id.llLowest);
		highestDecreaseButton.setOnClickListener(this);
		highestIncreaseButton.setOnClickListener(this);
		lowestDecreaseButton.setOnClickListener(this);
		lowestIncreaseButton.setOnClickListener(this);
		// The caller must supply this extra, since getId is called on it right away; it replaces
		// the empty default item, and its id, group and type drive delete, reset and the
		// lower-bound row.
		meatEntity = (HistoryItem) getIntent().getSerializableExtra("meatEntity");
		unitFlag = getIntent().getBooleanExtra("unit_flag", false);
		meatIndex = meatEntity.getId();
		groupId = meatEntity.getGroupId();
		category = meatEntity.getType();
		// Rounding happens after any conversion, so a stored 62.6 shown without the flag becomes
		// 63, and the fraction is lost when saved back.
		if (unitFlag) {
			highestTemp = Math.round(UnitConverter.toFahrenheit(meatEntity.getTemp()));
			lowestTemp = Math.round(UnitConverter.toFahrenheit(meatEntity.getLow()));
		} else {
			highestTemp = Math.round(meatEntity.getTemp());
			lowestTemp = Math.round(meatEntity.getLow());
		}
		if (meatEntity.getCook().equals("")) {
			titleView.setText(meatEntity.getName() + " " + getString(R.string.edit));
		} else {
			titleView.setText(meatEntity.getName() + " " + meatEntity.getCook() + " " + getString(R.string.edit));
		}
		highestTempView.setText(highestTemp + "°");
		lowestTempView.setText(lowestTemp + "°");
		// Group 100 entries are the ones removed through deleteCustomMeat, so they get Delete
		// instead of Reset; the same test is passed to updateMeatTemps on save.
		if (groupId == 100) { //自定义肉类
			deleteButton.setVisibility(View.VISIBLE);
			resetButton.setVisibility(View.GONE);
		} else {
			resetButton.setVisibility(View.VISIBLE);
			deleteButton.setVisibility(View.GONE);
		}
		if (category == 2) { // this category also has a lowest temperature
			lowestLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.ivCancel:
				break;
			case R.id.tvReset:
				refreshTemperatures();
				return;
			case R.id.ivSave:
				// Only category 2 requires the high value to exceed the low one; a failing check
				// just logs and keeps the screen open. Other categories save the hidden low value
				// unchanged.
				if (category == 2 && highestTemp <= lowestTemp) {
					Log.e("click", "ivSave show wrong");
					return;
				}
				if (unitFlag) {
					highestSaved = UnitConverter.toCelsius(highestTemp);
					lowestSaved = UnitConverter.toCelsius(lowestTemp);
				} else {
					highestSaved = highestTemp;
					lowestSaved = lowestTemp;
				}
				meatDao.updateMeatTemps(meatIndex, lowestSaved, highestSaved, groupId == 100);
				Intent intent = new Intent();
				meatEntity.setTemp(highestSaved);
				meatEntity.setLow(lowestSaved);
				intent.putExtra("meatEntity", meatEntity);
				setResult(223, intent);
				break;
			case R.id.tvDelete:
				meatDao.deleteCustomMeat(meatIndex);
				setResult(222, new Intent());
				break;
			case R.id.ivHighestDecrease:
				// Lowering the high value or raising the low one is allowed only while the gap
				// exceeds 1, so with 70 and 69 neither moves; the other two steppers have no
				// limit.
				if (highestTemp - lowestTemp > 1) {
					highestTemp -= 1;
					highestTempView.setText(highestTemp + "°");
				}
				return;
			case R.id.ivHighestIncrease:
				highestTemp += 1;
				highestTempView.setText(highestTemp + "°");
				return;
			case R.id.ivLowestDecrease:
				lowestTemp -= 1;
				lowestTempView.setText(lowestTemp + "°");
				return;
			case R.id.ivLowestIncrease:
				if (highestTemp - lowestTemp > 1) {
					lowestTemp += 1;
					lowestTempView.setText(lowestTemp + "°");
				}
				return;
			default:
				return;
		}
		// Reached only from cancel, save and delete, which break rather than return.
		finish();
	}

	private void refreshTemperatures() {
		// meatIndex is taken as a 1-based row, so index 3 reads row 2; only the displayed values
		// change, and nothing is stored until save.
		if (meatIndex <= temperatureTable.length) {
			if (unitFlag) {
				highestTemp = Math.round(UnitConverter.toFahrenheit(temperatureTable[meatIndex - 1][0]));
				lowestTemp = Math.round(UnitConverter.toFahrenheit(temperatureTable[meatIndex - 1][1]));
			} else {
				highestTemp = Math.round(temperatureTable[meatIndex - 1][0]);
				lowestTemp = Math.round(temperatureTable[meatIndex - 1][1]);
			}
			highestTempView.setText(highestTemp + "°");
			lowestTempView.setText(lowestTemp + "°");
		} else {
			Log.e(logTag, "onClick: oom");
		}
	}
}
