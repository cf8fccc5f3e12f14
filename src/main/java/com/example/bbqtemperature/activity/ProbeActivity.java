/*
 * Shows six colour badges for the channel of the passed ChbbqRecord and offers a reset of its
 * history. A colour tap stores the index under CH_COLOR_<channel>, moves the tick and sets result
 * 213 with the changed record. A reset only broadcasts REFRESH_PROBE with the channel and shows a
 * toast; it sets no result. Back finishes with whatever result was set last.
 */
package com.example.bbqtemperature.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.bbq.common.util.ToastUtils;
import app.bbq.core.model.ChbbqRecord;

import qlnet.com.smartbbqmeter.R;

/**
 * Settings of one probe: colour badge, reset history. In: INTENT_DATA_KEY (ChbbqRecord). Started for
 * request 212; answers result 213 with INTENT_DATA_PROBE (ChbbqRecord).
 */
public class ProbeActivity extends BaseActivity implements View.OnClickListener {

    // badge views in the order of BbqMainActivity.tempBadgeIds
    private int[] badgeViewIds = {R.id.tvColor1, R.id.tvColor2, R.id.tvColor3, R.id.tvColor4, R.id.tvColor5, R.id.tvColor6};
    private ChbbqRecord record;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_probe);
        record = (ChbbqRecord) getIntent().getSerializableExtra("INTENT_DATA_KEY");
        ((TextView) findViewById(R.id.tvTitle)).setText(getString(R.string.probe_title, record.getChannel()));
        findViewById(R.id.ivBack).setOnClickListener(this);
        findViewById(R.id.tvResetProbe).setOnClickListener(this);
        for (int i = 0; i < badgeViewIds.length; i++) {
            // BbqMainActivity.tempBadgeIds must hold at least six entries, one per badge, in this
            // order.
            findViewById(badgeViewIds[i]).setBackgroundResource(BbqMainActivity.tempBadgeIds[i]);
            findViewById(badgeViewIds[i]).setOnClickListener(this);
        }
        showColor();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ivBack) {
            finish();
        } else if (view.getId() == R.id.tvResetProbe) {
            // the main screen drops the probe's history
            Intent intent = new Intent("com.example.bbqtemperature.REFRESH_PROBE");
            intent.putExtra("INTENT_DATA_ID", (byte) record.getChannel());
            sendBroadcast(intent);
            ToastUtils.show(this, getString(R.string.probe_reset_done));
        } else {
            // Any other click comes from a badge: its position in badgeViewIds becomes the colour
            // index, so tvColor3 gives 2.
            for (int i = 0; i < badgeViewIds.length; i++) {
                if (badgeViewIds[i] == view.getId()) {
                    record.setColorIndex(i);
                }
            }
            prefsEditor.putInt("CH_COLOR_" + record.getChannel(), record.getColorIndex());
            // commit writes synchronously, so the colour is stored before the result is set.
            prefsEditor.commit();
            showColor();
            // Set again on each colour tap, so the last choice is returned; a reset alone leaves
            // the default RESULT_CANCELED.
            setResult(213, new Intent().putExtra("INTENT_DATA_PROBE", record));
        }
    }

    // ticks the badge of the record's colour
    private void showColor() {
        // Clears every badge but the current one, so exactly one tick shows while colorIndex is 0
        // to 5.
        for (int i = 0; i < badgeViewIds.length; i++) {
            ((TextView) findViewById(badgeViewIds[i])).setText(i == record.getColorIndex() ? "✓" : "");
        }
    }
}
