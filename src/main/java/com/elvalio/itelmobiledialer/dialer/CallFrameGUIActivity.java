package com.elvalio.itelmobiledialer.dialer;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.elvalio.itelmobiledialer.customview.MultiDirectionSlidingDrawer;
import com.elvalio.itelmobiledialer.media.MediaSettings;
import com.elvalio.itelmobiledialer.media.MediaState;
import com.elvalio.itelmobiledialer.media.MediaStatistics;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.ActivityTracker;
import com.elvalio.itelmobiledialer.util.ContactUtils;
import com.elvalio.itelmobiledialer.util.DtmfPlayer;
import com.elvalio.mobiledialer.soft_card_76728.R;

public class CallFrameGUIActivity extends Activity implements SensorEventListener {
  DtmfPlayer dtmfPlayer;
  String inControlId;
  String outControlId;
  private BroadcastReceiver dialerReceiver;
  ImageView linkQualityImage;
  private LinearLayout endCallButtonSpace, acceptDeclineButtonSpace;
  private Handler handler;
  int qualityLevel;
  private int callState = 1;
  private final int qualityDivisor;
  private int previousVolumeStream;

  private void acceptCall() {
    sendCallCommand("from_call", "accept");
  }

  final void sendCallCommand(String key, String value) {
    // Every command goes out as an in-process local broadcast on this action. The key names the
    // kind of command: "from_call" for controls and "send_dtmf" for digits.
    final Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
    intent.putExtra(key, value);
    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
  }

  private void rejectCall() {
    sendCallCommand("from_call", "reject");
    hideQualityBar();
  }
  TextView linkQualityText;
  private SeekBar inControlBar, outControlBar;
  int pendingStatusFlag, pendingCount;
  private ToggleButton speakerButton, soundButton, muteButton;
  private LinearLayout muteButtonBack, bluetoothButtonBack,speakerButtonBack,soundButtonBack;
  boolean bluetoothConnectPending;
  private WifiManager.WifiLock wifiLock;
  PowerManager.WakeLock wakeLock;
  private SensorManager sensorManager;
  private Sensor proximitySensor;
  ToggleButton bluetoothButton;
  private ViewGroup soundControlPanel;
  private ImageView soundControlButton, contactImage;
  private TextView nameText, enterNumberText, numberText;
  TextView timerText, statusText;
  private MultiDirectionSlidingDrawer dialpadDrawer;
  ImageView handleImage;
  BluetoothAdapter bluetoothAdapter = null;
  private BluetoothProfile.ServiceListener bluetoothListener;
  LinearLayout qualityBar;
  BluetoothHeadset bluetoothHeadset;
  int retryCount;
  private BluetoothDevice bluetoothDevice = null;


  public CallFrameGUIActivity() {
    bluetoothAdapter = null;
    bluetoothConnectPending = false;
    retryCount = 0;
    bluetoothDevice = null;
    soundPanelOpen = false;
    // Label 1 starts as the marked label for both bars, so the first clear resets label 1.
    inControlId = "in_control_1";
    outControlId = "out_control_1";
    qualityLevel = 0;
    qualityDivisor = 5;
    // Created once here so registerReceiver in onCreate and unregisterReceiver in onDestroy use
    // the same instance.
    dialerReceiver = new DialerBroadcastReceiver(this);
  }

  final void hideQualityBar() {
    qualityBar.setVisibility(View.INVISIBLE);
    // The bar is hidden at once and the follow-up runs 200 ms later on handler. It must not be
    // called before onCreate has created handler.
    handler.postDelayed(new DelayedCallEndRunnable(this), 200L);
  }

  // Restores the colour of the label that marked the previous level of this seek bar.
  void clearControlLabel(SeekBar bar) {
    String labelId;
    if (bar.getId() == R.id.in_control) {
      labelId = inControlId;
    } else {
      labelId = outControlId;
    }
    if (labelId != null) {
      ((TextView) findViewById(getResources().getIdentifier(labelId, "id", getPackageName())))
              .setTextColor(Color.WHITE);
    }
  }

  // Marks the label of the selected level of this seek bar in green.
  void highlightControlLabel(SeekBar bar, int level) {
    String labelId;
    if (bar.getId() == R.id.in_control) {
      // The level becomes part of a resource name: level 3 on the in bar selects in_control_3. A
      // label with that name must exist in the layout.
      labelId = "in_control_" + level;
      inControlId = labelId;
    } else {
      labelId = "out_control_" + level;
      outControlId = labelId;
    }
    ((TextView) findViewById(getResources().getIdentifier(labelId, "id", getPackageName())))
            .setTextColor(Color.GREEN);
  }

  void setMute(boolean mute) {
    if (mute) {
      sendCallCommand("from_call", "start_mute");
    } else {
      sendCallCommand("from_call", "stop_mute");
    }
  }

  void setSpeaker(boolean on) {
    if (on) {
      sendCallCommand("from_call", "start_speaker");
      // speakerOn records the last command sent, not a confirmed audio route. It is static, so its
      // value is kept after this instance is gone.
      speakerOn = true;
    } else {
      sendCallCommand("from_call", "stop_speaker");
      speakerOn = false;
    }
  }

  void setSoundOff(boolean off) {
    if (off) {
      sendCallCommand("from_call", "stop_sound");
    } else {
      sendCallCommand("from_call", "start_sound");
    }
  }

  // Rates the link from the share of missing packets.
  void updateLinkQuality() {
    // With nothing received, neither counter is reset, so missing packets keep adding up until a
    // packet arrives.
    if (MediaStatistics.getReceivedPackets() == 0) {
      linkQualityText.setText(getString(R.string.quality_network_error));
      linkQualityImage.setBackgroundResource(android.R.drawable.presence_busy);
    } else {
      // The missing packets' share of all the sequence numbers since the last rating, in per cent.
      final int missing = MediaStatistics.getMissingPackets();
      int missingPercent = 100 * missing / (missing + MediaStatistics.getReceivedPackets());
      // Both counters are cleared after each rating, so each call rates only the packets seen
      // since the previous rating.
      MediaStatistics.resetMissingPackets();
      MediaStatistics.resetReceivedPackets();
      Log.i("LinkQuality", "missing % is " + missingPercent);
      if (missingPercent <= 20) {
        linkQualityText.setText(getString(R.string.quality_good));
        linkQualityImage.setBackgroundResource(android.R.drawable.presence_online);
      } else if (missingPercent <= 40) {
        linkQualityText.setText(getString(R.string.quality_medium));
        linkQualityImage.setBackgroundResource(android.R.drawable.presence_away);
      } else {
        linkQualityText.setText(getString(R.string.quality_poor));
        linkQualityImage.setBackgroundResource(android.R.drawable.presence_busy);
      }
    }
  }

  final void toggleBluetooth(boolean on) {
    if (on) {
      if (bluetoothAdapter == null) {
        // No Bluetooth on this device: the button goes back off.
        bluetoothButton.setChecked(false);
      } else if (!bluetoothAdapter.isEnabled()) {
        // Request code 100 is matched in onActivityResult, which calls this method again once the
        // user has enabled the adapter.
        startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 100);
      } else if (Build.VERSION.SDK_INT >= 11) {
        bluetoothListener =  new HeadsetServiceListener(this);
        // The listener receives the headset proxy asynchronously.
        bluetoothAdapter.getProfileProxy(this, bluetoothListener, BluetoothProfile.HEADSET);
      } else {
        Toast.makeText(this, getString(R.string.bluetooth_on), Toast.LENGTH_LONG).show();
        sendCallCommand("from_call", "start_bluetooth");
      }
      return;
    } else {
      Toast.makeText(this, getString(R.string.bluetooth_off), Toast.LENGTH_SHORT).show();
      sendCallCommand("from_call", "stop_bluetooth");
    }
  }

  final void showCallingLayout() {
    // The volume keys adjust the call volume once the call is live; an incoming call uses the
    // ring stream until then.
    setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
    findViewById(R.id.accept_decline_button_space).setVisibility(View.INVISIBLE);
    findViewById(R.id.endcall_button_space).setVisibility(View.VISIBLE);
  }

  @Override
  public void onAccuracyChanged(Sensor sensor, int accuracy) {

  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Only the Bluetooth enable request uses code 100; other results are ignored.
    if (requestCode == 100) {
      // A refusal unchecks the button, which fires its checked-change listener again.
      if (resultCode == RESULT_OK) {
        toggleBluetooth(true);
      } else {
        bluetoothButton.setChecked(false);
      }
    }
  }
  private boolean soundPanelOpen;

  public void onClick(View view) {
    if (view.getId() == R.id.cp_one) {
      sendCallCommand("send_dtmf", "1");
      enterNumberText.setText(enterNumberText.getText().toString() + "1");
      dtmfPlayer.play(1);
    } else if (view.getId() == R.id.cp_two) {
      sendCallCommand("send_dtmf", "2");
      enterNumberText.setText(enterNumberText.getText().toString() + "2");
      dtmfPlayer.play(2);
    } else if (view.getId() == R.id.cp_three) {
      sendCallCommand("send_dtmf", "3");
      enterNumberText.setText(enterNumberText.getText().toString() + "3");
      dtmfPlayer.play(3);
    } else if (view.getId() == R.id.cp_four) {
      sendCallCommand("send_dtmf", "4");
      enterNumberText.setText(enterNumberText.getText().toString() + "4");
      dtmfPlayer.play(4);
    } else if (view.getId() == R.id.cp_five) {
      sendCallCommand("send_dtmf", "5");
      enterNumberText.setText(enterNumberText.getText().toString() + "5");
      dtmfPlayer.play(5);
    } else if (view.getId() == R.id.cp_six) {
      sendCallCommand("send_dtmf", "6");
      enterNumberText.setText(enterNumberText.getText().toString() + "6");
      dtmfPlayer.play(6);
    } else if (view.getId() == R.id.cp_seven) {
      sendCallCommand("send_dtmf", "7");
      enterNumberText.setText(enterNumberText.getText().toString() + "7");
      dtmfPlayer.play(7);
    } else if (view.getId() == R.id.cp_eight) {
      sendCallCommand("send_dtmf", "8");
      enterNumberText.setText(enterNumberText.getText().toString() + "8");
      dtmfPlayer.play(8);
    } else if (view.getId() == R.id.cp_nine) {
      sendCallCommand("send_dtmf", "9");
      enterNumberText.setText(enterNumberText.getText().toString() + "9");
      dtmfPlayer.play(9);
    } else if (view.getId() == R.id.cp_star) {
      sendCallCommand("send_dtmf", "*");
      enterNumberText.setText(enterNumberText.getText().toString() + "*");
      // * and # use tone codes 10 and 11; the digits use their own value.
      dtmfPlayer.play(10);
    } else if (view.getId() == R.id.cp_zero) {
      sendCallCommand("send_dtmf", "0");
      enterNumberText.setText(enterNumberText.getText().toString() + "0");
      dtmfPlayer.play(0);
    } else if (view.getId() == R.id.cp_hash) {
      sendCallCommand("send_dtmf", "#");
      enterNumberText.setText(enterNumberText.getText().toString() + "#");
      dtmfPlayer.play(11);
    } else if (view.getId() != R.id.sound_control_button && view.getId() != R.id.close_button) {
      if (view.getId() == R.id.decline_button) {
        rejectCall();
      } else if (view.getId() == R.id.accept_button) {
        acceptCall();
      } else if (view.getId() == R.id.endcall_button) {
        rejectCall();
      }
    } else {
      if (!soundPanelOpen){
          soundControlButton.setImageResource(R.drawable.gain_on);
          soundControlPanel.setVisibility(View.VISIBLE);
      }else {
          soundControlButton.setImageResource(R.drawable.gain_off);
          soundControlPanel.setVisibility(View.GONE);
      }
      soundPanelOpen = !soundPanelOpen;
    }

  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    speakerOn = false;
    qualityLevel = 0;
    // Shared static call state is reset each time a call screen is created.
    MediaSettings.callMode = 0;
    MediaState.callStatus = 0;
    // Saved before any setVolumeControlStream call so onDestroy can restore the stream the
    // activity started with.
    previousVolumeStream = getVolumeControlStream();
    setContentView(R.layout.callframe);
    handler = new Handler();
    qualityBar = (LinearLayout) findViewById(R.id.quality_bar);
    qualityBar.setVisibility(View.INVISIBLE);
    linkQualityText = (TextView) findViewById(R.id.link_quality);
    linkQualityImage = (ImageView) findViewById(R.id.link_quality_image);
    soundControlButton = (ImageView) findViewById(R.id.sound_control_button);
    soundControlPanel = (LinearLayout) findViewById(R.id.sound_control_panel);
    dialpadDrawer = (MultiDirectionSlidingDrawer) findViewById(R.id.dialpad_drawer);
    handleImage = (ImageView) findViewById(R.id.handle);

    dialpadDrawer.setOnDrawerOpenListener(new DialpadOpenListener(this));
    dialpadDrawer.setOnDrawerCloseListener(new DialpadCloseListener(this));

    endCallButtonSpace = (LinearLayout) findViewById(R.id.endcall_button_space);
    acceptDeclineButtonSpace = (LinearLayout) findViewById(R.id.accept_decline_button_space);
    statusText = (TextView) findViewById(R.id.statustview);
    timerText = (TextView) findViewById(R.id.timertview);
    numberText = (TextView) findViewById(R.id.numtview);
    nameText = (TextView) findViewById(R.id.nametview);
    enterNumberText = (TextView) findViewById(R.id.enternumber);
    contactImage = (ImageView) findViewById(R.id.contact_image);
    muteButton = (ToggleButton) findViewById(R.id.mute_button);

    muteButton.setOnCheckedChangeListener(new MuteCheckedChangeListener(this));
    bluetoothButton = (ToggleButton) findViewById(R.id.bluetooth_button);
    bluetoothButton.setOnCheckedChangeListener(new BluetoothCheckedChangeListener(this));
    speakerButton = (ToggleButton) findViewById(R.id.speaker_button);
    speakerButton.setOnCheckedChangeListener(new SpeakerCheckedChangeListener(this));
    soundButton = (ToggleButton) findViewById(R.id.sound_button);
    soundButton.setOnCheckedChangeListener(new SoundCheckedChangeListener(this));

    muteButtonBack = (LinearLayout) findViewById(R.id.mute_button_back);
    bluetoothButtonBack = (LinearLayout) findViewById(R.id.bluetooth_button_back);
    speakerButtonBack = (LinearLayout) findViewById(R.id.speaker_button_back);
    soundButtonBack = (LinearLayout) findViewById(R.id.sound_button_back);

    inControlBar = (SeekBar) findViewById(R.id.in_control);
    inControlBar.setOnSeekBarChangeListener(new InControlSeekBarListener(this));
    outControlBar = (SeekBar) findViewById(R.id.out_control);
    outControlBar.setOnSeekBarChangeListener(new OutControlSeekBarListener(this));

    // Controls shown by API level: below 9, mute and sound only; 9 and 10, mute and Bluetooth; 11
    // and up, mute, speaker and Bluetooth. Each button's backing layout follows its button. The
    // sound button is hidden from 9 on.
    if (Build.VERSION.SDK_INT < 9) {
      muteButtonBack.setVisibility(View.VISIBLE);
      soundButtonBack.setVisibility(View.VISIBLE);
      speakerButtonBack.setVisibility(View.GONE);
      bluetoothButtonBack.setVisibility(View.GONE);

      muteButton.setVisibility(View.VISIBLE);
      soundButton.setVisibility(View.VISIBLE);
      speakerButton.setVisibility(View.GONE);
      bluetoothButton.setVisibility(View.GONE);
    } else if (Build.VERSION.SDK_INT >= 9 && Build.VERSION.SDK_INT < 11) {
      muteButton.setVisibility(View.VISIBLE);
      speakerButton.setVisibility(View.GONE);
      bluetoothButton.setVisibility(View.VISIBLE);
      soundButton.setVisibility(View.GONE);

      muteButtonBack.setVisibility(View.VISIBLE);
      speakerButtonBack.setVisibility(View.GONE);
      bluetoothButtonBack.setVisibility(View.VISIBLE);
      soundButtonBack.setVisibility(View.GONE);
    } else {
      muteButton.setVisibility(View.VISIBLE);
      speakerButton.setVisibility(View.VISIBLE);
      bluetoothButton.setVisibility(View.VISIBLE);
      soundButton.setVisibility(View.GONE);

      muteButtonBack.setVisibility(View.VISIBLE);
      speakerButtonBack.setVisibility(View.VISIBLE);
      bluetoothButtonBack.setVisibility(View.VISIBLE);
      soundButtonBack.setVisibility(View.GONE);
    }

    dtmfPlayer = new DtmfPlayer();
    bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

    acceptDeclineButtonSpace.setVisibility(View.VISIBLE);
    endCallButtonSpace.setVisibility(View.GONE);

    LocalBroadcastManager.getInstance(this).registerReceiver(dialerReceiver,
            new IntentFilter(SIPProvider.CALL_ACTION));

    String direction = getIntent().getStringExtra("from_dialer");
    if (direction != null) {
      if (direction.compareTo("incoming") == 0) {
        statusText.setText(getString(R.string.incoming_call));
        setVolumeControlStream(AudioManager.STREAM_RING);

        findViewById(R.id.endcall_button_space).setVisibility(View.INVISIBLE);
        findViewById(R.id.accept_decline_button_space).setVisibility(View.VISIBLE);

      } else if (direction.compareTo("outgoing") == 0) {
        statusText.setText(getString(R.string.calling));
        showCallingLayout();
      }
    }
    String phoneNumber = getIntent().getStringExtra("number");
    numberText.setText(phoneNumber);
    String nameString = ContactUtils.getContactName(this, phoneNumber);
    if (nameString == null) {
      nameString = getString(R.string.unknown);
    }
    nameText.setText(nameString);
    Bitmap photoBitmap = ContactUtils.getContactPhoto(this, phoneNumber);
    if (photoBitmap == null) {
      Uri photoUri = ContactUtils.getContactPhotoUri(this, phoneNumber);
      if (photoUri != null) {
        contactImage.setImageURI(photoUri);
      }
    } else {
      contactImage.setImageBitmap(photoBitmap);
    }

    PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
    try {
      // If this throws, wakeLock stays null; every later use checks for null first.
      wakeLock = powerManager.newWakeLock(
              PowerManager.SCREEN_DIM_WAKE_LOCK
                      | PowerManager.ACQUIRE_CAUSES_WAKEUP,
              "MobileDialer");
    } catch (Exception exception) {
    }

    sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
    proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
    // A call already accepted elsewhere arrives with this flag and is accepted at once, after the
    // receiver is registered.
    if (getIntent().getBooleanExtra("fromDialogue", false)) {
      acceptCall();
    }

    sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL, handler);

    if (wakeLock != null) {
      wakeLock.acquire();
    }
    // These flags let the call screen turn the display on, stay on, and appear over the lock
    // screen.
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
    try {
      WifiManager wifiManager = (WifiManager) getSystemService(
              WIFI_SERVICE);
      // A full Wi-Fi lock keeps the radio awake for the call. If creating or acquiring it fails,
      // the error is logged and the call goes on without it.
      wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "MobileDialer");
      wifiLock.acquire();
    } catch (Exception e) {
      Log.e("MobileDialer", "WifiLock: ", e);
    }
  }

  @Override
  protected void onDestroy() {
    setVolumeControlStream(previousVolumeStream);
    LocalBroadcastManager.getInstance(this).unregisterReceiver(dialerReceiver);
    // Sends the stop command for each toggle still checked, so speaker, mute and Bluetooth state
    // set from this screen does not outlive it.
    if (speakerButton.isChecked()) {
      sendCallCommand("from_call", "stop_speaker");
    }
    if (muteButton.isChecked()) {
      sendCallCommand("from_call", "stop_mute");
    }
    if (bluetoothButton.isChecked()) {
      sendCallCommand("from_call", "stop_bluetooth");
    }

    sensorManager.unregisterListener(this);
    // Only a lock that was created and is still held is released.
    if ((wakeLock != null) && wakeLock.isHeld()) {
      wakeLock.release();
    }

    if ((wifiLock != null) && wifiLock.isHeld()) {
      wifiLock.release();
    }

    super.onDestroy();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    KeyCharacterMap keyCharacterMap = KeyCharacterMap.load(
            event.getDeviceId());
    char keyChar = keyCharacterMap.getNumber(keyCode);
    // Digits, #, * and delete from a hardware keyboard fall through and are consumed without
    // sending DTMF. Only CALL and ENDCALL act. Any other key returns false so the system still
    // handles it, volume keys included.
    if (((keyChar < '0') || (keyChar > '9'))
            && (keyChar != '#')
            && (keyChar != '*')
            && (keyCode != KeyEvent.KEYCODE_DEL)) {
      if (keyCode == KeyEvent.KEYCODE_CALL) {
        acceptCall();
      } else {
        if (keyCode != KeyEvent.KEYCODE_ENDCALL) {
          return false;
        }
        rejectCall();
      }
    }
    return true;
  }

  @Override
  protected void onPause() {
    super.onPause();
  }

  @Override
  protected void onResume() {
    super.onResume();
    ActivityTracker.activityResumed();
    // bluetoothConnectPending is consumed once here. If the adapter is now on, the headset proxy
    // is requested again; if it is still off, the button is unchecked. The flag is cleared either
    // way.
    if (bluetoothConnectPending && Build.VERSION.SDK_INT >= 11 &&
            bluetoothAdapter.isEnabled()) {
      bluetoothListener = new ResumedHeadsetServiceListener(this);
      bluetoothAdapter.getProfileProxy(this, bluetoothListener, BluetoothProfile.HEADSET);
    } else if (bluetoothConnectPending && !bluetoothAdapter.isEnabled()) {
      bluetoothButton.setChecked(false);
    }
    bluetoothConnectPending = false;
  }

  // Hides the call screen while the proximity sensor is covered.
  @Override
  public void onSensorChanged(SensorEvent event) {
    Window window = getWindow();
    WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
    ViewGroup rootView = (ViewGroup) window.getDecorView().findViewById(android.R.id.content);
    View mainView = rootView.getChildAt(0);
    // The proximity reading is a distance, and 0 means something is close. While the phone is at
    // the ear, fullscreen is set and the content is hidden; any positive reading restores both.
    // Only the first child of the content view is toggled.
    if (event.values[0] > 0.0) {
      layoutParams.flags &= ~layoutParams.FLAG_FULLSCREEN;
      mainView.setVisibility(View.VISIBLE);
    } else {
      layoutParams.flags |= layoutParams.FLAG_FULLSCREEN;
      mainView.setVisibility(View.INVISIBLE);
    }
    window.setAttributes(layoutParams);
  }

  public static volatile boolean speakerOn = false;
}
