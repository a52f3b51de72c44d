/*
 * Drives the main screen of a screen-streaming app. It starts and binds ScreenStreamService, keeps
 * the bound service in the static streamService, and updates its views from service broadcasts and
 * a five-second timer. Once the service connects, saved preferences are migrated according to the
 * previous app version, the last service message is shown, and screen capture is requested with
 * request code 4; onActivityResult hands that result back to the service. Buttons send play, pause
 * and stop to the service, or start Facebook, Twitch and YouTube sign-in, and the two OAuth flows
 * return their responses to ScreenStreamActivity. Work started from timer, broadcast or callback
 * threads reaches the views through runOnUiThread, via refreshUi and showGstreamerMessage.
 */
package unnamed;

import android.Manifest;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.facebook.AccessToken;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.widget.LoginButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import net.openid.appauth.AuthorizationServiceConfiguration;
import net.openid.appauth.CodeVerifierUtil;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.cyledex.screenstream.PreferenceActivity;
import com.cyledex.screenstream.ScreenStreamActivity;
import com.cyledex.screenstream.StartupSplashActivity;
import com.cyledex.screenstream.free.R;
import com.cyledex.screenstream.service.ScreenStreamService;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * A fragment where all the main actions for the service are done. Hosts also the buttons to start
 * the service.
 */
public class StreamingFragment extends Fragment implements SurfaceTexture.OnFrameAvailableListener {

  /**
   * Shared by every instance of this fragment. It is set in onServiceConnected and cleared in
   * onServiceDisconnected. The button handlers, OAuth callbacks and token tracker call it without
   * a null check, so they expect the service to be bound.
   */
  public static ScreenStreamService streamService;
  public TextView streamingMessageView;
  public TextView streamingInformationMessage;
  public ViewGroup streamingInformationLayout;
  public ViewGroup streamingErrorLayout;
  public TextView streamingErrorMessage;
  public ViewGroup streamingWarningLayout;
  public TextView streamingWarningMessage;
  public FloatingActionButton playButton;
  public FloatingActionButton pauseButton;
  public FloatingActionButton stopButton;
  public GLSurfaceView glSurfaceView;
  public ImageView streamingImage;
  public ProgressDialog startupDialog;
  public FloatingActionButton settingsButton;
  public FloatingActionButton timeExtendButton;
  public ViewGroup usbDebuggingLayout;
  public ViewGroup startServiceInformationLayout;
  public TextView startServiceMessage;
  public Button twitchLoginButton;
  public Button youtubeLoginButton;
  public Button audioSourceButton;
  public Button buyProButton;
  public LoginButton facebookLoginButton;
  /**
   * The same object as ScreenStreamActivity.callbackManager. onActivityResult forwards every
   * request code except 4 to it, which is how the Facebook login result reaches LoginCallback.
   */
  public CallbackManager callbackManager;
  public TextView loginDisplayName;
  public ImageView loginLogo;
  public TextView mainTipsView;
  public TextView additionalTipsView;
  public TextView additionalMessageView;
  public ViewGroup streamingLayout;
  public ViewGroup streamingTipsLayout;
  public ViewGroup otherAppLayout;
  public ViewGroup endTimeLayout;
  public TextView endTimeMessage;
  public Button endTimeRestartButton;
  public Button endTimeRewardButton;
  public ViewGroup streamingMessageLayout;
  public FirebaseAnalytics analytics;
  /**
   * A new refresh timer is created on each service connection. The old one is cancelled before it
   * is replaced, and onDestroy cancels the current one.
   */
  public Timer timer;
  /**
   * Pulsing tint for timeExtendButton. It exists only when that button is set up in onCreateView,
   * and onDestroy cancels it.
   */
  public ValueAnimator colorAnimation;

  public StreamingFragment() {
    // stop the stream when the Facebook session ends
    new AccessTokenTracker() {
      @Override
      public void onCurrentAccessTokenChanged(AccessToken oldAccessToken,
          AccessToken currentAccessToken) {
        // Only a logout, where the new token is null, is handled, and only while the fragment is
        // attached. A refreshed token is non-null and changes nothing here.
        if (currentAccessToken == null && isAdded()) {
          getActivity();
          LoginSession.accessToken = null;
          LoginSession.userId = null;
          streamService.stopStream();
        }
      }
    };
  }

  /**
   * Defines callbacks for service binding, passed to bindService()
   */
  public ServiceConnection serviceConnection = new ServiceConnection() {

    @Override
    public void onServiceConnected(ComponentName className,
        IBinder binderService) {
      // We've bound to LocalService, cast the IBinder and get LocalService instance.
      ScreenStreamService.LocalBinder binder = (ScreenStreamService.LocalBinder) binderService;
      // Assigned first because every step below dereferences streamService.
      streamService = binder.getService();

      // Version migration runs on each connection with an attached activity. It compares the
      // stored app_version_code_value with the installed versionCode.
      if (getActivity() != null) {
        SharedPreferences settings = PreferenceManager
            .getDefaultSharedPreferences(getActivity());
        PackageInfo pInfo = null;
        int previousVersion = 0;
        try {
          pInfo = getActivity().getPackageManager()
              .getPackageInfo(getActivity().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
          e.printStackTrace();
        }

        if (pInfo != null) {
          int newVersion = pInfo.versionCode;

          // A stored value of 0 means no earlier version was recorded. In that case every
          // migration is skipped and only the current version is written below.
          previousVersion = settings.getInt("app_version_code_value", 0);
          // Codes above 1000 lose their first digit: 2181 becomes "181" and then 181. The
          // thresholds below therefore compare the shorter number.
          if (previousVersion > 1000) {
            String versionStr = String.valueOf(previousVersion);
            previousVersion = Integer.parseInt(versionStr.substring(1));
          }
          // previous version existing
          if (previousVersion > 0) {

            // Each threshold covers every older version, so one update can run several blocks in
            // turn. For example, coming from 150 runs only the blocks below 155 and below 181.
            if (previousVersion < 19) {
              SharedPreferences.Editor editor = settings.edit();
              // Clears every preference, including app_version_code_value; the current version is
              // written again at the end.
              editor.clear();
              editor.apply();
            }

            // With the existing condition, the restart fires only on API 18 to 20 and only for
            // previous versions 38 through 93.
            if (previousVersion < 94) {
              // updates from these versions on Android 4.3 - 4.4 need a full restart
              if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 &&
                  android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP &&
                  previousVersion >= 38) {

                // stop the native service and schedule a restart of the app
                streamService.nativeStopEncService();
                // The relaunch reuses the intent that started the activity.
                Intent restartIntent = new Intent(getActivity().getIntent());
                PendingIntent intent = PendingIntent.getActivity(getActivity(), 0,
                    restartIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE
                );
                AlarmManager manager =
                    (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
                // Uses RTC wall-clock time, 1000 ms from now; an RTC alarm does not wake a
                // sleeping device.
                manager.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, intent);
                SharedPreferences.Editor editor = settings.edit();
                // Uses commit rather than apply because System.exit follows at once, and an
                // asynchronous write could be lost. On the next start previousVersion reads 94, so
                // this block does not fire again.
                editor.putInt("app_version_code_value", 94);
                editor.commit();
                getActivity().finish();
                System.exit(2);
              }
            }

            if (previousVersion < 99) {
              // Only a saved "none" is changed to "vignette". Any other saved value, or no value
              // (which defaults to "vignette"), is left as is.
              if (settings.getString("camera_effect_value", "vignette").equals("none")) {
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("camera_effect_value", "vignette");
                editor.apply();
              }
            }

            if (previousVersion < 155) {
              SharedPreferences.Editor editor = settings.edit();
              editor.remove("use_browser_html5_turbo_value");
              editor.apply();
            }

            if (previousVersion < 181) {
              // Android 10 and newer: reset the audio source setting
              if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                SharedPreferences.Editor editor = settings.edit();
                editor.remove("audio_source_value");
                editor.apply();
              }
            }
          }
          // Runs after the migrations and also on a first install, so the next connection compares
          // against this version.
          SharedPreferences.Editor editor = settings.edit();
          editor.putInt("app_version_code_value", newVersion);
          editor.apply();
        }
      }

      if (getActivity() != null) {
        // runOnUiThread runs the update at once when already on the UI thread; otherwise it posts
        // the update.
        getActivity().runOnUiThread(new UpdateLayoutRunnable(StreamingFragment.this));
      }

      // Each connection replaces the timer. Without this cancel, every reconnect would add another
      // task running every five seconds.
      if (timer != null) {
        timer.cancel();
      }
      timer = new Timer();
      // No initial delay and a period of 5000 ms, so the first check runs immediately.
      timer.scheduleAtFixedRate(new TimerTask() {
        @Override
        public void run() {
          // The timer thread keeps running after the fragment detaches, so each tick checks
          // isAdded before touching the activity or views.
          if (isAdded()) {
            StreamingFragment.refreshUi(StreamingFragment.this);
            SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(getActivity());
            // Outside network mode 6, the address is resolved again on every tick. A non-null
            // address that differs from ipAddress stops the stream; a null result changes nothing.
            if (Integer.parseInt(settings.getString("network_mode_value",
                PreferenceActivity.defaultMode)) != 6 &&
                streamService != null) {
              String ipAddr = streamService.ipAddress;
              String newIpAddr = streamService.resolveIpAddress();
              if (newIpAddr != null && !newIpAddr.equals(ipAddr)) {
                streamService.stopStream();
              }
            }
          }
        }
      }, 0, 5000);

      // network_mode_value is stored as a string and falls back to PreferenceActivity.defaultMode.
      // Integer.parseInt throws if the stored text is not a number.
      SharedPreferences settings = PreferenceManager
          .getDefaultSharedPreferences(getActivity());
      if (Integer.parseInt(settings.getString("network_mode_value",
          PreferenceActivity.defaultMode)) == 6 &&
          streamService.networkMode != 6 &&
          streamService.lastMessage == null) {
        // selected network mode differs from the running service and no message pending -> stop
        streamService.stopStream();
      }

      // Back from the settings with a change that needs a restart: the stream is reset.
      if (PreferenceActivity.preferencesChanged) {
        // Reset before the stop, so one settings change causes exactly one stop.
        PreferenceActivity.preferencesChanged = false;
        streamService.stopStream();
      }

      String lastMessage = streamService.lastMessage;
      if (lastMessage != null) {
        // Shows the message the service last stored, so the views reflect the current state as
        // soon as the fragment binds.
        showGstreamerMessage(StreamingFragment.this, lastMessage);
      }

      // the service is started now, request the screen capture if needed
      if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
        // Capture is requested unless the service is in mode 6 without storage permission. Each
        // refused capture prompt adds one to refusedCaptureCount (see onActivityResult), so the
        // prompt stops once the count reaches 3.
        if (streamService.networkMode != 6 ||
            ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
          if (streamService.refusedCaptureCount < 3) {
            startScreenCapture(StreamingFragment.this);
          }
        }
      }

      if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        // Hands the stored projectionIntent back to the service on every connection, whether or
        // not a capture prompt was just opened.
        streamService.startMediaProjection(streamService.projectionIntent);
      }
    }

    @Override
    public void onServiceDisconnected(ComponentName arg0) {
      // Once this is null, startScreenCapture, refreshUi's timer check and the other null checks
      // treat the service as absent.
      streamService = null;
    }
  };
  public BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      // One intent may carry several keys. Each is handled in turn, and the start flag is read
      // before the end flag.
      Bundle extras = intent.getExtras();
      if (extras != null) {
        String streamingMessage =
            extras.getString("com.cyledex.screenstream.free.streamingMessage");
        // The views stay null until onCreateView has run, so a text that arrives earlier is
        // dropped.
        if (streamingMessageView != null && streamingMessage != null) {
          streamingMessageView.setText(streamingMessage);
        }

        String gstreamerMessage =
            extras.getString("com.cyledex.screenstream.free.gstreamerMessage");
        // The value is null when the key is absent, and showGstreamerMessage then does nothing.
        showGstreamerMessage(StreamingFragment.this, gstreamerMessage);

        // getBoolean returns false for a missing key, so only intents that set this flag open the
        // dialog.
        Boolean runningStreamingKey =
            extras.getBoolean("com.cyledex.screenstream.free.startStartupChecks");
        if (runningStreamingKey) {
          // Each start flag creates a new dialog and replaces the reference to any earlier one.
          startupDialog = new ProgressDialog(context);
          startupDialog.setMessage(context.getString(R.string.please_wait_message));
          startupDialog.setIndeterminate(true);
          startupDialog.setButton(ProgressDialog.BUTTON_NEGATIVE,
              context.getString(R.string.dialog_cancel),
              new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                  dialog.cancel();
                }
              });
          startupDialog.setCancelable(true);
          // Cancelling through the button or the back key ends here. The listener cancels the
          // service's startTask if it exists and is not already cancelled.
          startupDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialogInterface) {
              if (streamService.startTask != null && !streamService.startTask.isCancelled()) {
                streamService.startTask.cancel(true);
              }
            }
          });
          startupDialog.show();
          DialogHelper.activateAppLinkForDialog(startupDialog);
        }

        runningStreamingKey =
            extras.getBoolean("com.cyledex.screenstream.free.endStartupChecks");
        if (runningStreamingKey) {
          // startupDialog is still null if no start flag has arrived yet.
          if (startupDialog != null) {
            startupDialog.dismiss();
          }

          // After the startup checks end, the layout and status are refreshed and the capture
          // check from onServiceConnected runs again.
          if (isAdded()) {
            if (getActivity() != null) {
              getActivity().runOnUiThread(new UpdateLayoutRunnable(StreamingFragment.this));
            }
            StreamingFragment.refreshUi(StreamingFragment.this);

            // the startup checks are done, request the screen capture if needed
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
              if (streamService.networkMode != 6 ||
                  ContextCompat.checkSelfPermission(getActivity(),
                      Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager
                      .PERMISSION_GRANTED) {
                if (streamService.refusedCaptureCount < 3) {
                  startScreenCapture(StreamingFragment.this);
                }
              }
            }
            // Ads are considered only after the checks finish and any capture request has been
            // made.
            AdManager.maybeShowAds(getActivity(), streamService);
          }
        }
      }
    }
  };

  /**
   * Opens the system capture prompt only when a service is bound, ready and has no projection yet.
   * The answer returns to onActivityResult with request code 4. If no activity can handle the
   * prompt, the error is logged and nothing else happens.
   */
  public static void startScreenCapture(StreamingFragment fragment) {
    ScreenStreamService service = streamService;
    if (service != null && service.mediaProjection == null && service.ready) {
      try {
        fragment.startActivityForResult(((MediaProjectionManager) service.getSystemService(
            Context.MEDIA_PROJECTION_SERVICE)).createScreenCaptureIntent(), 4);
      } catch (ActivityNotFoundException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Callers include the timer thread, so the StreamStatusUpdater is queued on the UI thread.
   * Nothing happens once the fragment has no activity.
   */
  public static void refreshUi(StreamingFragment fragment) {
    if (fragment.getActivity() != null) {
      fragment.getActivity().runOnUiThread(new StreamStatusUpdater(fragment));
    }
  }

  /**
   * Requests read and write storage together, only when write access is missing. Request code 2 is
   * handled in case 2 of onRequestPermissionsResult.
   */
  public static void requestStoragePermission(StreamingFragment fragment) {
    // permission to write to storage not granted?
    if (ContextCompat.checkSelfPermission(fragment.getActivity(),
        Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
        PackageManager.PERMISSION_GRANTED) {
      String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
          Manifest.permission.WRITE_EXTERNAL_STORAGE
      };
      final int PERMISSION_FILES_REQUEST_CODE = 2;
      fragment.requestPermissions(permissions, PERMISSION_FILES_REQUEST_CODE);
    }
  }

  public static void refreshPreview(StreamingFragment fragment) {
  }

  @Override
  public void onFrameAvailable(SurfaceTexture surfaceTexture) {
    // the surface view is never set, so this fails with a NullPointerException
    this.glSurfaceView.requestRender();
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // Set "true" to indicate we have menu items to add to the ActionBar
    setHasOptionsMenu(true);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // 4 is the request code used by startScreenCapture.
    if (requestCode == 4) {
      // result of the screen capture request
      if (resultCode == Activity.RESULT_OK) {
        ScreenStreamService service = streamService;
        if (service != null) {
          // The service receives the granted capture data before stopStream runs.
          service.startMediaProjection(data);
          streamService.stopStream();
        }
      } else {
        ScreenStreamService service = streamService;
        if (service != null) {
          // Counts the refusal; once the count reaches 3, the capture checks stop opening the
          // prompt.
          service.refusedCaptureCount++;
          service.stopStream();
        }
      }
    } else {
      // Any other request code is treated as a Facebook login result.
      callbackManager.onActivityResult(requestCode, resultCode, data);
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    if (streamingImage != null) {
      DisplayMetrics metrics = new DisplayMetrics();
      getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
      // Caps the image at a third of the screen height using integer math: a height of 1920 px
      // gives 1920 * 33 / 100 = 633 px.
      streamingImage.setMaxHeight((metrics.heightPixels * 33) / 100);
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    analytics = FirebaseAnalytics.getInstance(getActivity());

    // start the screen stream service
    getActivity().startService(new Intent(getActivity(), ScreenStreamService.class));

    // Bind the Service
    getActivity().bindService(new Intent(getActivity(), ScreenStreamService.class),
        serviceConnection, 0);

    // necessary to get notified on FB login result
    callbackManager = ScreenStreamActivity.callbackManager = new CallbackManagerImpl();

    final Context activity = getActivity();
    SharedPreferences prefs = activity.getSharedPreferences(
        "apprater", Context.MODE_PRIVATE);
    // When dontshowagain is set, the rest of onCreate is skipped, including the launch counters.
    // Any setup placed after this point would be skipped too.
    if (prefs.getBoolean("dontshowagain", false)) {
      return;
    }

    SharedPreferences.Editor editor = prefs.edit();

    // Increment launch counter
    long launch_count = prefs.getLong("launch_count", 0) + 1;
    editor.putLong("launch_count", launch_count);

    // Get date of first launch
    Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
    // A stored 0 means no first launch was recorded, so the current time is saved once.
    if (date_firstLaunch == 0) {
      date_firstLaunch = System.currentTimeMillis();
      editor.putLong("date_firstlaunch", date_firstLaunch);
    }

    // Show the rating dialog after at least 6 launches and 3 days since the first launch
    final long min_launch_count = 6L;
    // 1000 * 60 * 60 * 24 * 3 = 259,200,000 ms, which still fits in an int before it is widened to
    // long.
    final long min_dialog_delay = 1000 * 60 * 60 * 24 * 3; // 3 days

    // Both limits must hold. For example, a sixth launch on day 2 shows nothing, and the count
    // keeps rising.
    if (launch_count >= min_launch_count &&
        System.currentTimeMillis() >= date_firstLaunch +
            min_dialog_delay) {

      AlertDialog.Builder builder = new AlertDialog.Builder(activity);
      builder.setIcon(R.drawable.ic_launcher);
      builder.setTitle(
          String.format(activity.getString(R.string.dialog_rate_title),
              activity.getString(io.vallelin.locs.R.string.app_name)));
      builder.setMessage(
          String.format(activity.getString(R.string.dialog_rate_message),
              activity.getString(io.vallelin.locs.R.string.app_name)));

      builder.setPositiveButton(activity.getString(R.string.dialog_rate_button),
          new RateNowListener(activity, editor));
      builder.setNeutralButton(activity.getString(R.string.dialog_rate_later),
          new RateLaterListener(editor));
      builder.setNegativeButton(activity.getString(R.string.dialog_no_thanks),
          new NoThanksListener(editor));
      DialogHelper.activateAppLinkForDialog(builder.show());
    }
    // Runs whether or not the dialog appeared, saving the new count and any first-launch time.
    editor.commit();
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    // Add menu items to the menu resource file.
    inflater.inflate(R.menu.fragment_streaming, menu);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {

    // Inflate the layout.
    View rootView = inflater.inflate(R.layout.fragment_streaming, container, false);

    loginDisplayName = (TextView) rootView.findViewById(R.id.login_display_name);
    loginLogo = (ImageView) rootView.findViewById(R.id.login_logo);
    streamingMessageView = (TextView) rootView.findViewById(R.id.streaming_message);
    // The message reads "not ready" until the service broadcasts a streamingMessage.
    streamingMessageView.setText(R.string.streaming_message_not_ready);
    streamingInformationLayout =
        (ViewGroup) rootView.findViewById(R.id.streaming_information_layout);
    streamingInformationMessage =
        (TextView) rootView.findViewById(R.id.streaming_information_message);
    streamingMessageLayout = (ViewGroup) rootView.findViewById(R.id.streaming_message_layout);

    // The image may be missing from the layout, hence the null check. It uses the same one-third
    // height rule as onConfigurationChanged.
    streamingImage = (ImageView) rootView.findViewById(R.id.streaming_image);
    if (streamingImage != null) {
      DisplayMetrics metrics = new DisplayMetrics();
      getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
      streamingImage.setMaxHeight((metrics.heightPixels * 33) / 100);
    }
    streamingErrorLayout = (ViewGroup) rootView.findViewById(R.id.streaming_error_layout);
    streamingErrorMessage = (TextView) rootView.findViewById(R.id.streaming_error_message);

    streamingWarningLayout = (ViewGroup) rootView.findViewById(R.id.streaming_warning_layout);
    streamingWarningMessage = (TextView) rootView.findViewById(R.id.streaming_warning_message);

    usbDebuggingLayout = (ViewGroup) rootView.findViewById(R.id.streaming_usbdebugging_layout);
    startServiceInformationLayout =
        (ViewGroup) rootView.findViewById(R.id.start_service_information_layout);
    startServiceMessage = (TextView) rootView.findViewById(R.id.start_service_message);
    streamingLayout = (ViewGroup) rootView.findViewById(R.id.streaming_layout);
    streamingTipsLayout = (ViewGroup) rootView.findViewById(R.id.streaming_tips_layout);
    additionalTipsView = (TextView) rootView.findViewById(R.id.streaming_additional_tips);
    mainTipsView = (TextView) rootView.findViewById(R.id.streaming_main_tips);
    additionalMessageView = (TextView) rootView.findViewById(R.id.streaming_additional_message);

    endTimeLayout = (ViewGroup) rootView.findViewById(R.id.endTime_layout);
    endTimeMessage = (TextView) rootView.findViewById(R.id.end_time_message);

    endTimeRestartButton = (Button) rootView.findViewById(R.id.endTime_restartApp_button);
    endTimeRewardButton = (Button) rootView.findViewById(R.id.endTime_reward_button);

    // Exactly one end-time button is shown. The reward button appears when a video is available
    // and watchVideoEnabled is on; otherwise the restart button appears with the buy message.
    if (AppContext.isVideoAvailable(getActivity()) && FeatureFlags.watchVideoEnabled) {
      endTimeRewardButton.setVisibility(View.VISIBLE);
      endTimeRestartButton.setVisibility(View.GONE);

      endTimeMessage.setText(R.string.dialog_trial_watch_video_message);
      endTimeRewardButton.setText(R.string.dialog_watch_video_title);
      endTimeRewardButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          if (analytics != null) {
            Bundle bundle = MessageBuilder.bundleOf("feature_name", "Time limit: watch video");
            analytics.logEvent("feature", bundle);
          }
          AdManager.showRewardedVideo(getActivity());
        }
      });
    } else {
      endTimeRewardButton.setVisibility(View.GONE);
      endTimeRestartButton.setVisibility(View.VISIBLE);

      endTimeMessage.setText(R.string.dialog_trial_buy_message);
      endTimeRestartButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          if (analytics != null) {
            Bundle bundle = MessageBuilder.bundleOf("feature_name", "Time limit: restart app");
            analytics.logEvent("feature", bundle);
          }
          // Restarts from the splash screen in a cleared task, then finishes the activity and ends
          // the process with status 0.
          Intent buyIntent = new Intent(getActivity(), StartupSplashActivity.class);
          // clear created task when starting activity
          buyIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
          startActivity(buyIntent);
          getActivity().finish();
          System.exit(0);
        }
      });
    }

    timeExtendButton = (FloatingActionButton) rootView.findViewById(
        R.id.streaming_time_extend_button);
    // The extend dialog and the pulsing tint exist only for non-subscribers, with
    // timeExtensionEnabled on and the button present in the layout.
    if (!ScreenStreamActivity.IS_SUBSCRIBED && timeExtendButton != null &&
        FeatureFlags.timeExtensionEnabled) {
      timeExtendButton.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          final androidx.appcompat.app.AlertDialog dialog =
              new androidx.appcompat.app.AlertDialog.Builder(
                  getActivity()).setTitle(
                  R.string.dialog_streaming_time_extend_title).setIcon(
                  R.drawable.ic_launcher).setMessage(
                  R.string.dialog_video_time_extend_message).setPositiveButton(
                  R.string.dialog_watch_video_title,
                  new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                      if (analytics != null) {
                        Bundle bundle = MessageBuilder.bundleOf("feature_name",
                            "Show rewarded video");
                        analytics.logEvent("feature", bundle);
                      }
                      AdManager.showRewardedVideo(getActivity());
                    }
                  }).setNegativeButton(R.string.dialog_cancel, null).create();
          // When the dialog shows, both buttons become focusable and the positive one takes focus,
          // so key navigation starts on the watch-video choice.
          dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog1) {

              dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setFocusable(true);
              dialog.getButton(DialogInterface.BUTTON_POSITIVE).setFocusable(true);
              dialog.getButton(DialogInterface.BUTTON_POSITIVE).requestFocus();
            }
          });
          dialog.show();
          DialogHelper.activateAppLinkForDialog(dialog);
        }
      });

      final int colorFocus = getResources().getColor(android.R.color.holo_orange_light);
      final int colorNotFocus = getResources().getColor(android.R.color.holo_red_light);
      // The tint moves between holo orange and holo red over 800 ms, reversing direction
      // indefinitely.
      colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(),
          colorFocus, colorNotFocus);
      colorAnimation.setDuration(800);
      colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animator) {
          // While the button has focus, the fixed focused_button color replaces the animated
          // value.
          if (timeExtendButton.hasFocus()) {
            timeExtendButton.setBackgroundTintList(
                ColorStateList.valueOf(getResources().getColor(R.color.focused_button)));
          } else {
            timeExtendButton.setBackgroundTintList(ColorStateList.valueOf(
                (Integer) animator.getAnimatedValue()));
          }
        }
      });
      colorAnimation.setRepeatCount(ValueAnimator.INFINITE);
      colorAnimation.setRepeatMode(ValueAnimator.REVERSE);
      colorAnimation.start();
    }

    settingsButton = (FloatingActionButton) rootView.findViewById(
        R.id.streaming_settings_button);
    settingsButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        startActivity(new Intent(getActivity(), PreferenceActivity.class));
      }
    });
    playButton = (FloatingActionButton) rootView.findViewById(R.id.button_play);
    playButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // Play, pause and stop all rely on streamService being bound when the button is tapped.
        streamService.playStream();
      }
    });
    pauseButton = (FloatingActionButton) rootView.findViewById(R.id.button_pause);
    pauseButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        streamService.pauseStream();
      }
    });
    stopButton = (FloatingActionButton) rootView.findViewById(R.id.button_stop);
    stopButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        streamService.stopStream();
      }
    });
    buyProButton = (Button) rootView.findViewById(R.id.buy_pro_button);

    otherAppLayout = (ViewGroup) rootView.findViewById(R.id.streaming_otherapp_layout);

    // Callback registration
    facebookLoginButton = (LoginButton) rootView.findViewById(R.id.fb_login_button);
    // The Facebook login asks for LoginSession.publishPermissions. Its result comes back through
    // callbackManager to a LoginCallback bound to this fragment.
    facebookLoginButton.setPublishPermissions(LoginSession.publishPermissions);
    facebookLoginButton.setFragment(this);
    facebookLoginButton.getLoginManager().registerCallback(callbackManager,
        new LoginCallback(this));

    twitchLoginButton = (Button) rootView.findViewById(R.id.twitch_login_button);
    // The callback is stored in a static field, so the Twitch helper reports to whichever fragment
    // ran onCreateView last.
    TwitchApiHelper.IngestCallback ingestCallback = new TwitchApiHelper.IngestCallback() {
      @Override
      public void onSuccess() {
        if (isAdded()) {
          StreamingFragment.refreshUi(StreamingFragment.this);
          // Success refreshes the UI and sets the service message to STATE//STOPPED; an error
          // stops the stream instead. Both do nothing once the fragment is detached.
          streamService.setMessage("STATE//STOPPED");
        }
      }

      @Override
      public void onError(String errorMsg) {
        if (isAdded()) {
          streamService.stopStream();
        }
      }
    };
    TwitchApiHelper.ingestCallback = ingestCallback;

    twitchLoginButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The same button signs in or out, depending on whether TwitchApiHelper reports a stored
        // login.
        if (!TwitchApiHelper.isLoggedIn(getActivity())) {
          // do login
          FragmentActivity activity = getActivity();

          AuthorizationServiceConfiguration serviceConfig =
              new AuthorizationServiceConfiguration(
                  Uri.parse("https://id.twitch.tv/oauth2/authorize") /* auth endpoint */,
                  Uri.parse("https://id.twitch.tv/oauth2/token") /* token endpoint */,
                  null /* registration endpoint */
              );

          // The authorization response returns to this custom-scheme redirect.
          Uri redirectUri = Uri.parse("com.cyledex.screenstream.free.twitch:/oauth2callback");

          HashMap<String, String> additionalParams = new HashMap<>();

          ErrorReporter.checkNotNull(serviceConfig, "configuration cannot be null");
          // These checks run on fixed literals; only the state check below depends on a value
          // produced at run time.
          ErrorReporter.checkNotEmpty("YOUR_TWITCH_CLIENT_ID",
              "client ID cannot be null or empty");
          ErrorReporter.checkNotEmpty("token",
              "expected response type cannot be null or empty");
          ErrorReporter.checkNotNull(redirectUri,
              "redirect URI cannot be null or empty");

          String state = AuthorizationRequest.generateRandomState();
          if (state != null) {
            ErrorReporter.checkNotEmpty(state, "state cannot be empty if defined");
          }

          // PKCE code verifier and its challenge
          String codeVerifier = CodeVerifierUtil.generateRandomCodeVerifier();
          String codeVerifierChallengeMethod;
          String codeVerifierChallenge;
          if (codeVerifier != null) {
            CodeVerifierUtil.checkCodeVerifier(codeVerifier);
            try {
              // For the S256 challenge, SHA-256 is taken over the verifier's ISO-8859-1 bytes and
              // then Base64-encoded URL-safe, without padding or line breaks. A 32-byte digest
              // therefore gives 43 characters.
              MessageDigest sha256Digester = MessageDigest.getInstance("SHA-256");
              sha256Digester.update(codeVerifier.getBytes("ISO_8859_1"));
              codeVerifierChallenge = Base64.encodeToString(sha256Digester.digest(),
                  Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
            } catch (NoSuchAlgorithmException e) {
              // Without SHA-256, the verifier itself becomes the challenge, which matches the
              // plain method chosen below.
              Logger.warn("SHA-256 is not supported on this device! Using plain challenge", e);
              codeVerifierChallenge = codeVerifier;
            } catch (UnsupportedEncodingException e) {
              Logger.error("ISO-8859-1 encoding not supported on this device!", e);
              throw new IllegalStateException("ISO-8859-1 encoding not supported", e);
            }
            // The method is probed separately: it defaults to plain and becomes S256 once SHA-256
            // can be obtained, so it agrees with how the challenge was built.
            codeVerifierChallengeMethod = "plain";
            try {
              MessageDigest.getInstance("SHA-256");
              codeVerifierChallengeMethod = "S256";
            } catch (NoSuchAlgorithmException e) {
              // SHA-256 not available: keep the plain method
            }
          } else {
            // Without a verifier, the request carries no PKCE fields at all.
            codeVerifier = null;
            codeVerifierChallenge = null;
            codeVerifierChallengeMethod = null;
          }

          // Twitch asks only for channel_read, with the token response type; the YouTube flow
          // below uses code instead.
          String scope = ErrorReporter.iterableToString(
              Arrays.asList(new String[]{"channel_read"}));

          AuthorizationRequest request = new AuthorizationRequest(serviceConfig,
              "YOUR_TWITCH_CLIENT_ID", "token", redirectUri, null, null, null, scope, state,
              codeVerifier, codeVerifierChallenge, codeVerifierChallengeMethod, null,
              Collections.unmodifiableMap(new HashMap<>(additionalParams)), null);

          Intent intent = new Intent(activity, ScreenStreamActivity.class);
          intent.setAction("com.cyledex.screenstream.free.HANDLE_AUTHORIZATION_RESPONSE_TWITCH");

          // Using request.hashCode() as the request code keeps pending intents of different
          // requests apart. FLAG_MUTABLE allows extras to be filled in when the intent is sent.
          PendingIntent pendingIntent = PendingIntent.getActivity(
              activity,
              request.hashCode(),
              intent,
              PendingIntent.FLAG_MUTABLE);

          AuthorizationService authService = new AuthorizationService(activity);
          authService.performAuthorizationRequest(request, pendingIntent);
          authService.dispose();
        } else {
          // sign out
          Context context = getActivity();
          // Sign-out clears the in-memory tokens and user fields, the saved AUTH_STATE_TWITCH
          // entry and the expiry, then stops the stream.
          TwitchApiHelper.accessToken = null;
          TwitchApiHelper.refreshToken = null;
          TwitchApiHelper.userId = null;
          TwitchApiHelper.userName = null;

          SharedPreferences prefs = context.getSharedPreferences(
              "AuthStatePreference",
              Context.MODE_PRIVATE);
          prefs.edit().remove("AUTH_STATE_TWITCH").apply();

          TwitchApiHelper.expiresAt = null;

          streamService.stopStream();
        }
      }
    });

    youtubeLoginButton = (Button) rootView.findViewById(R.id.yt_login_button);
    // Same contract as the Twitch callback, stored statically on YoutubeLiveHelper.
    final YoutubeLiveHelper.StatusCallback statusCallback = new YoutubeLiveHelper.StatusCallback() {
      @Override
      public void onSuccess() {
        if (isAdded()) {
          StreamingFragment.refreshUi(StreamingFragment.this);
          streamService.setMessage("STATE//STOPPED");
        }
      }

      @Override
      public void onError(String errorMsg) {
        if (isAdded()) {
          streamService.stopStream();
        }
      }
    };
    YoutubeLiveHelper.statusCallback = statusCallback;

    youtubeLoginButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Follows the Twitch flow, but with Google endpoints, a redirect built from the package
        // name and the code response type.
        if (!YoutubeLiveHelper.isSignedIn(getActivity())) {
          // do login
          Context context = getActivity();

          AuthorizationServiceConfiguration serviceConfig =
              new AuthorizationServiceConfiguration(
                  Uri.parse("https://accounts.google.com/o/oauth2/v2/auth") /* auth endpoint */,
                  Uri.parse("https://www.googleapis.com/oauth2/v4/token") /* token endpoint */,
                  null
              );

          // The redirect scheme is the package name; for example, a package a.b gives
          // a.b:/oauth2callback.
          Uri redirectUri = Uri.parse(
              context.getPackageName() + ":/oauth2callback");

          HashMap<String, String> additionalParams = new HashMap<>();

          ErrorReporter.checkNotNull(serviceConfig, "configuration cannot be null");
          ErrorReporter.checkNotEmpty("YOUR_GOOGLE_CLIENT_ID",
              "client ID cannot be null or empty");
          ErrorReporter.checkNotEmpty("code",
              "expected response type cannot be null or empty");
          ErrorReporter.checkNotNull(redirectUri,
              "redirect URI cannot be null or empty");

          String state = AuthorizationRequest.generateRandomState();
          if (state != null) {
            ErrorReporter.checkNotEmpty(state, "state cannot be empty if defined");
          }

          // PKCE code verifier and its challenge
          String codeVerifier = CodeVerifierUtil.generateRandomCodeVerifier();
          String codeVerifierChallengeMethod;
          String codeVerifierChallenge;
          if (codeVerifier != null) {
            CodeVerifierUtil.checkCodeVerifier(codeVerifier);
            try {
              MessageDigest sha256Digester = MessageDigest.getInstance("SHA-256");
              sha256Digester.update(codeVerifier.getBytes("ISO_8859_1"));
              codeVerifierChallenge = Base64.encodeToString(sha256Digester.digest(),
                  Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
            } catch (NoSuchAlgorithmException e) {
              Logger.warn("SHA-256 is not supported on this device! Using plain challenge", e);
              codeVerifierChallenge = codeVerifier;
            } catch (UnsupportedEncodingException e) {
              Logger.error("ISO-8859-1 encoding not supported on this device!", e);
              throw new IllegalStateException("ISO-8859-1 encoding not supported", e);
            }
            codeVerifierChallengeMethod = "plain";
            try {
              MessageDigest.getInstance("SHA-256");
              codeVerifierChallengeMethod = "S256";
            } catch (NoSuchAlgorithmException e) {
              // SHA-256 not available: keep the plain method
            }
          } else {
            codeVerifier = null;
            codeVerifierChallenge = null;
            codeVerifierChallengeMethod = null;
          }

          // The profile and YouTube scopes are joined into a single scope string.
          String scope = ErrorReporter.iterableToString(
              Arrays.asList(new String[]{"profile", "https://www.googleapis.com/auth/youtube"}));

          AuthorizationRequest request = new AuthorizationRequest(serviceConfig,
              "YOUR_GOOGLE_CLIENT_ID", "code", redirectUri, null, null, null, scope, state,
              codeVerifier, codeVerifierChallenge, codeVerifierChallengeMethod, null,
              Collections.unmodifiableMap(new HashMap<>(additionalParams)), null);

          Intent intent = new Intent(context, ScreenStreamActivity.class);
          intent.setAction("com.cyledex.screenstream.free.HANDLE_AUTHORIZATION_RESPONSE_GOOGLE");

          PendingIntent pendingIntent = PendingIntent.getActivity(
              context,
              request.hashCode(),
              intent,
              PendingIntent.FLAG_MUTABLE);

          AuthorizationService authService = new AuthorizationService(context);
          authService.performAuthorizationRequest(request, pendingIntent);
          authService.dispose();
        } else {
          // sign out
          Context context = getActivity();
          // Sign-out clears every cached stream and broadcast field, the saved AUTH_STATE_GOOGLE
          // entry and authState, then stops the stream.
          YoutubeLiveHelper.streamName = null;
          YoutubeLiveHelper.ingestionAddress = null;
          YoutubeLiveHelper.streamId = null;
          YoutubeLiveHelper.streamStatus = null;
          YoutubeLiveHelper.broadcastId = null;
          YoutubeLiveHelper.lifeCycleStatus = null;
          YoutubeLiveHelper.broadcastTitle = null;
          YoutubeLiveHelper.channelTitle = null;
          YoutubeLiveHelper.liveChatId = null;

          SharedPreferences prefs = context.getSharedPreferences(
              "AuthStatePreference",
              Context.MODE_PRIVATE);
          prefs.edit().remove("AUTH_STATE_GOOGLE").apply();
          YoutubeLiveHelper.authState = null;

          streamService.stopStream();
        }
      }
    });
    audioSourceButton = (Button) rootView.findViewById(R.id.audio_source_button);
    return rootView;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Both are stopped so the five-second task and the endless tint loop do not outlive the
    // fragment.
    if (timer != null) {
      timer.cancel();
    }
    if (colorAnimation != null) {
      colorAnimation.cancel();
    }
  }

  /**
   * Leaves outState untouched, so nothing is saved for recreation.
   */
  @Override
  public void onSaveInstanceState(Bundle outState) {

  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Copies the service's streamUrl. The switch-camera and camera-effect items do nothing here.
    if (item.getItemId() == R.id.menu_copy) {
      ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(
          Context.CLIPBOARD_SERVICE);
      ClipData clip = ClipData.newPlainText("Streaming url copied ...",
          streamService.streamUrl);
      clipboard.setPrimaryClip(clip);
      Toast.makeText(getActivity(), R.string.copied_to_clipboard_message, Toast.LENGTH_SHORT).show();
    } else if (item.getItemId() == R.id.menu_switch_camera) {
    } else if (item.getItemId() == R.id.menu_camera_effect) {
    }

    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onPause() {
    super.onPause();
    // Unbind from the service
    getActivity().unregisterReceiver(broadcastReceiver);
    getActivity().unbindService(serviceConnection);
  }

  @Override
  public void onPrepareOptionsMenu(Menu menu) {
    // Copy is shown only for a ready service in network mode 1, 2 or 4. The camera items stay
    // hidden in every case.
    if (streamService != null && streamService.ready) {

      if (streamService.networkMode == 1 ||
          streamService.networkMode == 2 ||
          streamService.networkMode == 4) {
        // findItem returns null for items the inflated menu lacks, so each item is checked before
        // use.
        if (menu.findItem(R.id.menu_copy) != null) {
          menu.findItem(R.id.menu_copy).setVisible(true);
        }
      } else {
        if (menu.findItem(R.id.menu_copy) != null) {
          menu.findItem(R.id.menu_copy).setVisible(false);
        }
      }

      if (menu.findItem(R.id.menu_switch_camera) != null) {
        menu.findItem(R.id.menu_switch_camera).setVisible(false);
      }
      if (menu.findItem(R.id.menu_camera_effect) != null) {
        menu.findItem(R.id.menu_camera_effect).setVisible(false);
      }

    } else {
      // hide settings if service not ready
      if (menu.findItem(R.id.menu_copy) != null) {
        menu.findItem(R.id.menu_copy).setVisible(false);
      }
      if (menu.findItem(R.id.menu_switch_camera) != null) {
        menu.findItem(R.id.menu_switch_camera).setVisible(false);
      }
      if (menu.findItem(R.id.menu_camera_effect) != null) {
        menu.findItem(R.id.menu_camera_effect).setVisible(false);
      }
    }
    super.onPrepareOptionsMenu(menu);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions,
      int[] grantResults) {
    // If request is cancelled, the result arrays are empty.
    switch (requestCode) {
      // Code 1 is the camera request, and a grant posts a CameraSetupTask to the view. The
      // camera is looked up by name because the results follow the requested order. If i equals
      // the length, the camera was not part of the request.
      case 1: {
        if (grantResults.length > 0) {
          // check if camera was granted
          int i;
          for (i = 0; i < permissions.length; i++) {
            if (permissions[i].equals(Manifest.permission.CAMERA)) {
              break;
            }
          }
          if (i < permissions.length) {
            if (permissions[i].equals(Manifest.permission.CAMERA)) {
              if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {

                // camera permission granted?
                if (ContextCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                  getView().post(new CameraSetupTask(StreamingFragment.this, false));
                }
              }
            }
          }
        }
      }
      break;
      case 2: {
        // Code 2 answers requestStoragePermission. The loop finds WRITE_EXTERNAL_STORAGE by name,
        // and i equal to the length means it was not requested. A grant stops the stream if a
        // service is bound.
        if (grantResults.length > 0) {
          // check if storage was granted
          int i;
          for (i = 0; i < permissions.length; i++) {
            if (permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
              break;
            }
          }
          if (i < permissions.length) {
            if (permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
              if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                if (streamService != null) {
                  streamService.stopStream();
                }
              }
            }
          }
        }
      }
      break;
    }
  }

  @Override
  public void onResume() {
    // The service is started and bound, and the receiver registered, on every resume; onPause
    // unbinds the service and unregisters the receiver.
    super.onResume();

    // start the screen stream service
    getActivity().startService(new Intent(getActivity(), ScreenStreamService.class));

    // Bind the Service
    getActivity().bindService(new Intent(getActivity(), ScreenStreamService.class),
        serviceConnection, 0);

    // listen to messages from the screen stream service
    ContextCompat.registerReceiver(getActivity(), broadcastReceiver,
        new IntentFilter(ScreenStreamService.RECEIVER_ACTION),
        ContextCompat.RECEIVER_NOT_EXPORTED);
  }

  /**
   * Null messages are dropped. Otherwise the text goes to a PlaybackStateUpdater on the UI thread,
   * but only while the fragment is attached to an activity.
   */
  public static void showGstreamerMessage(StreamingFragment fragment, String gstreamerMessage) {
    if (gstreamerMessage != null && fragment.isAdded() && fragment.getActivity() != null) {
      fragment.getActivity().runOnUiThread(new PlaybackStateUpdater(fragment, gstreamerMessage));
    }
  }

  /**
   * Runs on the GL thread: clears the preview surface before the camera is set up again.
   */
  public static void clearState(StreamingFragment fragment) {
    // Sets opaque black as the clear color and clears only the color buffer; the depth and stencil
    // buffers are left as they are.
    android.opengl.GLES20.glClearColor(0f, 0f, 0f, 1f);
    android.opengl.GLES20.glClear(android.opengl.GLES20.GL_COLOR_BUFFER_BIT);
  }
}
