/*
 * Runs a Bluetooth LE pairing screen where a bottom button drives a state machine from idle
 * through scanning and waiting to paired, replacing the container with one of four reused
 * fragments at each step. Scanning starts MyBbqBleService with a 60-second countdown. A PAIR_WAIT
 * broadcast then moves to the waiting step with a 20-second countdown, a SERVICE_PAIR_MIYAO
 * broadcast moves to the done step, and an expired countdown returns to idle. The receiver also
 * records whether temperature data and a voltage arrived, which choose where the done button
 * leads.
 */
package com.example.bbqtemperature.activity;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationManagerCompat;

import com.example.bbqtemperature.fragment.IdleFragment;
import com.example.bbqtemperature.fragment.PairDoneFragment;
import com.example.bbqtemperature.fragment.ScanFragment;
import com.example.bbqtemperature.fragment.WaitTempFragment;
import com.example.bbqtemperature.service.MyBbqBleService;

import app.bbq.common.util.ToastUtils;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import qlnet.com.smartbbqmeter.R;

/**
 * @description:连接界面
 */
public class PairActivity extends BaseActivity {

    /**
     * Each fragment is created once with the activity and reused; swaps go through
     * commitAllowingStateLoss, so a broadcast arriving after state is saved does not throw.
     */
    private IdleFragment idleFragment = new IdleFragment();
    private ScanFragment scanFragment = new ScanFragment();
    private WaitTempFragment waitTempFragment = new WaitTempFragment();
    private PairDoneFragment pairDoneFragment = new PairDoneFragment();
    private FragmentManager fragmentManager;
    private RelativeLayout bottomLayout;
    private TextView cancelText, countText;
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothManager bluetoothManager;
    /**
     * Holds the one running countdown, either the 60-second scan or the 20-second wait; null when
     * none runs, which cancelCountdown relies on.
     */
    private CountDownTimer countDownTimer;

    private PairReceiver pairReceiver;
    private LinearLayout bleOpenLayout;


    /**
     * Set by an INTENT_GET_TEMP broadcast and cleared on return to idle; decides whether the done
     * button opens the main screen or WaitTempActivity.
     */
    private boolean hasTempData = false;
    /**
     * Cleared only by the done button, so onDestroy then leaves the service running for the screen
     * it hands off to.
     */
    private boolean shouldStopService = true;
    /**
     * Last value from the SERVICE_DIANYA broadcast, forwarded as the dianya extra; stays 0 if that
     * broadcast never arrives.
     */
    private short voltage = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置布局文件
        setContentView(R.layout.activity_bar);

        // On KitKat and later the status bar is made translucent and tinted with the pair_bg
        // colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.pair_bg);
        }

        // Button labels indexed by the setStep argument 0 to 3; this must be filled before
        // setStep(0) below reads messages[0].
        messages = new String[]{getString(R.string.start),
                getString(R.string.cancel), getString(R.string.cancel), getString(R.string.pair_done)
        };
        Log.e("TAG", "onCreate");
        // 获取FragmentManager实例
        fragmentManager = getFragmentManager();
        // 获取布局中的控件
        bottomLayout = findViewById(R.id.pair_buttom);
        // The views must be looked up before checkBleSupport, which may show bleOpenLayout, and
        // before setStep(0), which writes cancelText.
        cancelText = findViewById(R.id.butoom_cancel);
        countText = findViewById(R.id.pair_bcount);
        bleOpenLayout = findViewById(R.id.ble_open_pair);
        // Brought to the front so the Bluetooth-off banner draws above the fragment container.
        bleOpenLayout.bringToFront();
        // 检查BLE是否支持
        checkBleSupport();
        // 设置控件的点击事件监听器
        setClickListeners();
        // 初始化步骤为0
        setStep(0);

        // 注册状态监听器
        registerStateReceiver();
        // Permissions are asked for here and again when scanning starts in setStep(1).
        if (!hasRequiredPermissions()) {
            requestRequiredPermissions();
        }
    }

    /**
     * 开始倒计时
     *
     * @param timeInSeconds 倒计时时间（秒）
     */
    private void startCountdown(int timeInSeconds) {
        // For 60 seconds the timer runs 60000 ms and ticks every 1000 ms; count starts at 0 and is
        // pre-incremented, so after the caller's (0/60) the label moves to (1/60), (2/60) and so
        // on. On expiry setStep(0) returns to idle and stops the service.
        countDownTimer = new CountDownTimer(timeInSeconds * 1000, 1000) {
            int count = 0;

            public void onTick(long millisUntilFinished) {
                countText.setText("(" + ++count + "/" + timeInSeconds + ")");
            }

            public void onFinish() {
                setStep(0);
            }
        }.start();
    }

    /**
     * 取消倒计时
     */
    private void cancelCountdown() {
        // Nulling the field makes repeated calls, as from setStep and onDestroy, do nothing after
        // the first.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
            countText.setText("");
        }
    }


    //检查蓝牙是否开启
    private void checkBluetoothEnabled() {
        // Asks the system to enable Bluetooth and shows the banner, whose click repeats that
        // request.
        if (!bluetoothAdapter.isEnabled()) {
            requestEnableBluetooth();
            bleOpenLayout.setVisibility(View.VISIBLE);
        }
    }

    //检查手机是否支持蓝牙
    @SuppressLint("NewApi")
    private void checkBleSupport() {
        // 如果手机不支持BLE，则提示
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            // Only a toast; execution continues and still fetches the adapter.
            ToastUtils.show(this, getString(R.string.your_phone_dont_support_ble));

        }
        // 获取蓝牙管理器和适配器
        bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        // A null adapter skips the enable check, so bleOpenLayout keeps its layout visibility.
        bluetoothAdapter = bluetoothManager.getAdapter();
        // 如果蓝牙适配器为空，则提示
        if (bluetoothAdapter == null) {
            ToastUtils.show(this, getString(R.string.your_phone_dont_support_ble));

        } else {
            // 如果蓝牙未开启，则提示开启
            checkBluetoothEnabled();
        }
    }

    //注册广播
    private void registerStateReceiver() {
        Log.e("TAG", "Fragment 可见时执行");
        // Registered in onCreate and unregistered in onDestroy, so the receiver lives for the
        // whole activity, including while it is in the background.
        pairReceiver = new PairReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.example.bbqtemperature.PAIR_WAIT");
        filter.addAction("com.example.bbqtemperature.SERVICE_PAIR_MIYAO");
        // ACTION_STATE_CHANGED is a system broadcast; the other four are app-defined action
        // strings matched exactly in PairReceiver.
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction("INTENT_GET_TEMP");
        filter.addAction("com.example.bbqtemperature.SERVICE_DIANYA");
        this.registerReceiver(pairReceiver, filter);

    }
    //请求打开蓝牙
    private void requestEnableBluetooth() {
        // Re-checks the state, so a banner click while Bluetooth is already on does nothing.
        if (!bluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivity(enableBtIntent);
        }
    }

    //按钮设置监听器
    private void setClickListeners() {

        bottomLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // step here is the button state, not the setStep argument: 0 idle, 1 scanning or
                // waiting, 2 paired.
                switch (step) {
                    case 0:
                        setStep(1);
                        break;
                    case 1:
                        // Cancelling writes MIYAO as -1 and MOREN_STR as NO_ADDRESS before
                        // returning to idle, which also stops the service.
                        SharedPreferences sharedPreferences = getSharedPreferences("SHAR_DATA_BBQ_120", MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putInt("MIYAO", -1);
                        editor.putString("MOREN_STR", "NO_ADDRESS");
                        editor.apply();
                        setStep(0);
                        break;
                    case 2:
                        // Cleared before finish so onDestroy leaves MyBbqBleService running for
                        // the next screen.
                        shouldStopService = false;
                        Log.i("PairActivity", "onClick: flagHaveTempData: "  + hasTempData);
                        if (hasTempData) {
                            Intent intent;
                            // With temperature data, the main screen opens if notifications are
                            // allowed, otherwise CheckNotificationActivity; both get IS_CHUAN_CON
                            // false and the last voltage.
                            if (NotificationManagerCompat.from(PairActivity.this).areNotificationsEnabled()) {
                                intent = new Intent(PairActivity.this, BbqMainActivity.class);

                            } else {
                                intent = new Intent(PairActivity.this, CheckNotificationActivity.class);
                            }
                            intent.putExtra("IS_CHUAN_CON", false);
                            intent.putExtra("dianya", voltage);
                            startActivity(intent);
                            fragmentManager.beginTransaction()
                                    .detach(pairDoneFragment)
                                    .commitAllowingStateLoss();
                        } else {
                            // Without temperature data yet, WaitTempActivity opens instead, with
                            // no extras.
                            Intent intent = new Intent(PairActivity.this, WaitTempActivity.class);
                            startActivity(intent);
                        }
                        finish();
                        break;
                }
            }
        });

        bleOpenLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guards against devices where getAdapter returned null.
                if (bluetoothAdapter != null) {
                    Log.e("TAG", "为什么不调用");
                    requestEnableBluetooth();
                }
            }
        });
    }

    private String[] messages;
    private int step = 0;

    public void showFragment(Fragment fragment) {
        if (bluetoothAdapter != null) {
            if (bluetoothAdapter.isEnabled()) {
                // step is reset here, but setStep(1) sets it to 1 right after this returns.
                step = 0;
                fragmentManager.beginTransaction()
                        .replace(R.id.container, fragment)
                        .commitAllowingStateLoss();
                bottomLayout.setVisibility(View.VISIBLE);
                // Each scan start calls startService again with isExactMatch false, then shows
                // (0/60) before the countdown ticks.
                Intent serviceIntent = new Intent(PairActivity.this, MyBbqBleService.class);
                serviceIntent.putExtra("isExactMatch", false);
                startService(serviceIntent);
                Log.e("", "startEnable start service");
                countText.setText("(0/" + 60 + ")");
                startCountdown(60);
            } else {
                // With Bluetooth off nothing is shown or started, and the button label reverts to
                // the start text.
                ToastUtils.show(this, getString(R.string.please_turn_on_bluetooth));
                cancelText.setText(messages[0]);
            }

        }
    }

    /**
     * Time of the last press that showed the exit toast; with 0 the first press always shows it.
     */
    private long lastBackPressTime = 0;

    @Override
    public void onBackPressed() {
        // Example: a press at t shows the toast; a press at t+2000 is within 3000 ms, so the
        // service stops and the activity exits, while a press at t+4000 shows the toast again and
        // restarts the window.
        if (System.currentTimeMillis() - lastBackPressTime > 3000) {
            Toast.makeText(this, getResources().getString(R.string.main_exit), Toast.LENGTH_SHORT).show();
            lastBackPressTime = System.currentTimeMillis();
        } else {
            stopService(new Intent(PairActivity.this, MyBbqBleService.class));
            super.onBackPressed();
        }
    }

    public void setStep(int step) {
        switch (step) {
            case 0:
                // Idle resets hasTempData, cancels any countdown, shows idleFragment and stops the
                // service, so both an expired countdown and a cancel tear down the scan.
                cancelText.setText(messages[step]);
                //回到初始界面
                hasTempData = false;
                cancelCountdown();
                fragmentManager.beginTransaction()
                        .replace(R.id.container, idleFragment)
                        .commitAllowingStateLoss();
                stopService(new Intent(PairActivity.this, MyBbqBleService.class));
                this.step = 0;
                break;
            case 1:
                // Without permissions it only asks for them and returns, leaving step and fragment
                // unchanged.
                if (!hasRequiredPermissions()) {
                    requestRequiredPermissions();
                    return;
                }
                cancelText.setText(messages[step]);
                showFragment(scanFragment);
                this.step = 1;
                break;
            case 2:
                cancelText.setText(messages[step]);
                cancelCountdown();
                fragmentManager.beginTransaction()
                        .replace(R.id.container, waitTempFragment)
                        .commitAllowingStateLoss();
                // The button state stays 1 while waiting, so pressing it clears the stored pairing
                // as during a scan.
                this.step = 1;
                break;
            case 3:
                cancelText.setText(messages[step]);// 设置取消文字
                cancelCountdown(); // 取消倒计时
                countText.setText(""); // 清空计数文字
                fragmentManager.beginTransaction()
                        .replace(R.id.container, pairDoneFragment)
                        .commitAllowingStateLoss();
                // Button state 2 makes the next press leave for the next screen instead of
                // cancelling.
                this.step = 2;
                break;
            default:
                cancelText.setText(messages[step]); // 设置取消文字
                break;
        }
    }

    /**
     * 取消注册广播接收器
     */
    private void unregisterStateReceiver() {
        unregisterReceiver(pairReceiver);
    }

    @Override
    protected void onDestroy() {
        // Pairs with the single registerStateReceiver call in onCreate.
        unregisterStateReceiver();
        // A running scan or wait countdown would otherwise stop the service when it ends.
        cancelCountdown();
        if (shouldStopService) {
            stopService(new Intent(PairActivity.this, MyBbqBleService.class));
        }
        super.onDestroy();
    }

    // 创建一个广播接收器
    class PairReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // Default -1 matches no case; STATE_TURNING_ON and STATE_TURNING_OFF leave the
                // banner as it is.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                switch (state) {
                    case BluetoothAdapter.STATE_OFF:
                        bleOpenLayout.setVisibility(View.VISIBLE);
                        break;
                    case BluetoothAdapter.STATE_ON:
                        bleOpenLayout.setVisibility(View.GONE);
                        break;
                }
            } else if (action.equals("com.example.bbqtemperature.PAIR_WAIT")) {
                Log.i("TAG", "pair2 收到广播");
                setStep(2);
                // Label and timer are set after setStep(2), whose cancelCountdown would otherwise
                // clear them and stop the new timer.
                countText.setText("(0/" + 20 + ")");
                startCountdown(20);
            } else if (action.equals("com.example.bbqtemperature.SERVICE_PAIR_MIYAO")) {
                Log.e("TAG", "pair3 广播接受器回调");
                //移动到下一个step
                setStep(3);
            }else if(action.equals("INTENT_GET_TEMP")) {
                Log.e("PairActivity", "onReceive: INTENT_GET_TEMP");
                // Read only by the done button; setStep(0) clears it.
                hasTempData = true;
            }else if(action.equals("com.example.bbqtemperature.SERVICE_DIANYA")) {
                // Falls back to 950 when the broadcast lacks INTENT_DIANYA.
                voltage = intent.getShortExtra("INTENT_DIANYA", (short) 950);
            }
        }
    }

}
