/*
 * Runs up to six per-channel count-downs on the main looper and broadcasts their progress once a
 * second. Each start command records one channel's length and end time from the passed record,
 * cancels any pending tick and runs the tick at once. The tick walks channels 1 to 6. It sends a
 * finish broadcast for each channel whose time is up and a badge index for the rest. It then
 * reposts itself a second later, or stops the service when nothing is left running. Both arrays
 * are touched only from the main thread.
 */
package com.example.bbqtemperature.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;

import app.bbq.core.model.ChbbqRecord;

/**
 * Counts down the probes' timers and sends ACTION_COUNTDOWN_n and INTENT_TIME_FINISH.
 * In: INTENT_DATA_KEY (ChbbqRecord): isCount starts its channel's count-down of getCountTime
 * seconds, otherwise stops it. The service stops itself when no count-down runs.
 */
public class TimerService extends Service {

    // Per channel 1-6: when its count-down ends (elapsedRealtime), 0 when none runs; its length
    private final long[] endMillis = new long[7];
    /**
     * Both arrays are indexed by channel number, so slot 0 is never used.
     */
    private final long[] countMillis = new long[7];
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            boolean running = false;
            for (int channel = 1; channel <= 6; channel++) {
                if (endMillis[channel] == 0) {
                    continue;
                }
                // Elapsed time is the length minus the time left. For example, a 600 s count with
                // 450 s left gives 150000 ms.
                long elapsed = countMillis[channel] - (endMillis[channel] - SystemClock.elapsedRealtime());
                // At or past the end the channel is cleared first, so the finish broadcast goes
                // out only once.
                if (elapsed >= countMillis[channel]) {
                    endMillis[channel] = 0;
                    sendBroadcast(new Intent("com.example.bbqtemperature.INTENT_TIME_FINISH")
                            .putExtra("INTENT_DATA_ID", channel));
                } else {
                    running = true;
                    sendBroadcast(new Intent("com.example.bbqtemperature.ACTION_COUNTDOWN_" + channel)
                            .putExtra("INTENT_DATA_COUNT", badgeIndex(elapsed, countMillis[channel])));
                }
            }
            // Rescheduling from inside run keeps a single tick loop. onStartCommand removes a
            // pending tick before calling run directly, so ticks never double up.
            if (running) {
                handler.postDelayed(this, 1000);
            } else {
                stopSelf();
            }
        }
    };

    // The clock badge: 11 (full) at the start, one less for each twelfth gone, 0 in the last one
    static int badgeIndex(long elapsed, long count) {
        // Example: 150000 of 600000 ms gives 150000*12/600000 = 3, so the index is 8. Because
        // elapsed stays below count, the quotient is at most 11 and the index stays between 0 and
        // 11. A zero count never reaches here, since such a channel finishes on the first tick.
        return 11 - (int) (elapsed * 12 / count);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ChbbqRecord record = (ChbbqRecord) intent.getSerializableExtra("INTENT_DATA_KEY");
        // getCountTime is in seconds, and the long factor keeps the product in long arithmetic.
        countMillis[record.getChannel()] = record.getCountTime() * 1000L;
        // A record with isCount false stores 0, which the tick treats as stopped without sending a
        // finish broadcast.
        endMillis[record.getChannel()] = record.isCount()
                ? SystemClock.elapsedRealtime() + countMillis[record.getChannel()] : 0;
        handler.removeCallbacks(tick);
        // Running the tick at once sends the first badge right away. If no channel is counting,
        // the service stops straight off.
        tick.run();
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(tick);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
