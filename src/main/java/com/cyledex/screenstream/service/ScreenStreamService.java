/*
 * Runs a screen-capture streaming session as a bound Android service. Stream settings come from
 * shared preferences and reach a native pipeline through a single nativeUpdateData call, and the
 * pipeline is then driven by init, play, pause, end-of-stream and finalize calls. A reset goes
 * through stopStream, which fixes mode, codec, audio source and URL, then runs StreamStartTask in
 * the background to rebuild local servers, check helper ports and either start the stream or
 * report STOPPED. Status text returns through setMessage, which updates the state fields, the
 * foreground notification and broadcasts to the UI. Floating controls, camera preview and chat
 * overlays are added and removed on the main thread, and ActionReceiver maps notification and
 * system broadcasts onto the same methods.
 */
package com.cyledex.screenstream.service;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.MediaScannerConnection;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.net.wifi.WifiManager;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnticipateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.connectsdk.device.ConnectableDevice;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.cyledex.screenstream.PreferenceActivity;
import com.cyledex.screenstream.ScreenStreamActivity;
import com.cyledex.screenstream.free.R;
import com.cyledex.screenstream.recording.audio.AudioRecordServer;
import com.cyledex.screenstream.ui.MovableLinearLayout;
import com.ogaclejapan.arclayout.ArcLayout;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;

import org.freedesktop.gstreamer.GStreamer;

import unnamed.AccessTokenCallback;
import unnamed.AppContext;
import unnamed.ArcPosition;
import unnamed.AudioRecorder;
import unnamed.AuthorizationService;
import unnamed.BaseEncoder;
import unnamed.BaseHttpServer;
import unnamed.BaseOptions;
import unnamed.CameraGlRenderer;
import unnamed.CameraLongClickListener;
import unnamed.CameraRenderer;
import unnamed.DraggableCameraAction;
import unnamed.EventLoop;
import unnamed.ChatPollTask;
import unnamed.ClientSocket;
import unnamed.ChildAnimatorListener;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageChromaKeyBlendFilter;
import unnamed.ConfigException;
import unnamed.ConnectionEntry;
import unnamed.ConnectionRegistry;
import unnamed.StartupCommandsRunner;
import unnamed.AppLinkHelper;
import unnamed.DialogHelper;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import unnamed.FacebookApiHelper;
import unnamed.FacebookGroupCallback;
import unnamed.FacebookLiveCallback;
import jp.co.cyberagent.android.gpuimage.util.Rotation;
import unnamed.ImageExecutors;
import unnamed.ImageFuture;
import unnamed.ImageRequest;
import unnamed.IrcClient;
import unnamed.IrcConnection;
import unnamed.MainRunnable;
import unnamed.MediaEncoder;
import unnamed.MenuCloseListener;
import unnamed.MenuOpenListener;
import unnamed.MessageBuilder;
import unnamed.Overlay;
import unnamed.PlaylistServer;
import unnamed.PlaylistServerStarter;
import unnamed.PreviewSizeComparator;
import unnamed.RootShell;
import unnamed.ScreenDrawingOverlay;
import unnamed.ServiceRunnable;
import unnamed.Session;
import unnamed.SetCameraRunnable;
import unnamed.SetFilterRunnable;
import unnamed.ShellCommandBuilder;
import unnamed.ShellCommandHelper;
import unnamed.ShellPolicy;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSketchFilter;
import unnamed.ScreenDrawingCloseTask;
import unnamed.StreamLimits;
import unnamed.StreamServer;
import unnamed.StreamServerListener;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageToonFilter;
import unnamed.TwitchApiHelper;
import unnamed.TwitchCallback;
import unnamed.TwitchIngestCallback;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;
import unnamed.YoutubeAuthCallback;
import unnamed.YoutubeCallback;
import unnamed.YoutubeLiveHelper;
import unnamed.YoutubeStatusCallback;

@SuppressWarnings({"WeakerAccess", "unused", "deprecation"})
public class ScreenStreamService extends Service implements IrcClient.ChatMessageListener {

    // Action of every broadcast this service sends to the UI. The extras used are
    // gstreamerMessage, streamingMessage, gstreamerInitialized, startStartupChecks and
    // endStartupChecks. The field is public, static and not final, so assigning it changes the
    // action that later broadcasts use.
    public static String RECEIVER_ACTION = "com.cyledex.screenstream.free.service.receiver";
    // Counter for recording-saved notifications. showRecordingNotification pre-increments it, so
    // the first saved recording gets id 1 and each later one a new id, leaving earlier
    // notifications in place.
    public static int notificationId;
    // Passed to every MediaEncoder that configureMediaEncoder builds. The anonymous class
    // overrides nothing, so the encoder only sees BaseEncoder.Callback's own behaviour.
    public static final BaseEncoder.Callback emptyCallback = new BaseEncoder.Callback() {};

    // Set while a reset and its startup task are running. stopStream ignores calls until
    // finishStartupChecks clears it.
    public boolean starting;
    // Created in onCreate. Feature events are only logged where this is non-null, so code that
    // runs before onCreate finishes skips logging.
    public FirebaseAnalytics analytics;
    // Written by ActionReceiver from the headset-plug broadcast. A state extra other than 0 or 1
    // (the default is -1) leaves the previous value.
    public boolean headsetPlugged;
    // Starts at StreamLimits.freeStreamDuration in onCreate. extendTime only ever adds to it here.
    public long remainingMillis;
    // Non-null means a timer is running. extendTime uses that to decide whether to post
    // MainRunnable again, and cancelAutoStop sets it back to null.
    public CountDownTimer autoStopTimer;
    // Set by playStream when a start countdown is configured. It is cancelled before a new
    // countdown is created and again inside StreamStartTask, so a reset cannot be followed by a
    // late start.
    public CountDownTimer startCountdownTimer;
    // Full wake lock created in onCreate without reference counting, so a single release undoes
    // any number of acquire calls. It is acquired on the PLAYING state and released on PAUSED,
    // STOPPED and in onDestroy.
    public PowerManager.WakeLock wakeLock;
    public ActionReceiver actionReceiver;
    public NotificationManager notificationManager;
    // Set only on Android O and later. On earlier versions it stays null, and the notification
    // builders receive null as their channel.
    public String channelId;
    public String channelName;
    public NsdManager nsdManager;
    // Set to null after each unregistration, so registerNsdService creates a new listener for the
    // next registration. Its callbacks drive serviceRegistered.
    public NsdManager.RegistrationListener registrationListener;
    // Created by StreamStartTask for mode 5 and kept for later resets. stopConnections closes its
    // sockets but leaves the object in place.
    public PlaylistServer playlistServer;
    // Built by StreamStartTask for mode 4. stopHttpServer sets it back to null, so each mode-4
    // reset creates a new server.
    public StreamServer httpServer;
    // Cleared both by the projection's own onStop callback and in onDestroy. startMediaProjection
    // only builds a new projection while this is null.
    public MediaProjection mediaProjection;
    public MediaEncoder mediaEncoder;
    public AudioRecorder audioRecorder;
    // Result data from the screen-capture consent. On Lollipop and later, a null value makes
    // showStreamControls and startChat treat the overlay permission as missing, and blocks NSD
    // registration on READY.
    public Intent projectionIntent;
    public Camera camera;
    public boolean isLollipop;
    public boolean isQOrLater;
    public MovableLinearLayout cameraPreviewView;
    // Read from network_mode_value by stopStream. Code here uses 1 for a tcp URL, 2 for rtsp, 3
    // for RTMP services, 4 for an HTTP server with a /screen URL, 5 for a playlist server and 6
    // for file recording.
    public int networkMode;
    public int cameraId;
    // One of the service strings compared here ("youtube", "twitch", "facebook", "custom"); it
    // defaults to "twitch". pushNativeData calls equals on it, so it must be set first by
    // stopStream, getRtmpService or setRtmpService.
    public String rtmpService;
    // Changed only inside the runnables that start and stop the preview on the main thread.
    // Between posting a start or stop and that runnable running, it still shows the old state.
    public boolean cameraStarted;
    // Codec id from AppContext.getVideoFormat. Ids below 8 select the ScreenStreamServerNR helper,
    // id 9 makes configureMediaEncoder use the mp4v-es MIME type, and each id has its own bitrate
    // preference in pushNativeData.
    public int videoCodec;
    public GLSurfaceView glView;
    // Reset to an empty string by stopStream and filled for modes 1, 4 and 6 only. It is passed
    // unchanged to nativeUpdateData.
    public String streamFormat;
    public CameraRenderer cameraRenderer;
    // videoWidth and videoHeight are computed by pushNativeData, then read by
    // configureMediaEncoder for the encoder and its overlays.
    public int videoWidth;
    public GPUImageFilter cameraEffect;
    public int videoHeight;
    public MovableLinearLayout controlsView;
    public int videoBitrate;
    public View menuLayout;
    public int framerate;
    public ArcLayout arcLayout;
    public boolean autoRotate;
    public FloatingActionButton menuButton;
    public boolean forceLandscape;
    public FloatingActionButton playButton;
    public long native_custom_data;
    // Recomputed by each pushNativeData call: true unless ScreenStreamActivity.IS_SUBSCRIBED is
    // set.
    public boolean backgroundMode;
    public FloatingActionButton pauseButton;
    public int audioSource;
    public FloatingActionButton stopButton;
    public String ipAddress;
    public FloatingActionButton muteButton;
    // Text shown under the notification title when no device name is set. For mode 6 it holds the
    // recording directory rather than a URL.
    public String streamUrl;
    public FloatingActionButton cameraButton;
    // lastMessage, lastStreamingMessage and errorMessage are updated together only when setMessage
    // produced a localized text.
    public String lastMessage;
    public FloatingActionButton drawButton;
    public String lastStreamingMessage;
    public FloatingActionButton chatButton;
    public String errorMessage;
    public View overlayView;
    // Last state name from a STATE message, or "ERROR". showNotification picks its colour and
    // play/pause action from it.
    public String state;
    public MovableLinearLayout chatView;
    // The most recent reset task. A new one is created on each stopStream call that passes the
    // starting guard.
    public StreamStartTask startTask;
    // Created once by connectChatChannel and reused; each connect sets its channel again.
    public IrcClient chatClient;
    // True only when the address came from the catch-all interface scan in resolveIpAddress. The
    // null and USB outcomes leave the previous value.
    public boolean fallbackAddress;
    public LinearLayout chatLayout;
    public ConnectableDevice castDevice;
    // Compared with fixed device name strings in stopStream and setMessage. When it is set, the
    // notification text is the cast device's friendly name instead of the stream URL.
    public String deviceName;
    // Set by onGStreamerInitialized and cleared by stopEncoding. pauseStream only pauses the
    // native pipeline while it is true.
    public boolean streaming = false;
    // True once the needed capture helper answers on its port, or on Lollipop and later where no
    // helper is used. Notifications, controls, playStream and NSD registration all wait for it.
    public boolean ready = false;
    public boolean limitReached = false;
    // USB power state, kept by ActionReceiver. isUsbMode also needs it.
    public boolean powerConnected = false;
    public boolean ratePromptChecked = false;
    public boolean unusedFlag = false;
    // Set by the registration listener callbacks, so it lags behind the registerService call.
    // unregisterNsdService does nothing until the registration has been confirmed.
    public boolean serviceRegistered = false;
    public Timer unusedTimer = null;
    public int refusedCaptureCount = 0;
    // Each entry maps "time" to a formatted time and "message" to the text. It backs chatAdapter
    // and is only changed inside runnables posted to the main thread.
    public List<Map<String, CharSequence>> chatMessages = new ArrayList<>();
    public SimpleAdapter chatAdapter = null;
    // Returned from onBind, so bound clients reach this instance through LocalBinder.getService.
    public final IBinder binder = new LocalBinder();
    // Handed to ChatPollTask by startChat, so YouTube chat messages enter the same onChatMessage
    // path as IRC messages.
    public YoutubeLiveHelper.TimerCallback youtubeChatListener = new YoutubeLiveHelper.TimerCallback() {
        @Override
        public void onMessage(Date time, CharSequence message) {
            onChatMessage(time, message);
        }
    };

    static {
        // Loaded once per process when the class is first used. nativeClassInit runs only after
        // both libraries have loaded, and a load failure throws an error that stops the class from
        // initializing.
        System.loadLibrary("gstreamer_android");
        System.loadLibrary("ScreenStream");
        nativeClassInit();
    }

    // Static forwarders let other classes trigger instance work, including the private native stop
    // methods below, through a service reference.
    public static void invokeStartStream(ScreenStreamService service) {
        service.startStream();
    }

    public static void invokeStopNoRoot(ScreenStreamService service) {
        service.nativeStopNoRootService();
    }

    public static void invokeStopAudioRecord(ScreenStreamService service) {
        service.nativeStopAudioRecordService();
    }

    // If pushNativeData throws, its message goes through setMessage as a status string, and
    // nativeInit still runs afterwards.
    public static void invokeNativeInit(ScreenStreamService service) {
        try {
            service.pushNativeData();
        } catch (ConfigException ex) {
            service.setMessage(ex.getMessage());
        }
        service.nativeInit();
    }

    public static void invokePause(ScreenStreamService service) {
        service.nativePause();
    }

    public static void invokePlay(ScreenStreamService service) {
        service.nativePlay();
    }

    // Flips the stored facing between front (1) and back (0); any other stored value is left
    // unchanged. For example, the default "1" becomes "0". The restartCamera broadcast then
    // reaches ActionReceiver, which reopens the preview only if it is currently running.
    public static void switchCamera(ScreenStreamService service) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(service);
        int facing = Integer.parseInt(prefs.getString("camera_facing_value", "1"));

        if (facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            SharedPreferences.Editor editor = prefs.edit();

            editor.putString("camera_facing_value", String.valueOf(Camera.CameraInfo.CAMERA_FACING_BACK));
            editor.apply();
        } else if (facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
            SharedPreferences.Editor editor = prefs.edit();

            editor.putString("camera_facing_value", String.valueOf(Camera.CameraInfo.CAMERA_FACING_FRONT));
            editor.apply();
        }
        // Apply preview settings
        service.sendBroadcast(new Intent("com.cyledex.screenstream.free.restartCamera"));
    }

    // The native result selects the icon in the mute button handler: true shows the muted icon.
    public static boolean invokeMute(ScreenStreamService service) {
        return service.nativeMuteAudio();
    }

    // Marks the pipeline as streaming and tells the UI with the gstreamerInitialized extra, which
    // is always true here.
    private void onGStreamerInitialized() {
        streaming = true;
        Intent intent = new Intent(RECEIVER_ACTION);
        intent.putExtra("com.cyledex.screenstream.free.gstreamerInitialized", streaming);
        sendBroadcast(intent);
    }

    // Releases any previous recorder first, so at most one exists. mediaProjection must already be
    // set, because the new recorder captures through it.
    public void configureInternalAudioRecorder() {
        try {
            if (audioRecorder != null) {
                audioRecorder.release();
                audioRecorder = null;
            }

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            int audioSource = Integer.parseInt(prefs.getString("audio_source_value",
                    PreferenceActivity.defaultAudioSource));

            // Internal audio capture (sources 8 and 9) needs Android 10
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || audioSource != 8 && audioSource != 9) {
                return;
            }
            // Reached only on Android Q or later with audio source 8 or 9; for example, source 8
            // on an earlier version returns above and leaves audioRecorder null. The && in the
            // condition binds tighter than ||.
            audioRecorder = new AudioRecorder(mediaProjection, new AudioRecorder.Listener() {});
            audioRecorder.start();
        } catch (IOException ex) {
            Log.e("ScreenStreamService", "configureInternalAudioRecorder:", ex);
        }
    }

    // Rebuilds the Java encoder from fresh settings: pushNativeData runs first so width, height,
    // bitrate, framerate and backgroundMode are current before they are read below.
    public void configureMediaEncoder() {
        int dpi = getResources().getDisplayMetrics().densityDpi;

        pushNativeData();
        // Mode 6 passes 10 as the key-frame interval and every other mode passes 2; the codec
        // choice only switches MIME type for codec 9.
        int keyFrameInterval = networkMode == 6 ? 10 : 2;
        String videoFormat = videoCodec == 9 ? "video/mp4v-es" : "video/avc";
        boolean reverseColor = PreferenceManager.getDefaultSharedPreferences(this)
                .getBoolean("reverse_color_value", false);

        try {
            // The old encoder is released before the new one is built, so two encoders never hold
            // the capture at once.
            if (mediaEncoder != null) {
                mediaEncoder.release();
                mediaEncoder = null;
            }
            // Overlays are built for the same size and framerate as the encoder.
            Collection<Overlay> overlays = AppContext.createOverlays(videoWidth,
                    videoHeight, framerate, this);

            MediaEncoder encoder = new MediaEncoder(this, emptyCallback,
                    videoWidth, videoHeight, dpi,
                    videoBitrate, framerate,
                    videoFormat, reverseColor, keyFrameInterval,
                    backgroundMode, overlays);
            // The field is assigned before prepare and start, and stopped is cleared first, so the
            // encoder is already reachable through mediaEncoder when it begins.
            mediaEncoder = encoder;
            encoder.stopped = false;
            encoder.prepare();
            mediaEncoder.start();
        } catch (IOException ex) {
            Log.e("ScreenStreamService", "configureMediaEncoder:", ex);
        }
    }

    // Finds the address clients should connect to. The lookup runs on a new thread that the caller
    // joins, so the call blocks until it is done. Interfaces are tried in a fixed order: rndis0 or
    // usb0, then bt-pan, then any name containing p2p, then wlan0, then the connected Wi-Fi
    // address, then any non-loopback IPv4 address. In USB mode the address is always loopback.
    public String resolveIpAddress() {
        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {
                // isUsbMode needs both USB power and the use_usb preference; only then is the
                // interface search skipped.
                if (!isUsbMode()) {
                    // Check for USB Ethernet devices
                    try {
                        // Within a matching interface, the first non-loopback IPv4 address wins
                        // and IPv6 addresses are skipped. A SocketException only ends this pass,
                        // and the next interface kind is still tried.
                        for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                            NetworkInterface intf = en.nextElement();
                            if (intf.getName().equalsIgnoreCase("rndis0") ||
                                    intf.getName().equalsIgnoreCase("usb0")) {
                                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                                    InetAddress inetAddress = enumIpAddr.nextElement();
                                    if (!inetAddress.isLoopbackAddress() &&
                                            inetAddress instanceof Inet4Address) {
                                        fallbackAddress = false;
                                        ScreenStreamService.this.ipAddress = inetAddress.getHostAddress();
                                        return;
                                    }
                                }
                            }
                        }
                    } catch (SocketException ex) {
                        Log.e("ScreenStreamService", ex.toString());
                    }
                    // Check for Bluetooth PAN devices
                    try {
                        for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                            NetworkInterface intf = en.nextElement();
                            if (intf.getName().equalsIgnoreCase("bt-pan")) {
                                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                                    InetAddress inetAddress = enumIpAddr.nextElement();
                                    if (!inetAddress.isLoopbackAddress() &&
                                            inetAddress instanceof Inet4Address) {
                                        fallbackAddress = false;
                                        ScreenStreamService.this.ipAddress = inetAddress.getHostAddress();
                                        return;
                                    }
                                }
                            }
                        }
                    } catch (SocketException ex) {
                        Log.e("ScreenStreamService", ex.toString());
                    }
                    // Check for hotspot devices
                    try {
                        for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                            NetworkInterface intf = en.nextElement();
                            // Matched on the lower-cased name, so for example "p2p-wlan0-0"
                            // qualifies.
                            if (intf.getName().toLowerCase().contains("p2p")) {
                                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                                    InetAddress inetAddress = enumIpAddr.nextElement();
                                    if (!inetAddress.isLoopbackAddress() &&
                                            inetAddress instanceof Inet4Address) {
                                        fallbackAddress = false;
                                        ScreenStreamService.this.ipAddress = inetAddress.getHostAddress();
                                        return;
                                    }
                                }
                            }
                        }
                    } catch (SocketException ex) {
                        Log.e("ScreenStreamService", ex.toString());
                    }
                    // Check for Wi-Fi devices
                    try {
                        for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                            NetworkInterface intf = en.nextElement();
                            // wlan0 is tried after the tethering-style interfaces, so a device
                            // that is both a hotspot and on Wi-Fi reports the p2p address.
                            if (intf.getName().equalsIgnoreCase("wlan0")) {
                                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                                    InetAddress inetAddress = enumIpAddr.nextElement();
                                    if (!inetAddress.isLoopbackAddress() &&
                                            inetAddress instanceof Inet4Address) {
                                        fallbackAddress = false;
                                        ScreenStreamService.this.ipAddress = inetAddress.getHostAddress();
                                        return;
                                    }
                                }
                            }
                        }
                    } catch (SocketException ex) {
                        Log.e("ScreenStreamService", ex.toString());
                    }
                    // Reached only when no named interface had an IPv4 address.
                    ConnectivityManager connManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
                    NetworkInfo wifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

                    if (wifi != null && wifi.isConnected()) {
                        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
                        // The Wi-Fi manager reports the address as an int;
                        // Formatter.formatIpAddress turns it into dotted text.
                        int ip = wifiManager.getConnectionInfo().getIpAddress();
                        fallbackAddress = false;
                        ScreenStreamService.this.ipAddress = Formatter.formatIpAddress(ip);
                    } else {
                        // Check for other network devices
                        try {
                            // Catch-all pass over every interface. Success here sets
                            // fallbackAddress to true to mark an address from an unknown interface
                            // kind.
                            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                                NetworkInterface intf = en.nextElement();

                                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                                    InetAddress inetAddress = enumIpAddr.nextElement();
                                    if (!inetAddress.isLoopbackAddress() &&
                                            inetAddress instanceof Inet4Address) {
                                        fallbackAddress = true;
                                        ScreenStreamService.this.ipAddress = inetAddress.getHostAddress();
                                        return;
                                    }
                                }
                            }
                        } catch (SocketException ex) {
                            Log.e("ScreenStreamService", ex.toString());
                        }
                        // No IPv4 address anywhere leaves ipAddress null. stopStream then keeps
                        // the previous streamUrl and registerNsdService skips registration.
                        ScreenStreamService.this.ipAddress = null;
                    }
                } else {
                    // USB mode always reports loopback. stopStream turns it into localhost for
                    // the stream URL.
                    ScreenStreamService.this.ipAddress = "127.0.0.1";
                }
            }

        });

        // join makes the method synchronous. If the caller is interrupted, it returns whatever
        // ipAddress holds at that moment, which may be a value from an earlier call.
        t.start();
        try {
            t.join();
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }
        return ipAddress;
    }

    // Opens the camera and shows its preview as a draggable overlay window. Without the camera
    // permission on Marshmallow and later, it asks for it through the activity with request code 3
    // and returns; that check applies only while the activity exists.
    public void startCameraPreview() {
        if (ScreenStreamActivity.instance != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) !=
                PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(ScreenStreamActivity.instance, new String[]{Manifest.permission.CAMERA}, 3);
            return;
        }
        // The rest runs on the main thread, because the overlay window and the GL surface view are
        // created and added there.
        new Handler(getMainLooper()).post(new Runnable() {

            @Override
            public void run() {
                // The overlay permission is checked on the main thread. Without it, or when a
                // preview is already up, nothing changes.
                boolean permissionGranted = !(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                        !Settings.canDrawOverlays(ScreenStreamService.this));

                if (!cameraStarted && permissionGranted) {
                    cameraPreviewView = new MovableLinearLayout(ScreenStreamService.this);
                    cameraPreviewView.setViewName("camera_view");
                    MovableLinearLayout layout = cameraPreviewView;
                    Camera openedCamera = null;
                    // Cleanup any existing camera resources
                    if (camera != null) {
                        camera.stopPreview();
                        camera.setPreviewCallback(null);
                        camera.release();
                        camera = null;
                    }
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ScreenStreamService.this);
                    int cameraFacing = Integer.parseInt(prefs.getString("camera_facing_value", "1"));
                    // Try to get the requested camera
                    try {
                        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
                        int cameraCount = Camera.getNumberOfCameras();

                        // Picks the first camera whose facing matches the stored value. If no
                        // camera matches, camera 0 is opened instead. An exception from
                        // Camera.open is printed and leaves openedCamera null, which leads to the
                        // failure toast.
                        for (int i = 0; i < cameraCount; i++) {
                            Camera.getCameraInfo(i, cameraInfo);
                            if (cameraInfo.facing == cameraFacing) {
                                cameraId = i;
                                openedCamera = Camera.open(i);
                                break;
                            }
                        }
                        // Open the default camera if no matching camera was found
                        if (openedCamera == null) {
                            cameraId = 0;
                            openedCamera = Camera.open(0);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    camera = openedCamera;
                    boolean cameraOpened = openedCamera != null;
                    if (cameraOpened) {
                        Camera.Parameters cameraParameters = camera.getParameters();

                        cameraParameters.setAutoExposureLock(false);
                        cameraParameters.setAutoWhiteBalanceLock(false);
                        cameraParameters.setRecordingHint(true);

                        // Preview fps values are in thousandths of a frame per second, so 30000
                        // means 30 fps. A fixed 30000 range is preferred. Otherwise the current
                        // range is read: a fixed range keeps its value, and a variable one such as
                        // 15000 to 30000 gives half of its maximum, 15000.
                        int fpsRange[] = new int[2];
                        int fps;
                        boolean fpsConfigured = false;
                        List<int[]> fpsRanges = cameraParameters.getSupportedPreviewFpsRange();

                        for (int[] tmpFpsRange : fpsRanges) {
                            if (tmpFpsRange[0] == tmpFpsRange[1] && tmpFpsRange[0] == 30 * 1000) {
                                cameraParameters.setPreviewFpsRange(tmpFpsRange[0], tmpFpsRange[1]);
                                fps = tmpFpsRange[0];
                                fpsConfigured = true;
                                break;
                            }
                        }
                        if (!fpsConfigured) {
                            cameraParameters.getPreviewFpsRange(fpsRange);
                            if (fpsRange[0] == fpsRange[1]) {
                                fps = fpsRange[0];
                            } else {
                                fps = fpsRange[1] / 2;
                            }
                        }
                        // Continuous video focus is preferred, continuous picture focus is the
                        // second choice, and otherwise the camera's focus mode is left unchanged.
                        if (cameraParameters.getSupportedFocusModes().contains(
                                Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                            cameraParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                        } else if (cameraParameters.getSupportedFocusModes().contains(
                                Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                            cameraParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                        }
                        camera.setParameters(cameraParameters);
                        // Render the preview through OpenGL to support effects
                        glView = new GLSurfaceView(ScreenStreamService.this);
                        // The preview is drawn through OpenGL ES 2 with an RGBA8888 surface and a
                        // 16-bit depth buffer. The renderer owns the surface view from here on.
                        glView.setKeepScreenOn(true);
                        CameraRenderer renderer = new CameraRenderer(ScreenStreamService.this);
                        cameraRenderer = renderer;
                        renderer.surfaceView = glView;
                        renderer.surfaceView.setEGLContextClientVersion(2);
                        renderer.surfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
                        renderer.surfaceView.getHolder().setFormat(PixelFormat.RGBA_8888);
                        renderer.surfaceView.setRenderer(renderer.renderer);
                        renderer.surfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
                        renderer.surfaceView.requestRender();
                        // Must follow the assignment of cameraRenderer above, since
                        // updateCameraEffect does nothing while that field is null.
                        updateCameraEffect();
                        layout.addView(glView);
                        // Set frame orientation
                        int rotation = AppContext.getCameraRotation(ScreenStreamService.this, cameraId);
                        // Only frames from the front camera are mirrored.
                        boolean flipHorizontal = Integer.parseInt(PreferenceManager
                                .getDefaultSharedPreferences(ScreenStreamService.this)
                                .getString("camera_facing_value", "1")) == Camera.CameraInfo.CAMERA_FACING_FRONT;
                        // Rendering switches to continuous only after setup, and the camera is
                        // handed to the renderer through runOnDraw, so the GL thread attaches it
                        // on its next frame.
                        renderer.surfaceView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
                        CameraGlRenderer glRenderer = renderer.renderer;
                        glRenderer.runOnDraw(new SetCameraRunnable(glRenderer, camera));
                        // Rotations 90, 180 and 270 map to the matching Rotation value; 0 and any
                        // other value keep NORMAL.
                        Rotation frameRotation = Rotation.NORMAL;

                        if (rotation == 90) {
                            frameRotation = Rotation.ROTATION_90;
                        } else if (rotation == 180) {
                            frameRotation = Rotation.ROTATION_180;
                        } else if (rotation == 270) {
                            frameRotation = Rotation.ROTATION_270;
                        }
                        glRenderer.flipHorizontal = flipHorizontal;
                        glRenderer.flipVertical = false;
                        glRenderer.rotation = frameRotation;
                        glRenderer.adjustImageScaling();
                    }
                    if (!cameraOpened) {
                        Toast.makeText(getBaseContext(), "Failed to open camera",
                                Toast.LENGTH_LONG).show();
                    } else {
                        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
                        int previewWidth;
                        int previewHeight;
                        // camera_size_value is cycled through 1, 2 and 3 by cycleCameraSize, and
                        // selects an entry counted from the end of the sorted list below.
                        int previewSize = prefs.getInt("camera_size_value", 1);
                        // Keep only the 4:3 preview sizes and sort them
                        List<Camera.Size> previewSizes = camera.getParameters().getSupportedPreviewSizes();

                        // Only sizes whose short side divided by the long side is exactly 0.75 are
                        // kept. For example, 640x480 gives 0.75 and stays, while 1280x720 gives
                        // 0.5625 and is dropped.
                        for (Camera.Size size : camera.getParameters().getSupportedPreviewSizes()) {
                            double shortSide = Math.min(size.width, size.height);
                            double longSide = Math.max(size.width, size.height);

                            if ((shortSide / longSide) != 0.75) {
                                previewSizes.remove(size);
                            }
                        }
                        Collections.sort(previewSizes, new PreviewSizeComparator(ScreenStreamService.this));
                        Camera.Size cameraPreviewSize;

                        // With the list sorted by PreviewSizeComparator, value 1 takes the last
                        // entry and 2 the one before it. When the list has fewer entries than the
                        // value, the last entry is used.
                        if (previewSizes.size() >= previewSize) {
                            cameraPreviewSize = previewSizes.get(previewSizes.size() - previewSize);
                        } else {
                            cameraPreviewSize = previewSizes.get(previewSizes.size() - 1);
                        }
                        int rotation = AppContext.getCameraRotation(ScreenStreamService.this, cameraId);

                        // At 0 or 180 degrees the window is landscape, taking the long side as its
                        // width; at 90 or 270 the sides swap. For example, a 640x480 size at 90
                        // degrees gives a 480-wide, 640-high window.
                        if (rotation != 90 && rotation != 270) {
                            previewWidth = Math.max(cameraPreviewSize.width, cameraPreviewSize.height);
                            previewHeight = Math.min(cameraPreviewSize.width, cameraPreviewSize.height);
                        } else {
                            previewWidth = Math.min(cameraPreviewSize.width, cameraPreviewSize.height);
                            previewHeight = Math.max(cameraPreviewSize.width, cameraPreviewSize.height);
                        }
                        int windowType = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                                : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;

                        final WindowManager.LayoutParams p = new WindowManager.LayoutParams(
                                previewWidth,
                                previewHeight,
                                windowType,
                                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                                PixelFormat.TRANSLUCENT);
                        Rect frame = new Rect();

                        layout.getWindowVisibleDisplayFrame(frame);
                        int displayHeight = frame.bottom - frame.top;
                        int displayWidth = frame.right - frame.left;
                        // Set default drawing position
                        String cameraLocation = prefs.getString("camera_location_value", "bottom_right");
                        // With TOP|LEFT gravity, x and y are offsets from the top-left corner. For
                        // bottom_right, a 1080x2200 frame and a 480x640 window give x = 600 and y
                        // = 1560.
                        p.gravity = Gravity.TOP | Gravity.LEFT;

                        // A position remembered by the layout from an earlier drag wins over the
                        // preference. An unknown location string leaves the window at 0,0.
                        Point lastPosition = layout.getLastViewPosition();
                        if (lastPosition != null) {
                            p.x = lastPosition.x;
                            p.y = lastPosition.y;
                        } else if (cameraLocation.equals("bottom_right")) {
                            p.x = displayWidth - previewWidth;
                            p.y = displayHeight - previewHeight;
                        } else if (cameraLocation.equals("bottom_left")) {
                            p.x = 0;
                            p.y = displayHeight - previewHeight;
                        } else if (cameraLocation.equals("top_right")) {
                            p.x = displayWidth - previewWidth;
                            p.y = 0;
                        } else if (cameraLocation.equals("top_left")) {
                            p.x = 0;
                            p.y = 0;
                        }
                        // The window is added before the display orientation and touch handlers
                        // are set. Dragging is handled by DraggableCameraAction and a long press
                        // by CameraLongClickListener.
                        wm.addView(layout, p);
                        if (camera != null) {
                            camera.setDisplayOrientation(AppContext.getCameraRotation(ScreenStreamService.this, cameraId));
                        }
                        layout.setActionUpCallback(new DraggableCameraAction(ScreenStreamService.this));
                        layout.setOnLongClickListener(new CameraLongClickListener(ScreenStreamService.this, layout));
                    }
                    // Set even after the failure toast, so the next toggle treats the preview as
                    // running and goes through stopCameraPreview.
                    cameraStarted = true;
                    if (analytics != null) {
                        Bundle params = MessageBuilder.bundleOf("feature_name", "Start Camera Preview");
                        analytics.a("feature", params);
                    }
                }
            }

        });
    }

    // Releases the camera and removes the preview window on the main thread. Because the work is
    // posted, a start posted after this call runs after it.
    public final void stopCameraPreview() {
        new Handler(getMainLooper()).post(new Runnable() {

            @Override
            public void run() {
                if (cameraStarted) {
                    // Cleanup any existing camera resources
                    if (camera != null) {
                        camera.stopPreview();
                        camera.setPreviewCallback(null);
                        camera.release();
                        camera = null;
                    }
                    // removeView throws IllegalArgumentException when the view is not attached.
                    // Both paths drop the reference, so a later start always builds a new view.
                    if (cameraPreviewView != null) {
                        try {
                            WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);

                            wm.removeView(cameraPreviewView);
                        } catch (IllegalArgumentException ex) {
                            ex.printStackTrace();
                            cameraPreviewView = null;
                        }
                        cameraPreviewView = null;
                    }
                    cameraStarted = false;
                }
            }

        });
    }

    // Sends QUIT on a worker thread and blocks until it finishes, and cancels the YouTube poll
    // timer at once, so a chat started next keeps its own. It then removes the chat window and
    // empties the message list on the main thread. It is
    // synchronized with startChat and connectChatChannel, so their blocking network parts do not
    // interleave.
    public synchronized void stopChatClient() {
        Runnable stopRunnable = new Runnable() {

            @Override
            public void run() {
                IrcClient client = chatClient;
                if (client != null) {
                    Session session = client.session;
                    // QUIT is sent only when the session's connection state is at least 1;
                    // otherwise the client is left as it is.
                    if (session != null && session.connection.state >= 1) {
                        IrcConnection connection = session.connection;
                        connection.sendRaw("QUIT :null");
                        session.connection.close();
                    }
                }
            }

        };

        // The caller blocks until QUIT has been sent and the connection closed, which keeps the
        // next startChat from racing this shutdown.
        Thread t = new Thread(stopRunnable);
        t.start();
        try {
            t.join();
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }
        YoutubeLiveHelper.cancelChatTimer();

        new Handler(getMainLooper()).post(new Runnable() {

            @Override
            public void run() {
                if (chatLayout != null) {
                    try {
                        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);

                        wm.removeView(chatLayout);
                    } catch (IllegalArgumentException ex) {
                        ex.printStackTrace();
                        chatLayout = null;
                    }
                    chatLayout = null;
                }
                if (chatMessages != null) {
                    chatMessages.clear();
                }
                if (chatAdapter != null) {
                    chatAdapter.notifyDataSetChanged();
                }
            }

        });
    }

    // The Java encoder and audio recorder are released before the native pipeline is ended, and
    // streaming is cleared last. All modes except 2 and 6 finalize the pipeline.
    public void stopEncoding() {
        if (mediaEncoder != null) {
            mediaEncoder.release();
            mediaEncoder = null;
        }
        if (audioRecorder != null) {
            audioRecorder.release();
            audioRecorder = null;
        }
        // RTSP and file recording end with an end-of-stream event
        if (networkMode != 2 && networkMode != 6) {
            nativeFinalize();
        } else {
            nativeSendEos();
        }
        streaming = false;
    }

    // Posted to the main thread. showStreamControls calls this first and then posts its own add,
    // so on the shared queue the old window is removed before the new one appears.
    public void removeStreamControls() {
        new Handler(getMainLooper()).post(new Runnable() {

            @Override
            public void run() {
                if (controlsView != null) {
                    try {
                        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);

                        wm.removeView(controlsView);
                    } catch (IllegalArgumentException ex) {
                        ex.printStackTrace();
                        controlsView = null;
                    }
                    controlsView = null;
                }
            }

        });
    }

    // Stops the HTTP server used by mode 4: it shuts down the default EventLoop instance, stops
    // each client socket, and drops the server so the next reset builds a new one.
    public final void stopHttpServer() {
        StreamServer server = httpServer;
        if (server != null) {
            // EventLoop.defaultInstance is a static instance, so anything else running on it is
            // shut down too.
            EventLoop.defaultInstance.shutdown();
            ArrayList<ClientSocket> workers = server.server.sockets;
            if (workers != null) {
                for (ClientSocket worker : workers) {
                    worker.stop();
                }
            }
            httpServer = null;
        }
    }

    // Every binding gets the same LocalBinder.
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    // Ignores changes while the activity is finishing. Without an active pipeline it runs a full
    // reset through stopStream, which reads the new screen size. With a pipeline, an existing
    // encoder is rebuilt only when autoRotate is set.
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Activity activity = ScreenStreamActivity.instance;
        // The final pushNativeData runs in both branches so the native side learns the new
        // rotation. In the encoder branch it runs twice, because configureMediaEncoder already
        // calls it.
        if (activity == null || !activity.isFinishing()) {
            if (!nativeIsPipelineUsed()) {
                stopStream();
            } else if (mediaEncoder != null && autoRotate) {
                // Recreate the encoder surface after rotation
                configureMediaEncoder();
            }
            // Update rotation data
            pushNativeData();
        }
    }

    // Setup order matters: the leftover foreground notification is cleared, the channel is
    // created, and GStreamer is initialized. If GStreamer fails, the method returns early, leaving
    // nsdManager, wakeLock and actionReceiver null, which onDestroy checks for.
    @Override
    public void onCreate() {
        super.onCreate();
        setTheme(R.style.AppTheme);
        remainingMillis = StreamLimits.freeStreamDuration;

        analytics = FirebaseAnalytics.getInstance(this);
        isLollipop = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        isQOrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
        notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // 1234 is the id used by every startForeground call here, so this clears a notification
        // left by an earlier instance.
        notificationManager.cancel(1234);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create the NotificationChannel
            channelId =
                    "default_" + getPackageName() + "_channel_id";
            channelName =
                    "Default " + getString(io.vallelin.locs.R.string.app_name) + " Channel";

            // The channel is created only when it does not exist yet, with low importance.
            if (notificationManager.getNotificationChannel(channelId) == null) {
                NotificationChannel defaultPushChannel = new NotificationChannel(channelId,
                        channelName, NotificationManager.IMPORTANCE_LOW);

                notificationManager.createNotificationChannel(defaultPushChannel);
            }
        }

        // Initialize GStreamer and warn if it fails
        try {
            GStreamer.a(this);
        } catch (Exception ex) {
            Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
            return;
        }

        // Fills the PreferenceActivity defaults before any code reads them as fallbacks.
        initPreferenceDefaults();

        nsdManager = (NsdManager) getSystemService(Context.NSD_SERVICE);

        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);

        if (powerManager != null) {
            // Tagged with the package name.
            wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK,
                    getPackageName() + ":wakelocktag");
            wakeLock.setReferenceCounted(false);
        }
        // Register local action and power state change message receivers
        actionReceiver = new ActionReceiver();

        // The custom actions come from the notification's PendingIntents and from this app's own
        // sendBroadcast calls; the system actions keep powerConnected, headsetPlugged and the
        // screen-lock stop up to date.
        IntentFilter actionFilter = new IntentFilter();
        actionFilter.addAction("com.cyledex.screenstream.free.playStream");
        actionFilter.addAction("com.cyledex.screenstream.free.pauseStream");
        actionFilter.addAction("com.cyledex.screenstream.free.stopStream");
        actionFilter.addAction("com.cyledex.screenstream.free.switchCamera");
        actionFilter.addAction("com.cyledex.screenstream.free.restartCamera");
        actionFilter.addAction("com.cyledex.screenstream.free.switchControls");
        actionFilter.addAction("com.cyledex.screenstream.free.stopService");
        actionFilter.addAction(Intent.ACTION_POWER_CONNECTED);
        actionFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        actionFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        actionFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        actionFilter.addAction(Intent.ACTION_SCREEN_OFF);
        ContextCompat.registerReceiver(this, actionReceiver, actionFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        // Start internal audio plugin
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            // From Marshmallow up to but not including Android Q, a separately installed plugin
            // service is started. Any failure, including a missing package, is ignored.
            Intent intent = new Intent();
            intent.setClassName("com.cyledex.internalaudioplugin",
                    "com.cyledex.internalaudioplugin.InternalAudioService");
            try {
                startService(intent);
            } catch (Exception ex) {
            }
        }
    }

    // Teardown runs in this order: encoding first, then NSD, wake lock, the show_touches setting
    // below Marshmallow, the auto-stop timer, the servers and the projection. Overlays are removed
    // last, and stopChatClient blocks until QUIT is sent before the receiver is unregistered and
    // the notification cleared.
    @Override
    public void onDestroy() {
        stopEncoding();
        unregisterNsdService();
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Settings.System.putInt(getContentResolver(), "show_touches", 0);
        }
        if (!ScreenStreamActivity.IS_SUBSCRIBED) {
            cancelAutoStop();
        }
        stopConnections();
        stopHttpServer();
        if (mediaProjection != null) {
            mediaProjection.stop();
            mediaProjection = null;
        }
        // These removals are posted, so they run on the main thread after onDestroy returns.
        stopCameraPreview();
        removeStreamControls();
        // Disconnect chat connection and close window
        stopChatClient();
        if (actionReceiver != null) {
            unregisterReceiver(actionReceiver);
        }
        notificationManager.cancel(1234);

        super.onDestroy();
    }

    // Uses the default unbind result, so later binds call onBind again rather than onRebind.
    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    // Stop the playlist server and all its connections
    public final void stopConnections() {
        // Only a server that has both a listening socket and a thread is stopped. The listening
        // socket is closed first so no new client arrives, then each client's stream and socket.
        BaseHttpServer server = playlistServer;
        if (server != null && server.serverSocket != null && server.thread != null) {
            try {
                BaseHttpServer.safeClose(server.serverSocket);
                ConnectionRegistry registry = server.registry;
                // The loop walks a copy of the client list, so the registry can change while
                // connections close.
                for (ConnectionEntry entry : new ArrayList<>(registry.clients)) {
                    BaseHttpServer.safeClose(entry.inputStream);
                    BaseHttpServer.safeClose(entry.socket);
                }
                // join blocks until the server thread ends. Any exception is logged and ends the
                // shutdown early.
                if (server.thread != null) {
                    server.thread.join();
                }
            } catch (Exception ex) {
                BaseHttpServer.logger.log(Level.SEVERE, "Could not stop all connections", ex);
            }
        }
    }

    // Java-side sources are always paused; the native pipeline only while streaming.
    public void pauseStream() {
        BaseEncoder encoder = mediaEncoder;
        if (encoder != null) {
            encoder.pause();
        }
        if (audioRecorder != null) {
            audioRecorder.pause();
        }
        // A pause before the pipeline is initialized only affects the Java encoder and recorder.
        if (streaming) {
            nativePause();
        }
    }

    // Two cases. Before streaming, a ready mode 3 or 6 session starts, with a countdown when one
    // is configured. While streaming, modes 3 and 6, or any mode with an active pipeline, resume
    // the encoder, recorder and pipeline. Every other combination does nothing.
    public void playStream() {
        if (!streaming && ready && (networkMode == 3 || networkMode == 6)) {
            int startCountdownValue = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this)
                    .getString("start_countdown_value", "0"));

            if (startCountdownValue > 0) {
                if (startCountdownTimer != null) {
                    startCountdownTimer.cancel();
                }
                // The countdown is start_countdown_value seconds and ticks every 200 ms. Any
                // earlier countdown is cancelled first, so only one can reach startStream.
                startCountdownTimer = new CountDownTimer(startCountdownValue * 1000, 200L) {

                    @Override
                    public void onFinish() {
                        invokeStartStream(ScreenStreamService.this);
                    }

                    // The shown number is whole seconds left plus one. For a 3-second countdown,
                    // 2999 ms shows 3, 1999 shows 2, and 999 shows 1.
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Update countdown
                        ScreenStreamService.this.setMessage(getString(R.string.stream_countdown_message,
                                String.valueOf((int) Math.floor(millisUntilFinished / 1000L + 1L))));
                    }

                }.start();
                return;
            }
            startStream();
            return;
        }
        if (streaming) {
            if (networkMode == 3 || networkMode == 6 || nativeIsPipelineUsed()) {
                BaseEncoder encoder = mediaEncoder;
                if (encoder != null) {
                    encoder.start();
                }
                if (audioRecorder != null) {
                    audioRecorder.start();
                }
                nativePlay();
            }
        }
    }

    // USB mode needs USB power and the use_usb preference together; either one alone is not
    // enough.
    public boolean isUsbMode() {
        boolean useUsb = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("use_usb_value", false);
        return powerConnected && useUsb;
    }

    // Handles status messages of the form KIND//value[//value], for example STATE//PLAYING or
    // RECORD_STATE//NOTIFY//<path>. Each kind updates the service state, then the raw message is
    // broadcast to the UI. A localized text, if there is one, also updates the notification and
    // the last-message fields. A STREAMING_REQUEST_INIT progress text leaves state unchanged.
    public void setMessage(final String message) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // A message without "//" yields a single part. The STATE, RECORD_STATE and ERROR branches
        // read parts[1], so those kinds need at least one separator.
        final String[] parts = message.split("//");
        int newVideoCodec = 0;
        String streamingMessage;

        if (parts[0].equals("STATE")) {
            if (parts[1] != null) {
                state = parts[1];
                // The title is a string resource named after the lower-cased state; for example
                // "STATE//PLAYING" looks up streaming_state_playing. A missing resource gives no
                // text, so no notification update follows.
                String stateTitle = AppContext.getStringByName(this, "streaming_state_" + parts[1].toLowerCase());

                if (stateTitle != null) {
                    if (networkMode == 6) {
                        streamingMessage = getString(R.string.recording_state_message, stateTitle);
                    } else {
                        streamingMessage = getString(R.string.streaming_state_message, stateTitle);
                    }
                } else {
                    streamingMessage = null;
                }

                // READY re-registers the NSD service (unregister, then register) only outside USB
                // mode, once ready, and with capture consent on Lollipop and later. Modes 3 and 6
                // then auto-play, controls are shown for other modes or removed for 3 and 6 when
                // hide_controls_with_recording is set, and chat stops for every mode except 3.
                if (parts[1].equals("READY")) {
                    errorMessage = null;
                    if (!isUsbMode() && ready && (!isLollipop || projectionIntent != null)) {
                        unregisterNsdService();
                        registerNsdService();
                    }
                    // Auto start for RTMP streams and file recordings
                    if (networkMode == 3 || networkMode == 6) {
                        playStream();
                    }
                    boolean hideControls = prefs.getBoolean("hide_controls_with_recording_value", false);

                    if (networkMode != 3 && networkMode != 6) {
                        showStreamControls();
                    } else if (hideControls && (networkMode == 3 || networkMode == 6)) {
                        removeStreamControls();
                    }

                    if (networkMode != 3) {
                        stopChatClient();
                    }
                } else if (parts[1].equals("PLAYING")) {
                    // PLAYING keeps the screen awake and, for users who are not subscribed, posts
                    // MainRunnable. Below Marshmallow it may turn on show_touches, and it starts
                    // the camera preview when both camera preferences allow it.
                    wakeLock.acquire();
                    if (!ScreenStreamActivity.IS_SUBSCRIBED) {
                        new Handler(getMainLooper()).post(new MainRunnable(this));
                    }

                    if (prefs.getBoolean("show_touches_value", PreferenceActivity.defaultShowTouches)
                            && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        Settings.System.putInt(getContentResolver(), "show_touches", 1);
                    }

                    if (prefs.getBoolean("allow_camera_value", PreferenceActivity.defaultAllowCamera)
                            && prefs.getBoolean("start_camera_with_stream_value", false)) {
                        startCameraPreview();
                    }

                    // The YouTube stream check is scheduled only for mode 3 with YouTube sign-in
                    // enabled and an active pipeline.
                    if (networkMode == 3 && rtmpService.equals("youtube") && AppLinkHelper.isYouTubeSignInEnabled(this)
                            && nativeIsPipelineUsed()) {
                        YoutubeLiveHelper.scheduleStreamCheck(this, null, 1000);
                    }
                } else if (parts[1].equals("PAUSED")) {
                    if (wakeLock.isHeld()) {
                        wakeLock.release();
                    }
                    if (!ScreenStreamActivity.IS_SUBSCRIBED) {
                        cancelAutoStop();
                    }
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        Settings.System.putInt(getContentResolver(), "show_touches", 0);
                    }
                    stopCameraPreview();
                } else if (parts[1].equals("RESET")) {
                    stopStream();
                } else if (parts[1].equals("STOPPED")) {
                    // STOPPED drops the cast device and NSD registration and undoes the PLAYING
                    // side effects. For modes 3 and 6 the controls come back so the user can press
                    // play. In mode 3, chat starts directly for "twitch"; for "youtube" it first
                    // needs fresh tokens, and nothing happens without an auth state.
                    errorMessage = null;
                    if (castDevice != null && castDevice.isConnected()) {
                        castDevice.disconnect();
                    }
                    castDevice = null;
                    unregisterNsdService();

                    if (wakeLock.isHeld()) {
                        wakeLock.release();
                    }

                    if (!ScreenStreamActivity.IS_SUBSCRIBED) {
                        cancelAutoStop();
                    }
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        Settings.System.putInt(getContentResolver(), "show_touches", 0);
                    }
                    stopCameraPreview();
                    removeStreamControls();

                    if (networkMode == 3 || networkMode == 6) {
                        showStreamControls();
                    }
                    if (networkMode == 3) {
                        if (rtmpService.equals("youtube")) {
                            YoutubeLiveHelper.StatusCallback callback = new YoutubeLiveHelper.StatusCallback() {

                                @Override
                                public void onSuccess() {
                                    ScreenStreamService.this.startChat();
                                }

                            };
                            if (YoutubeLiveHelper.authState != null) {
                                AuthorizationService authService = new AuthorizationService(this);
                                YoutubeLiveHelper.authState.performActionWithFreshTokens(authService, new YoutubeStatusCallback(this, callback));
                                authService.dispose();
                            }
                        } else if (rtmpService.equals("twitch")) {
                            startChat();
                        }
                    }
                }
                // Posted for every STATE message, including kinds not handled above.
                new Handler(getMainLooper()).post(new ServiceRunnable(this));
            } else {
                streamingMessage = null;
            }
        } else if (parts[0].equals("RECORD_STATE")) {
            // The condition comes down to parts[1] being NOTIFY with at least three parts, as in
            // RECORD_STATE//NOTIFY//<path>. The file is scanned into the media store first, and
            // the notification is built from the path and URI the scan reports.
            if (!parts[1].equals("PLAYING") && !parts[1].equals("PAUSED") && parts[1].equals("NOTIFY")
                    && parts.length > 2) {
                new Handler(getMainLooper()).post(new Runnable() {

                    @Override
                    public void run() {
                        Toast.makeText(ScreenStreamService.this,
                                R.string.recording_saved_notification_title, Toast.LENGTH_LONG).show();
                        // Trigger media database scanner
                        MediaScannerConnection.scanFile(ScreenStreamService.this,
                                new String[]{parts[2]}, null,
                                new MediaScannerConnection.OnScanCompletedListener() {
                                    @Override
                                    public void onScanCompleted(String path, Uri uri) {
                                        showRecordingNotification(ScreenStreamService.this,
                                                getString(R.string.recording_saved_notification_title), path, uri);
                                    }
                                });
                    }
                });
            }
            streamingMessage = null;
        } else if (parts[0].equals("ERROR")) {
            // For error_hardware_enc below Lollipop, another codec id is stored in
            // hard_video_format_value instead of showing the error: 11 becomes 10 and 9 becomes 8,
            // based on the current codec or else the preference. From Lollipop on, or for other
            // ids, newVideoCodec stays 0 and the error text is shown.
            state = parts[0];
            if (!parts[1].equals("error_hardware_enc")) {
                streamingMessage = AppContext.getStringByName(this, parts[1]);
            } else if (prefs != null) {
                // Fall back to another hardware encoder before Lollipop
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    if (videoCodec == 11) {
                        newVideoCodec = 10;
                    } else if (videoCodec == 9) {
                        newVideoCodec = 8;
                    } else {
                        int preferredCodec = AppContext.getVideoFormat(prefs);
                        if (preferredCodec == 11) {
                            newVideoCodec = 10;
                        } else if (preferredCodec == 9) {
                            newVideoCodec = 8;
                        }
                    }
                }
                if (newVideoCodec == 0) {
                    streamingMessage = AppContext.getStringByName(this, parts[1]);
                } else {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("hard_video_format_value", String.valueOf(newVideoCodec));
                    editor.apply();
                    streamingMessage = null;
                }
            } else {
                streamingMessage = null;
            }
        } else if (parts[0].equals("CLIENT_ADDED")) {
            // For mode 5, playStream can only take its resume branch, so a new client resumes the
            // pipeline only when already streaming with an active pipeline.
            if (networkMode == 5) {
                playStream();
            }
            // Pause and resume Roku playback shortly after it starts
            if ("Roku".equals(deviceName) && nativeIsPipelineUsed()) {
                // For the device name checked here, the pipeline is paused 14000 ms after the
                // client joins and resumed 6000 ms later, 20 seconds after the join in all.
                final Handler handler = new Handler(getMainLooper());

                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        invokePause(ScreenStreamService.this);

                        handler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                invokePlay(ScreenStreamService.this);
                            }

                        }, 6000L);
                    }

                }, 14000L);
            }
            streamingMessage = null;
        } else if (parts[0].equals("STREAMING_REQUEST_INIT")) {
            // A progress text such as "Waiting for Twitch live stream..." is shown as it is.
            streamingMessage = parts.length > 1 ? parts[1] : null;
        } else if (!parts[0].equals("CLIENT_REMOVED")) {
            // Any other kind except CLIENT_REMOVED counts as an error. With a second part, that
            // part is a resource name for the text; a bare message such as "Unknown failure" is
            // shown as it stands.
            state = "ERROR";
            if (parts.length > 1) {
                streamingMessage = AppContext.getStringByName(this, parts[1]);
            } else {
                streamingMessage = message;
            }
        } else {
            streamingMessage = null;
        }
        // The raw message is always broadcast; the localized text is added only when there is one.
        Intent intent = new Intent(RECEIVER_ACTION);
        intent.putExtra("com.cyledex.screenstream.free.gstreamerMessage", message);
        if (streamingMessage != null) {
            intent.putExtra("com.cyledex.screenstream.free.streamingMessage", streamingMessage);
        }

        sendBroadcast(intent);

        // With a device name set, the second line shows the cast device's friendly name, which is
        // null when no cast device is attached; otherwise it shows streamUrl.
        if (streamingMessage != null) {
            if (deviceName != null) {
                showNotification(streamingMessage, castDevice != null ? castDevice.getFriendlyName() : null);
            } else {
                showNotification(streamingMessage, streamUrl);
            }
        }
        // errorMessage is updated while state is "ERROR", which stays in place until the next
        // STATE message, so later texts in that window also become the error message.
        if (streamingMessage != null) {
            lastStreamingMessage = streamingMessage;
            lastMessage = message;
            if ("ERROR".equals(state)) {
                errorMessage = streamingMessage;
            }
        }
    }

    // Unregisters only a confirmed registration: a registration still waiting for its callback is
    // left alone, because serviceRegistered is still false. Exceptions are printed and keep the
    // listener.
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void unregisterNsdService() {
        if (registrationListener != null && serviceRegistered) {
            try {
                if (nsdManager != null) {
                    nsdManager.unregisterService(registrationListener);
                    // The listener stays in use until its unregistration is reported, so the next
                    // registration takes a new one.
                    registrationListener = null;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    // Builds the GPUImage filter named by camera_effect_value, which defaults to "vignette", and
    // hands it to the GL thread. An unknown value keeps the previous cameraEffect. Without a
    // renderer, nothing happens.
    public void updateCameraEffect() {
        if (cameraRenderer != null) {
            String cameraEffectValue = PreferenceManager.getDefaultSharedPreferences(this)
                    .getString("camera_effect_value", "vignette");

            if (cameraEffectValue.equals("none")) {
                cameraEffect = new GPUImageFilter();
            } else if (cameraEffectValue.equals("vignette")) {
                // Vignette centred in the frame with a black colour, starting at 0.45 and ending
                // at 0.5 of the distance from the centre.
                PointF centerPoint = new PointF();

                centerPoint.x = 0.5f;
                centerPoint.y = 0.5f;
                cameraEffect = new GPUImageVignetteFilter(centerPoint, new float[]{0.0f, 0.0f, 0.0f,
                        0.0f}, 0.45f, 0.5f);
            } else if (cameraEffectValue.equals("chroma_key_green")) {
                new GPUImageChromaKeyBlendFilter();
                // The chroma key variants differ only in the RGB colour replaced: (0,1,0) for
                // green, (0,0,1) for blue, (1,0,0) for red. All use sensitivity 0.4 and smoothing
                // 0.1.
                GPUImageChromaKeyBlendFilter keyFilter = new GPUImageChromaKeyBlendFilter();
                keyFilter.setThresholdSensitivity(0.4f);
                keyFilter.setSmoothing(0.1f);
                keyFilter.setColorToReplace(0f, 1f, 0f);
                cameraEffect = keyFilter;
            } else if (cameraEffectValue.equals("chroma_key_blue")) {
                GPUImageChromaKeyBlendFilter keyFilter = new GPUImageChromaKeyBlendFilter();
                keyFilter.setThresholdSensitivity(0.4f);
                keyFilter.setSmoothing(0.1f);
                keyFilter.setColorToReplace(0f, 0f, 1f);
                cameraEffect = keyFilter;
            } else if (cameraEffectValue.equals("chroma_key_red")) {
                GPUImageChromaKeyBlendFilter keyFilter = new GPUImageChromaKeyBlendFilter();
                keyFilter.setThresholdSensitivity(0.4f);
                keyFilter.setSmoothing(0.1f);
                keyFilter.setColorToReplace(1f, 0f, 0f);
                cameraEffect = keyFilter;
            } else if (cameraEffectValue.equals("sketch")) {
                cameraEffect = new GPUImageSketchFilter();
            } else if (cameraEffectValue.equals("toon")) {
                cameraEffect = new GPUImageToonFilter();
            }
            // The filter is stored on the renderer and applied on the GL thread through runOnDraw,
            // and requestRender draws a new frame even in when-dirty mode.
            CameraRenderer renderer = cameraRenderer;
            GPUImageFilter filter = cameraEffect;
            renderer.filter = filter;
            CameraGlRenderer glRenderer = renderer.renderer;
            glRenderer.runOnDraw(new SetFilterRunnable(glRenderer, filter));
            GLSurfaceView surfaceView = renderer.surfaceView;
            if (surfaceView != null) {
                surfaceView.requestRender();
            }
        }
    }

    // Changes the bitrate live. The stored value is non-zero, so pushNativeData keeps it instead
    // of deriving a new one, and a running encoder gets it through its codec's video-bitrate
    // parameter without a restart.
    public void updateJavaEncoderBitrate(int bitrate) {
        videoBitrate = bitrate;
        MediaEncoder encoder = mediaEncoder;
        if (encoder != null) {
            encoder.bitrate = bitrate;
            Bundle params = new Bundle();
            params.putInt("video-bitrate", encoder.bitrate);
            encoder.codec.setParameters(params);
        }
    }

    // Fills the static PreferenceActivity defaults from the device: landscape per network mode,
    // feature limits, codec ids by API level, the default resolution and audio source. stopStream
    // calls it again on each reset, so the values follow the current screen.
    public void initPreferenceDefaults() {
        PreferenceActivity.defaultForceLandscape.put(1, false);
        PreferenceActivity.defaultForceLandscape.put(2, false);
        PreferenceActivity.defaultForceLandscape.put(3, true);
        PreferenceActivity.defaultForceLandscape.put(4, true);
        PreferenceActivity.defaultForceLandscape.put(5, true);
        PreferenceActivity.defaultForceLandscape.put(6, false);

        // Feature-limited installs default to camera and stream controls off; otherwise the
        // existing defaults are kept.
        if (DialogHelper.isFeatureLimited(this)) {
            PreferenceActivity.defaultAllowCamera = false;
            PreferenceActivity.defaultAllowStreamControl = false;
        }

        // The codec defaults are ids that the rest of the code compares; each API band sets the
        // hardware ids to the same value for every mode.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            PreferenceActivity.defaultHardVideoFormat = "5";
            PreferenceActivity.defaultHardVideoFormatFile = "5";
            PreferenceActivity.defaultHardVideoFormatRtmp = "5";
            PreferenceActivity.defaultHardVideoFormatHttp = "5";
            PreferenceActivity.defaultSoftVideoFormat = "1";
            PreferenceActivity.defaultSoftVideoFormatFile = "4";
            PreferenceActivity.defaultSoftVideoFormatHttp = "6";
            PreferenceActivity.defaultSoftVideoFormatRtmp = "4";
            PreferenceActivity.defaultUseHardwareEncoding = false;
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            PreferenceActivity.defaultHardVideoFormat = "10";
            PreferenceActivity.defaultHardVideoFormatFile = "10";
            PreferenceActivity.defaultHardVideoFormatRtmp = "10";
            PreferenceActivity.defaultHardVideoFormatHttp = "10";
            PreferenceActivity.defaultSoftVideoFormat = "1";
            PreferenceActivity.defaultSoftVideoFormatFile = "4";
            PreferenceActivity.defaultSoftVideoFormatHttp = "6";
            PreferenceActivity.defaultSoftVideoFormatRtmp = "4";
            PreferenceActivity.defaultUseHardwareEncoding = true;
        } else {
            PreferenceActivity.defaultHardVideoFormat = "11";
            PreferenceActivity.defaultHardVideoFormatFile = "11";
            PreferenceActivity.defaultHardVideoFormatRtmp = "11";
            PreferenceActivity.defaultHardVideoFormatHttp = "11";
            PreferenceActivity.defaultSoftVideoFormat = "1";
            PreferenceActivity.defaultSoftVideoFormatFile = "4";
            PreferenceActivity.defaultSoftVideoFormatHttp = "6";
            PreferenceActivity.defaultSoftVideoFormatRtmp = "4";
            PreferenceActivity.defaultUseHardwareEncoding = true;
        }
        // Set default video height from screen size
        Point size;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            size = AppContext.getDisplaySizeLegacy(this);
        } else {
            size = AppContext.getRealDisplaySize(this);
        }

        // The short screen side is the base. For example, a 1080x2280 screen gives 1080.
        int defaultVideoHeight = Math.min(size.x, size.y);

        // For the one manufacturer name matched here, the default is the full short side as text,
        // with no snapping.
        if (Build.MANUFACTURER.equalsIgnoreCase("amazon")) {
            PreferenceActivity.defaultResolutionScale = "" + defaultVideoHeight;
        } else {
            // Otherwise the default is 60% of the short side, rounded, then snapped to the closest
            // option. A tie keeps the earlier option because the test is strict. For example, 1080
            // gives 648, and with options 480, 720 and 1080 that picks 720.
            int defaultVideoHeightInteger = Math.round(defaultVideoHeight * 60.0f / 100.0f);
            String[] items = getResources().getStringArray(R.array.resolution_scale_opts_values);
            String defaultVideoHeightString = Integer.toString(defaultVideoHeightInteger);
            String bestItem = defaultVideoHeightString;
            int bestDiff = Integer.MAX_VALUE;

            // Pick the closest available resolution scale
            for (String item : items) {
                int iDiff = Math.abs(Integer.parseInt(item) - Integer.parseInt(defaultVideoHeightString));

                if (iDiff < bestDiff) {
                    bestItem = item;
                    bestDiff = iDiff;
                }
            }
            // Minimums then apply: a short side of 480 or more never gets an option below 480.
            // Only when that rule does not apply can a short side of 720 or more be lifted to 720.
            PreferenceActivity.defaultResolutionScale = bestItem;
            // Minimum defaults for larger screen sizes
            if (defaultVideoHeight >= 480 && Integer.parseInt(bestItem) < 480) {
                PreferenceActivity.defaultResolutionScale = "480";
            } else if (defaultVideoHeight >= 720 && Integer.parseInt(PreferenceActivity.defaultResolutionScale) < 720) {
                PreferenceActivity.defaultResolutionScale = "720";
            }
        }
        // Default mode "4" is the HTTP server mode that stopStream turns into a /screen URL.
        PreferenceActivity.defaultAudioSource = AppContext.getDefaultAudioSource(this);
        PreferenceActivity.defaultMode = "4";
    }

    // Reads all stream settings, derives video size, port, URL and bitrate, and sends everything
    // in one nativeUpdateData call. It also sets the fields autoRotate, framerate, videoWidth,
    // videoHeight, videoBitrate, forceLandscape and backgroundMode, which configureMediaEncoder
    // reads. networkMode, rtmpService, videoCodec and audioSource are expected to be set by
    // stopStream, and rtmpService must not be null.
    public void pushNativeData() throws ConfigException {
        // Reads preferences only; the one side effect outside the fields is creating the recording
        // directory.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        if (prefs != null) {
            boolean keepInternalAudio = prefs.getBoolean("keep_internal_audio_value", false);
            // Get network values
            int serverPort = Integer.parseInt(prefs.getString("server_port_value",
                    PreferenceActivity.defaultServerPort));
            // The native side gets the configured port plus one in mode 4, while StreamStartTask's
            // HTTP server and stopStream's URL use the port as configured. For example, 8080 gives
            // the pipeline 8081.
            int port = networkMode == 4 ? serverPort + 1 : serverPort;
            boolean authenticate;
            String authUser;
            String authPass;
            // Credentials are read only for mode 2, or mode 3 with the "custom" service; every
            // other case sends none.
            if (networkMode != 2 && (networkMode != 3 || !rtmpService.equals("custom"))) {
                authUser = null;
                authPass = null;
                authenticate = false;
            } else {
                authenticate = prefs.getBoolean("authenticate_value", false);
                authUser = prefs.getString("auth_user_value", "");
                authPass = prefs.getString("auth_pass_value", "");
            }
            String rtmpUrl;

            // The base URL is stored per service under "<service>_rtmp_stream_url_value", with a
            // built-in default for "youtube", PreferenceActivity.defaultRtmpUrl for "twitch", and
            // the bare scheme for others.
            if (rtmpService.equals("youtube")) {
                rtmpUrl = prefs.getString(rtmpService + "_rtmp_stream_url_value",
                        "rtmp://a.rtmp.youtube.com/live2");
            } else if (rtmpService.equals("twitch")) {
                rtmpUrl = prefs.getString(rtmpService + "_rtmp_stream_url_value",
                        PreferenceActivity.defaultRtmpUrl);
            } else {
                rtmpUrl = prefs.getString(rtmpService + "_rtmp_stream_url_value", "rtmp://");
            }
            // Append stream key
            String rtmpStreamKey = prefs.getString(rtmpService + "_rtmp_stream_key_value", "");

            // Twitch always uses the key obtained from its API and ignores the stored one, as
            // YouTube does the ingestion address and stream name of the broadcast it created.
            if (rtmpService.equals("twitch")) {
                rtmpStreamKey = TwitchApiHelper.streamKey;
            } else if (rtmpService.equals("youtube") && YoutubeLiveHelper.ingestionAddress != null) {
                rtmpUrl = YoutubeLiveHelper.ingestionAddress;
                rtmpStreamKey = YoutubeLiveHelper.streamName;
            }
            if (!TextUtils.isEmpty(rtmpStreamKey)) {
                rtmpUrl = rtmpUrl + "/" + rtmpStreamKey;
            }
            // Append user and password values to the stream url
            if (authenticate && (!TextUtils.isEmpty(authUser) || !TextUtils.isEmpty(authPass))) {
                // Credentials become a query. User u and password p give "?u&p", a password alone
                // gives "?p", and a user alone gives "?u&".
                rtmpUrl += "?";

                if (!TextUtils.isEmpty(authUser)) {
                    rtmpUrl += authUser;
                }
                if (!rtmpUrl.endsWith("?")) {
                    rtmpUrl += "&";
                }
                if (!TextUtils.isEmpty(authPass)) {
                    rtmpUrl += authPass;
                }
            }
            // Get file recording settings
            String recordingPath = prefs.getString("file_recording_path_value", PreferenceActivity.recordingsDirectory);

            // The result of mkdirs is not checked, so an existing directory and a failed creation
            // both continue.
            new File(recordingPath).mkdirs();
            // Get video settings
            prefs.getBoolean("use_hardware_video_encoding_value", PreferenceActivity.defaultUseHardwareEncoding);
            String videoEffect = prefs.getString("video_effect_value", "none");
            boolean reverseColor = prefs.getBoolean("reverse_color_value", false);
            // autoRotate is reset from the preference on each call and may be turned off again
            // below when landscape is forced.
            autoRotate = prefs.getBoolean("auto_rotate_value", true);
            framerate = prefs.getInt("framerate_value", 30);
            // Adaptive bitrate is only possible for mode 3 on Lollipop and later, and defaults to
            // on there.
            boolean adaptiveBitrate = networkMode == 3 && isLollipop ?
                    prefs.getBoolean("use_adaptive_bitrate_value", true) : false;
            // The bitrate is derived only when it is 0, which stopStream sets, so values set
            // through updateJavaEncoderBitrate are kept. Most stored values are scaled by 1024, so
            // 2048 becomes 2097152.
            if (videoBitrate == 0) {
                // Codec 4 is the one entry not multiplied by 1024. Ids not listed here, such as 2,
                // leave videoBitrate at 0.
                if (videoCodec == 1) {
                    videoBitrate = prefs.getInt("bitrate_mpeg4_soft_value",
                            PreferenceActivity.defaultBitrateMpeg4Soft) * 1024;
                } else if (videoCodec == 3) {
                    videoBitrate = prefs.getInt("bitrate_mpeg4_hard_value",
                            PreferenceActivity.defaultBitrateMpeg4Hard) * 1024;
                } else if (videoCodec == 4) {
                    videoBitrate = prefs.getInt("bitrate_h264_soft_value",
                            PreferenceActivity.defaultBitrateH264Soft);
                } else if (videoCodec == 5) {
                    videoBitrate = prefs.getInt("bitrate_h264_hard_value",
                            PreferenceActivity.defaultBitrateH264Hard) * 1024;
                } else if (videoCodec == 6) {
                    videoBitrate = prefs.getInt("bitrate_vp8_soft_value",
                            PreferenceActivity.defaultBitrateVp8Soft) * 1024;
                } else if (videoCodec == 7) {
                    videoBitrate = prefs.getInt("bitrate_vp8_hard_value",
                            PreferenceActivity.defaultBitrateVp8Hard) * 1024;
                } else if (videoCodec == 8) {
                    videoBitrate = prefs.getInt("bitrate_mpeg4_hard_2_value",
                            PreferenceActivity.defaultBitrateMpeg4Hard2) * 1024;
                } else if (videoCodec == 9) {
                    videoBitrate = prefs.getInt("bitrate_mpeg4_hard_3_value",
                            PreferenceActivity.defaultBitrateMpeg4Hard3) * 1024;
                } else if (videoCodec == 10) {
                    videoBitrate = prefs.getInt("bitrate_h264_hard_2_value",
                            PreferenceActivity.defaultBitrateH264Hard2) * 1024;
                } else if (videoCodec == 11) {
                    videoBitrate = prefs.getInt("bitrate_h264_hard_3_value",
                            PreferenceActivity.defaultBitrateH264Hard3) * 1024;
                }
            }
            // The quality preference is multiplied by ten, so the default 8 gives 80.
            int videoQuality = prefs.getInt("quality_value", 8) * 10;
            // Get audio settings
            int audioBitrate;

            // Each audio source has its own bitrate preference; sources not listed, such as 0,
            // send 0.
            if (audioSource == 1) {
                audioBitrate = prefs.getInt("bitrate_microphone_audio_value",
                        PreferenceActivity.defaultBitrateMicrophoneAudio);
            } else if (audioSource == 2 || audioSource == 4) {
                audioBitrate = prefs.getInt("bitrate_uri_audio_value",
                        PreferenceActivity.defaultBitrateUriAudio);
            } else if (audioSource == 3 || audioSource == 5) {
                audioBitrate = prefs.getInt("bitrate_uri_mixed_audio_value",
                        PreferenceActivity.defaultBitrateMixedAudio);
            } else if (audioSource == 8) {
                audioBitrate = prefs.getInt("bitrate_internal_audio_value",
                        PreferenceActivity.defaultBitrateInternalAudio);
            } else if (audioSource == 9) {
                audioBitrate = prefs.getInt("bitrate_internal_mixed_audio_value",
                        PreferenceActivity.defaultBitrateMixedAudio);
            } else {
                audioBitrate = 0;
            }

            String audioSourceFile;

            if (audioSource == 2 || audioSource == 3) {
                audioSourceFile = prefs.getString("audio_source_file_value", null);
            } else if (audioSource == 4 || audioSource == 5) {
                audioSourceFile = prefs.getString("audio_source_uri_value", null);
            } else {
                audioSourceFile = null;
            }
            if (audioSourceFile != null && audioSourceFile.startsWith("/")) {
                // Convert simple path to url for gstreamer
                audioSourceFile = "file://" + audioSourceFile;
            }
            // Network uri sources are passed as plain uri sources
            int actualAudioSource = this.audioSource;
            if (this.audioSource == 4) {
                actualAudioSource = 2;
            } else if (this.audioSource == 5) {
                actualAudioSource = 3;
            }

            // The display rotation is 0 to 3 in quarter turns.
            int deviceRotation = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
                    .getDefaultDisplay().getRotation();

            // When fix_abnormal_rotation is set, ro.sf.hwrotation is read through reflection on
            // SystemProperties and added in quarter turns. For example, hwrotation 90 with display
            // rotation 3 gives (1 + 3) % 4 = 0. An IllegalArgumentException is rethrown; any other
            // failure counts as 0.
            if (prefs.getBoolean("fix_abnormal_rotation_value", false)) {
                Integer hwRotation;

                try {
                    Class<?> c = this.getClassLoader().loadClass("android.os.SystemProperties");

                    hwRotation = (Integer) c.getMethod("getInt", String.class, int.class)
                            .invoke(c, "ro.sf.hwrotation", 0);
                } catch (IllegalArgumentException iae) {
                    throw iae;
                } catch (Exception ex) {
                    hwRotation = 0;
                }
                deviceRotation = (hwRotation.intValue() / 90 + deviceRotation) % 4;
            }
            // Calculate the video dimensions
            int requestedScale = Integer.parseInt(prefs.getString("resolution_scale_value",
                    PreferenceActivity.defaultResolutionScale));
            Point size;

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                size = AppContext.getDisplaySizeLegacy(this);
            } else {
                size = AppContext.getRealDisplaySize(this);
            }

            // The real size includes system bars on Jelly Bean MR1 and later; older versions use
            // the legacy display size.
            int screenWidth = size.x;
            int screenHeight = size.y;

            // Force landscape orientation following preferences
            if (isLollipop) {
                // On Lollipop and later, landscape is forced by default. The per-mode preference
                // overrides it only for modes that have an entry in defaultForceLandscape, so a
                // mode without one, such as 7, stays forced. When forced, width becomes the long
                // side and autoRotate is turned off.
                forceLandscape = true;
                Map<Integer, Boolean> landscapeDefaults = PreferenceActivity.defaultForceLandscape;
                if (landscapeDefaults != null && landscapeDefaults.get(networkMode) != null) {
                    forceLandscape = prefs.getBoolean("force_landscape_value_" + networkMode,
                            PreferenceActivity.defaultForceLandscape.get(networkMode).booleanValue());
                }

                // Below Lollipop this block is skipped, and forceLandscape keeps whatever value it
                // had.
                if (forceLandscape) {
                    screenWidth = Math.max(size.x, size.y);
                    screenHeight = Math.min(size.x, size.y);
                    autoRotate = false;
                }
            }
            // The short side becomes requestedScale and the long side is scaled to match, then
            // rounded to an even number. For example, 1080x2280 in portrait with scale 720 gives
            // width 720 and height round(720 × 2280 / 1080 / 2) × 2 = 1520. Forced landscape gives
            // 1520x720.
            if (screenWidth < screenHeight) {
                videoWidth = requestedScale;
                videoHeight = (int) (Math.round(requestedScale *
                        ((double) screenHeight / (double) screenWidth) / 2.0) * 2.0);
            } else {
                videoHeight = requestedScale;
                videoWidth = (int) (Math.round(requestedScale *
                        ((double) screenWidth / (double) screenHeight) / 2.0) * 2.0);
            }
            boolean multicast = prefs.getBoolean("stream_multicast_value", false);
            // backgroundMode is true for every user who is not subscribed. The native call below
            // then sends all values in one step; ipAddress may be null, as in mode 6.
            backgroundMode = false;
            if (!ScreenStreamActivity.IS_SUBSCRIBED) {
                backgroundMode = true;
            }
            // Send data to JNI
            nativeUpdateData(actualAudioSource,
                    audioBitrate,
                    keepInternalAudio,
                    networkMode,
                    ipAddress, port, rtmpService, rtmpUrl,
                    authenticate, authUser, authPass,
                    recordingPath,
                    videoEffect,
                    reverseColor,
                    autoRotate,
                    deviceRotation,
                    framerate, videoCodec, videoBitrate,
                    videoQuality, videoWidth, videoHeight,
                    streamFormat,
                    multicast,
                    backgroundMode,
                    isLollipop,
                    isQOrLater,
                    adaptiveBitrate,
                    audioSourceFile);
        }
    }

    // Alpha is one minus a tenth of the transparency setting, so the default 4 gives 0.6. Lollipop
    // and later set it on the view; older versions change the window's layout alpha through the
    // WindowManager, which needs the view to be attached.
    public void updateControlsAlpha() {
        if (controlsView != null) {
            float alpha = 1.0f - PreferenceManager.getDefaultSharedPreferences(this)
                    .getInt("stream_control_transparency_value", 4) / 10.0f;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                controlsView.setAlpha(alpha);
            } else {
                WindowManager.LayoutParams params = (WindowManager.LayoutParams) controlsView.getLayoutParams();

                params.alpha = alpha;
                WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
                wm.updateViewLayout(controlsView, params);
            }
        }
    }

    // Static bridge that forwards a buffer, its byte size and time position straight to the native
    // writer.
    public static void invokeInternalAudioBuffer(ScreenStreamService service, ByteBuffer buffer, int size,
                                                 long timePosition) {
        service.nativeWriteInternalAudioBuffer(buffer, size, timePosition);
    }

    // Joins an IRC channel, for example "somename" as "#somename", on a worker thread that the
    // caller joins. It is synchronized with stopChatClient and startChat. Exceptions from creating
    // or connecting the client are printed, so the caller cannot see them.
    public final synchronized void connectChatChannel(final String channel) {
        Runnable connectRunnable = new Runnable() {

            @Override
            public void run() {
                try {
                    if (chatClient == null) {
                        chatClient = new IrcClient(ScreenStreamService.this);
                    }
                    // The client is reused, so reconnecting only replaces the channel before
                    // connect.
                    chatClient.channel = "#" + channel;
                    chatClient.connect();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

        };

        // The caller blocks until the connect attempt finishes.
        Thread t = new Thread(connectRunnable);

        t.start();
        try {
            t.join();
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }
    }

    // In mode 3, the three account-based services first ask the service for stream details and
    // show a STREAMING_REQUEST_INIT progress text; the given callbacks take over from there.
    // Without a login, those branches do nothing at all. Every other case pushes settings and
    // starts the native pipeline at once.
    public final void startStream() {
        if (networkMode == 3 && rtmpService.equals("facebook")) {
            if (FacebookApiHelper.isLoggedIn()) {
                setMessage("STREAMING_REQUEST_INIT//Waiting for Facebook live stream...");
                FacebookLiveCallback callback = new FacebookLiveCallback(this);
                String facebookPostId = PreferenceManager.getDefaultSharedPreferences(this)
                        .getString("facebook_post_id_value", "0");

                // facebook_post_id "0" streams to the timeline, "group/<id>" to a group, and
                // anything else counts as a page id with any "page/" prefix removed.
                if (facebookPostId.equals("0")) {
                    // Stream to the user timeline
                    FacebookApiHelper.startLiveVideo(this, AccessToken.c(), AccessToken.c().i, callback);
                } else if (facebookPostId.startsWith("group/")) {
                    // For example, "group/42" gives "42". If the current token fails the
                    // permission check, the permission is requested first through the activity,
                    // and FacebookGroupCallback carries the group id and callback.
                    String groupId = facebookPostId.replace("group/", "");
                    AccessToken accessToken = AccessToken.c();

                    if (accessToken != null && accessToken.b.contains("publish_to_groups")) {
                        FacebookApiHelper.startLiveVideo(this, AccessToken.c(), groupId, callback);
                    } else {
                        // Ask for the group publishing permission first
                        FacebookGroupCallback listener = new FacebookGroupCallback(this, groupId, callback);

                        FacebookApiHelper.requestPublishPermission(ScreenStreamActivity.instance,
                                ScreenStreamActivity.callbackManager, listener);
                    }
                } else {
                    // Get the page access token before streaming to the page
                    String pageId = facebookPostId.replace("page/", "");
                    AccessTokenCallback listener = new AccessTokenCallback(this, callback);

                    // The page's own access token is fetched with a Graph request for that id's
                    // access_token field; for example, id 123 requests "/123?fields=access_token".
                    GraphRequest.a(AccessToken.c(), "/{id}?fields=access_token".replace("{id}", pageId),
                            listener).c();
                }
            }
        } else if (networkMode == 3 && rtmpService.equals("twitch")) {
            // Twitch needs a logged-in account and an auth state. Without an auth state the
            // progress text is shown and nothing else follows.
            if (TwitchApiHelper.isLoggedIn(this)) {
                setMessage("STREAMING_REQUEST_INIT//Waiting for Twitch live stream...");
                TwitchCallback twitchListener = new TwitchCallback(this);
                if (TwitchApiHelper.authState != null) {
                    AuthorizationService authService = new AuthorizationService(this);
                    TwitchApiHelper.authState.performActionWithFreshTokens(authService, new TwitchIngestCallback(twitchListener));
                    authService.dispose();
                }
            }
        } else if (networkMode == 3 && rtmpService.equals("youtube") && AppLinkHelper.isYouTubeSignInEnabled(this)) {
            if (YoutubeLiveHelper.isSignedIn(this)) {
                setMessage("STREAMING_REQUEST_INIT//Waiting for YouTube live stream...");
                YoutubeCallback youtubeListener = new YoutubeCallback(this);
                // All cached broadcast fields are cleared first, so pushNativeData cannot reuse an
                // old ingestion address or stream name while the new request is pending.
                YoutubeLiveHelper.streamName = null;
                YoutubeLiveHelper.ingestionAddress = null;
                YoutubeLiveHelper.streamId = null;
                YoutubeLiveHelper.streamStatus = null;
                YoutubeLiveHelper.broadcastId = null;
                YoutubeLiveHelper.lifeCycleStatus = null;
                if (YoutubeLiveHelper.authState != null) {
                    AuthorizationService authService = new AuthorizationService(this);
                    YoutubeLiveHelper.authState.performActionWithFreshTokens(authService, new YoutubeAuthCallback(this, youtubeListener));
                    authService.dispose();
                }
            }
        } else {
            // Start the gstreamer pipeline
            try {
                // As in invokeNativeInit, a ConfigException is shown as a status message and
                // nativeInit still runs.
                pushNativeData();
            } catch (ConfigException ex) {
                setMessage(ex.getMessage());
            }
            nativeInit();
        }
    }

    // Both calls post to the main thread in order, so the old camera is released before the new
    // one opens. Nothing happens while the preview is off.
    public void restartCamera() {
        if (cameraStarted) {
            stopCameraPreview();
            startCameraPreview();
        }
    }

    // Despite its name this is the full reset: it rereads mode, codec, audio source and service,
    // builds the stream URL, then hands the slow checks to StreamStartTask. The starting flag
    // makes overlapping calls do nothing until finishStartupChecks clears it.
    public void stopStream() {
        if (!starting) {
            starting = true;
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            initPreferenceDefaults();
            // A zero bitrate makes pushNativeData derive it again from the codec's preference.
            videoBitrate = 0;
            videoCodec = AppContext.getVideoFormat(prefs);
            audioSource = Integer.parseInt(prefs.getString("audio_source_value", PreferenceActivity.defaultAudioSource));
            networkMode = Integer.parseInt(prefs.getString("network_mode_value", PreferenceActivity.defaultMode));
            rtmpService = prefs.getString("rtmp_stream_value", "twitch");
            // Only modes 1, 4 and 6 set a format; the rest send an empty string.
            streamFormat = "";
            if (networkMode == 1) {
                streamFormat = prefs.getString("tcp_stream_format_value", "mpeg-ts");
            } else if (networkMode == 6) {
                streamFormat = prefs.getString("file_recording_format_value", "mp4");
            } else if (networkMode == 4) {
                // In mode 4 the device name decides the format: one name uses the upnp preference,
                // another always uses x-flv, and a third gets mp4 unless the codec is 2, 6 or 7,
                // which give an empty format.
                if ("DLNA".equals(deviceName)) {
                    streamFormat = prefs.getString("upnp_stream_format_value", "mpeg-ts");
                } else if ("Roku".equals(deviceName)) {
                    streamFormat = "x-flv";
                } else if (videoCodec != 2 && videoCodec != 6 && videoCodec != 7) {
                    if ("Chromecast".equals(deviceName)) {
                        streamFormat = "mp4";
                    }
                } else {
                    streamFormat = "";
                }
            }
            // Every mode except 6 needs a local address. If none is found, streamUrl keeps its
            // previous value.
            if (networkMode != 6) {
                resolveIpAddress();
                String address = ipAddress;
                if (address != null) {
                    String host = address.replace("127.0.0.1", "localhost");
                    int port = Integer.parseInt(PreferenceActivity.defaultServerPort);
                    try {
                        port = Integer.parseInt(prefs.getString("server_port_value",
                                PreferenceActivity.defaultServerPort));
                    } catch (NumberFormatException ex) {
                        ex.printStackTrace();
                    }
                    if (networkMode == 1) {
                        streamUrl = "tcp://" + host + ":" + port;
                    } else if (networkMode == 2) {
                        streamUrl = "rtsp://" + host + ":" + port + "/screen";
                    } else if (networkMode == 3) {
                        // For mode 3 the shown URL is a string resource named after the service,
                        // such as rtmp_stream_twitch, not the real ingest URL.
                        streamUrl = AppContext.getStringByName(this, "rtmp_stream_" + rtmpService);
                    } else if (networkMode == 4) {
                        streamUrl = "http://" + host + ":" + port + "/screen";
                    } else if (networkMode == 5) {
                        streamUrl = "http://" + host + ":" + port + "/playlist.m3u8";
                    }
                }
            } else {
                // File recording has no address; its shown URL is the recording directory set just
                // below.
                ipAddress = null;
            }
            if (networkMode == 6) {
                streamUrl = prefs.getString("file_recording_path_value", PreferenceActivity.recordingsDirectory);
            }
            // RTMP streams and file recordings are started later by the user
            if (networkMode != 3 && networkMode != 6) {
                (startTask = new StreamStartTask(true)).execute(new Void[0]);
            } else {
                (startTask = new StreamStartTask(false)).execute(new Void[0]);
            }
        }
    }

    // Shows the floating control panel. It needs the allow_stream_control preference, ready, and
    // the overlay permission, which on Lollipop and later also needs capture consent. Any existing
    // panel is removed first. The panel is built on the main thread, and the analytics event is
    // logged when the add is posted, before the panel exists.
    public void showStreamControls() {
        boolean allowControls = PreferenceManager.getDefaultSharedPreferences(this)
                .getBoolean("allow_stream_control_value", PreferenceActivity.defaultAllowStreamControl);
        boolean permissionGranted = !(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                !Settings.canDrawOverlays(this));

        if (isLollipop && projectionIntent == null) {
            permissionGranted = false;
        }
        removeStreamControls();
        if (allowControls && ready && permissionGranted) {
            new Handler(getMainLooper()).post(new Runnable() {

                @Override
                public void run() {
                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                    controlsView = (MovableLinearLayout) inflater.inflate(R.layout.dialog_stream_control, null);
                    controlsView.setViewName("stream_controls_view");

                    menuLayout = controlsView.findViewById(R.id.menu_layout);
                    arcLayout = (ArcLayout) controlsView.findViewById(R.id.arc_layout);
                    menuButton = (FloatingActionButton) controlsView.findViewById(R.id.button_menu);
                    playButton = (FloatingActionButton) controlsView.findViewById(R.id.button_play);
                    pauseButton = (FloatingActionButton) controlsView.findViewById(R.id.button_pause);
                    stopButton = (FloatingActionButton) controlsView.findViewById(R.id.button_stop);
                    muteButton = (FloatingActionButton) controlsView.findViewById(R.id.button_mute);
                    cameraButton = (FloatingActionButton) controlsView.findViewById(R.id.button_camera);
                    drawButton = (FloatingActionButton) controlsView.findViewById(R.id.button_draw);
                    chatButton = (FloatingActionButton) controlsView.findViewById(R.id.button_chat);
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ScreenStreamService.this);
                    if (prefs != null) {
                        // Buttons follow the settings: mute is hidden for audio source 0, camera
                        // follows allow_camera, drawing is hidden for feature-limited installs,
                        // and chat shows only for mode 3 with "twitch" or "youtube".
                        if (Integer.parseInt(prefs.getString("audio_source_value",
                                PreferenceActivity.defaultAudioSource)) == 0) {
                            muteButton.hide();
                        } else {
                            muteButton.show();
                        }

                        if (prefs.getBoolean("allow_camera_value", PreferenceActivity.defaultAllowCamera)) {
                            cameraButton.show();
                        } else {
                            cameraButton.hide();
                        }

                        if (!DialogHelper.isFeatureLimited(ScreenStreamService.this)) {
                            drawButton.show();
                        } else {
                            drawButton.hide();
                        }

                        if (networkMode == 3 && (getRtmpService().equals("twitch") ||
                                getRtmpService().equals("youtube"))) {
                            // With chat enabled the button shows the "off" icon, the action a
                            // press will take; toggleChat swaps the icon the same way.
                            if (prefs.getBoolean("enable_chat_value", true)) {
                                chatButton.setImageResource(R.drawable.ic_message_bulleted_off_white_36dp);
                            } else {
                                chatButton.setImageResource(R.drawable.ic_message_bulleted_white_36dp);
                            }
                            chatButton.show();
                        } else {
                            chatButton.hide();
                        }
                    }
                    menuButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // The button's selected flag tracks whether the menu is open and flips
                            // after every click.
                            if (v.isSelected()) {
                                // Collapse the menu items back into the menu button
                                int centerX = menuButton.getLeft();
                                int centerY = menuButton.getTop();
                                List<Animator> animList = new ArrayList<>();

                                // Closing animates the children from last to first: each spins
                                // from 720 to 0 degrees while moving onto the menu button, all
                                // together in 400 ms with an anticipate curve. MenuCloseListener
                                // gets the button's top-left as its centre.
                                for (int i = arcLayout.getChildCount() - 1; i >= 0; i--) {
                                    View child = arcLayout.getChildAt(i);
                                    float deviationX = menuButton.getX() - child.getX();
                                    float deviationY = menuButton.getY() - child.getY();
                                    Animator anim = ObjectAnimator.ofPropertyValuesHolder(child,
                                            PropertyValuesHolder.ofFloat("rotation", 720.0f, 0.0f),
                                            PropertyValuesHolder.ofFloat("translationX", 0.0f, deviationX),
                                            PropertyValuesHolder.ofFloat("translationY", 0.0f, deviationY));

                                    anim.addListener(new ChildAnimatorListener(ScreenStreamService.this, child));
                                    animList.add(anim);
                                }

                                AnimatorSet animSet = new AnimatorSet();

                                animSet.setDuration(400L);
                                animSet.setInterpolator(new AnticipateInterpolator());
                                animSet.playTogether(animList);
                                animSet.addListener(new MenuCloseListener(ScreenStreamService.this, centerX, centerY));
                                animSet.start();
                            } else {
                                // Opening waits for the next pre-draw pass, so MenuOpenListener
                                // runs once the menu layout has been measured.
                                int centerX = menuButton.getLeft();
                                int centerY = menuButton.getTop();

                                menuLayout.getViewTreeObserver().addOnPreDrawListener(
                                        new MenuOpenListener(ScreenStreamService.this, centerX, centerY));
                                controlsView.setVisibility(View.INVISIBLE);
                                menuLayout.setVisibility(View.VISIBLE);
                            }
                            v.setSelected(!v.isSelected());
                        }

                    });
                    menuButton.setOnLongClickListener(new View.OnLongClickListener() {

                        @Override
                        public boolean onLongClick(View v) {
                            // A long press during a drag is not consumed, so the drag goes on.
                            // Otherwise the activity is brought to the front through an immutable
                            // PendingIntent sent from the service.
                            if (controlsView.positionHelper.isDragging) {
                                return false;
                            }
                            Intent settingsIntent = new Intent(ScreenStreamService.this, ScreenStreamActivity.class);

                            settingsIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                    Intent.FLAG_ACTIVITY_SINGLE_TOP);

                            PendingIntent pendingIntent = PendingIntent.getActivity(ScreenStreamService.this, 0,
                                    settingsIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                            try {
                                pendingIntent.send();
                            } catch (PendingIntent.CanceledException ex) {
                                ex.printStackTrace();
                            }
                            return true;
                        }

                    });
                    playButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            ScreenStreamService.this.playStream();
                        }

                    });
                    pauseButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            ScreenStreamService.this.pauseStream();
                        }

                    });
                    stopButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            ScreenStreamService.this.stopStream();
                        }

                    });
                    // Muting only acts while streaming, and the native toggle runs on the main
                    // thread so the icon can be updated right after.
                    muteButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (streaming) {
                                new Handler(getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (invokeMute(ScreenStreamService.this)) {
                                            muteButton.setImageResource(R.drawable.ic_volume_off_white_36dp);
                                        } else {
                                            muteButton.setImageResource(R.drawable.ic_volume_mute_white_36dp);
                                        }
                                    }
                                });
                            }
                        }

                    });
                    cameraButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            toggleCameraPreview(ScreenStreamService.this);
                        }

                    });
                    drawButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            ScreenStreamService service = ScreenStreamService.this;
                            boolean permissionGranted = !(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                                    !Settings.canDrawOverlays(service));

                            // Any drawing overlay is closed first; a new one is posted only when
                            // overlays may be drawn. Both are posted in this order on the main
                            // thread.
                            new Handler(service.getMainLooper()).post(new ScreenDrawingCloseTask(service));
                            if (permissionGranted) {
                                new Handler(service.getMainLooper()).post(new ScreenDrawingOverlay(service));
                                if (service.analytics != null) {
                                    Bundle params = MessageBuilder.bundleOf("feature_name", "Start screen drawing");

                                    service.analytics.a("feature", params);
                                }
                            }
                        }

                    });
                    chatButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            toggleChat(ScreenStreamService.this);
                        }

                    });

                    // Like the other overlays, the panel is a non-focusable translucent window, so
                    // the app underneath keeps keyboard focus.
                    int windowType = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                            ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                            : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;

                    final WindowManager.LayoutParams p = new WindowManager.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            windowType,
                            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                            PixelFormat.TRANSLUCENT);
                    // The visible frame gives the display size used for the default positions
                    // below.
                    Rect frame = new Rect();

                    controlsView.getWindowVisibleDisplayFrame(frame);
                    int displayHeight = frame.bottom - frame.top;
                    int displayWidth = frame.right - frame.left;
                    // Set default drawing position
                    String controlLocation = prefs.getString("stream_control_location_value", "left");
                    // For each location, a remembered dragged position wins. Otherwise a default
                    // from the frame is used, and the menu button's gravity and the arc direction
                    // follow the location. Corner locations use the medium arc radii; centred ones
                    // keep the layout's radii and pass 2 (left or right) or 1 (top or bottom) to
                    // setAdditionalPlacement.
                    p.gravity = Gravity.TOP | Gravity.LEFT;
                    if (controlLocation.equals("bottom_left")) {
                        Point lastPosition = controlsView.getLastViewPosition();
                        if (lastPosition != null) {
                            p.x = lastPosition.x;
                            p.y = lastPosition.y;
                        } else {
                            p.x = 0;
                            p.y = displayHeight - controlsView.getHeight();
                        }

                        arcLayout.setRadius((int) getResources().getDimension(R.dimen.arc_radius_medium));
                        arcLayout.setAxisRadius((int) getResources().getDimension(R.dimen.arc_axis_radius_medium));

                        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) menuButton.getLayoutParams();

                        lp.gravity = Gravity.BOTTOM | Gravity.LEFT;
                        menuButton.setLayoutParams(lp);
                        arcLayout.setArc(ArcPosition.BOTTOM_LEFT);
                    } else if (controlLocation.equals("left")) {
                        Point lastPosition = controlsView.getLastViewPosition();
                        if (lastPosition != null) {
                            p.x = lastPosition.x;
                            p.y = lastPosition.y;
                        } else {
                            p.x = 0;
                            p.y = (displayHeight - controlsView.getHeight()) / 2;

                            controlsView.setAdditionalPlacement(2);
                        }

                        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) menuButton.getLayoutParams();

                        lp.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
                        menuButton.setLayoutParams(lp);
                        arcLayout.setArc(ArcPosition.LEFT);
                    } else if (controlLocation.equals("top_left")) {
                        Point lastPosition = controlsView.getLastViewPosition();
                        if (lastPosition != null) {
                            p.x = lastPosition.x;
                            p.y = lastPosition.y;
                        } else {
                            p.x = 0;
                            p.y = 0;
                        }

                        arcLayout.setRadius((int) getResources().getDimension(R.dimen.arc_radius_medium));
                        arcLayout.setAxisRadius((int) getResources().getDimension(R.dimen.arc_axis_radius_medium));

                        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) menuButton.getLayoutParams();

                        lp.gravity = Gravity.TOP | Gravity.LEFT;
                        menuButton.setLayoutParams(lp);
                        arcLayout.setArc(ArcPosition.TOP_LEFT);
                    } else if (controlLocation.equals("top")) {
                        Point lastPosition = controlsView.getLastViewPosition();
                        if (lastPosition != null) {
                            p.x = lastPosition.x;
                            p.y = lastPosition.y;
                        } else {
                            p.x = (displayWidth - controlsView.getWidth()) / 2;
                            p.y = 0;

                            controlsView.setAdditionalPlacement(1);
                        }

                        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) menuButton.getLayoutParams();

                        lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                        menuButton.setLayoutParams(lp);
                        arcLayout.setArc(ArcPosition.TOP);
                    } else if (controlLocation.equals("top_right")) {
                        Point lastPosition = controlsView.getLastViewPosition();
                        if (lastPosition != null) {
                            p.x = lastPosition.x;
                            p.y = lastPosition.y;
                        } else {
                            p.x = displayWidth - controlsView.getWidth();
                            p.y = 0;
                        }

                        arcLayout.setRadius((int) getResources().getDimension(R.dimen.arc_radius_medium));
                        arcLayout.setAxisRadius((int) getResources().getDimension(R.dimen.arc_axis_radius_medium));

                        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) menuButton.getLayoutParams();

                        lp.gravity = Gravity.TOP | Gravity.RIGHT;
                        menuButton.setLayoutParams(lp);
                        arcLayout.setArc(ArcPosition.TOP_RIGHT);
                    } else if (controlLocation.equals("right")) {
                        Point lastPosition = controlsView.getLastViewPosition();
                        if (lastPosition != null) {
                            p.x = lastPosition.x;
                            p.y = lastPosition.y;
                        } else {
                            p.x = displayWidth - controlsView.getWidth();
                            p.y = (displayHeight - controlsView.getHeight()) / 2;

                            controlsView.setAdditionalPlacement(2);
                        }

                        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) menuButton.getLayoutParams();

                        lp.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
                        menuButton.setLayoutParams(lp);
                        arcLayout.setArc(ArcPosition.RIGHT);
                    } else if (controlLocation.equals("bottom_right")) {
                        Point lastPosition = controlsView.getLastViewPosition();
                        if (lastPosition != null) {
                            p.x = lastPosition.x;
                            p.y = lastPosition.y;
                        } else {
                            p.x = displayWidth - controlsView.getWidth();
                            p.y = displayHeight - controlsView.getHeight();
                        }

                        arcLayout.setRadius((int) getResources().getDimension(R.dimen.arc_radius_medium));
                        arcLayout.setAxisRadius((int) getResources().getDimension(R.dimen.arc_axis_radius_medium));

                        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) menuButton.getLayoutParams();

                        lp.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                        menuButton.setLayoutParams(lp);
                        arcLayout.setArc(ArcPosition.BOTTOM_RIGHT);
                    } else if (controlLocation.equals("bottom")) {
                        Point lastPosition = controlsView.getLastViewPosition();
                        if (lastPosition != null) {
                            p.x = lastPosition.x;
                            p.y = lastPosition.y;
                        } else {
                            p.x = (displayWidth - controlsView.getWidth()) / 2;
                            p.y = displayHeight - controlsView.getHeight();

                            controlsView.setAdditionalPlacement(1);
                        }

                        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) menuButton.getLayoutParams();

                        lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                        menuButton.setLayoutParams(lp);
                        arcLayout.setArc(ArcPosition.BOTTOM);
                    }
                    // An unknown location string skips every branch, so the panel opens at 0,0
                    // with the layout's own arc.
                    WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
                    wm.addView(controlsView, p);
                    // ServiceRunnable is posted after the add, and transparency is applied once
                    // the view is attached.
                    new Handler(getMainLooper()).post(new ServiceRunnable(ScreenStreamService.this));

                    ScreenStreamService.this.updateControlsAlpha();
                }

            });
            // Logged for every accepted request, before the posted work runs.
            if (analytics != null) {
                Bundle params = MessageBuilder.bundleOf("feature_name", "Start stream controls");

                analytics.a("feature", params);
            }
        }
    }

    // Connects to localhost on the port from a worker thread and blocks until that finishes. A
    // refused connection or any other exception gives false.
    public boolean isPortOpen(int requestedPort) {
        PortChecker checker = new PortChecker(requestedPort);
        Thread t = new Thread(checker);

        t.start();
        try {
            t.join();
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }
        return checker.portOpen;
    }

    // Turns chat on or off and stores the choice. Turning it off stores false, stops the client
    // and swaps the icon. Turning it on needs a channel from the current service; without one it
    // shows that service's login error and leaves the preference off.
    public static void toggleChat(ScreenStreamService service) {
        String channel = null;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(service);
        boolean enableChat = prefs.getBoolean("enable_chat_value", true);
        int errorMessage = 0;

        // The preference is written before the client stops, so a chat start arriving during the
        // shutdown sees it disabled.
        if (enableChat) {
            SharedPreferences.Editor editor = prefs.edit();

            editor.putBoolean("enable_chat_value", false);
            editor.apply();
            service.stopChatClient();
            service.chatButton.setImageResource(R.drawable.ic_message_bulleted_white_36dp);
        } else {
            if (service.networkMode == 3 && service.getRtmpService().equals("twitch")) {
                channel = TwitchApiHelper.channel;
                errorMessage = R.string.live_stream_twitch_login_error;
            } else if (service.networkMode == 3 && service.getRtmpService().equals("youtube")) {
                channel = YoutubeLiveHelper.liveChatId;
                errorMessage = R.string.live_stream_youtube_login_error;
            }

            if (TextUtils.isEmpty(channel)) {
                Toast.makeText(service, errorMessage, Toast.LENGTH_LONG).show();
            } else {
                // The preference is set to true before startChat, because startChat reads
                // enable_chat_value and would otherwise refuse.
                SharedPreferences.Editor editor = prefs.edit();

                editor.putBoolean("enable_chat_value", true);
                editor.apply();
                service.startChat();
                service.chatButton.setImageResource(R.drawable.ic_message_bulleted_off_white_36dp);
            }
        }
    }

    // Advertises the stream over DNS-SD, so clients on the network can find it. Only mode 2 (UDP
    // type) and mode 4 (TCP type) register, and only with an address and a non-zero port.
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void registerNsdService() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        int port;

        if (prefs != null) {
            port = Integer.parseInt(prefs.getString("server_port_value", PreferenceActivity.defaultServerPort));
        } else {
            port = 0;
        }
        String serviceName = null;
        String mimeType;

        if (networkMode == 2) {
            mimeType = "_ssmrtsp._udp.";
        } else if (networkMode == 4) {
            mimeType = "_ssmhttp._tcp.";
        } else {
            mimeType = null;
        }
        // Publish service to pair with server
        if (mimeType != null && ipAddress != null && port != 0) {
            // The service name comes from the four setup fields. All empty gives "<app name>
            // (<model>)". For example, fields A, B, C and an empty fourth give "A B (C)", and only
            // the third and fourth, C and D, give "<app name> (C, D)".
            NsdServiceInfo serviceInfo = new NsdServiceInfo();
            String serviceType;

            String setupInfo1 = prefs.getString("setup_info1_value", "");
            String setupInfo2 = prefs.getString("setup_info2_value", "");
            String setupInfo3 = prefs.getString("setup_info3_value", "");
            String setupInfo4 = prefs.getString("setup_info4_value", "");

            if (setupInfo1.equals("") && setupInfo2.equals("") &&
                    setupInfo3.equals("") && setupInfo4.equals("")) {
                serviceType = getString(io.vallelin.locs.R.string.app_name) +
                        " (" + Build.MODEL + ")";
            } else {
                if (!setupInfo1.equals("") && !setupInfo2.equals("")) {
                    setupInfo1 = setupInfo1 + " " + setupInfo2;
                } else if (setupInfo1.equals("")) {
                    if (!setupInfo2.equals("")) {
                        setupInfo1 = setupInfo2;
                    } else {
                        setupInfo1 = null;
                    }
                }
                if (!setupInfo3.equals("") && !setupInfo4.equals("")) {
                    setupInfo3 = setupInfo3 + ", " + setupInfo4;
                } else if (setupInfo3.equals("")) {
                    if (!setupInfo4.equals("")) {
                        setupInfo3 = setupInfo4;
                    } else {
                        setupInfo3 = null;
                    }
                }
                serviceName = setupInfo1 != null ? setupInfo1 : getString(io.vallelin.locs.R.string.app_name);
                serviceType = setupInfo3 != null ? serviceName + " (" + setupInfo3 + ")" : serviceName;
            }

            serviceInfo.setServiceName(serviceType);

            // An address that does not resolve is printed, and registration goes on without a
            // host.
            try {
                serviceInfo.setHost(InetAddress.getByName(ipAddress));
            } catch (UnknownHostException ex) {
                ex.printStackTrace();
            }
            serviceInfo.setServiceType(mimeType);
            serviceInfo.setPort(port);
            // A listener is created for each registration that follows an unregistration. Its
            // callbacks keep serviceRegistered in step.
            if (registrationListener == null) {
                registrationListener = new NsdManager.RegistrationListener() {

                    @Override
                    public void onRegistrationFailed(NsdServiceInfo info, int errorCode) {
                        serviceRegistered = false;
                    }

                    @Override
                    public void onServiceRegistered(NsdServiceInfo info) {
                        serviceRegistered = true;
                    }

                    @Override
                    public void onServiceUnregistered(NsdServiceInfo info) {
                        serviceRegistered = false;
                    }

                    @Override
                    public void onUnregistrationFailed(NsdServiceInfo info, int errorCode) {
                    }

                };
            }
            // The request is asynchronous; serviceRegistered changes only when a listener callback
            // arrives.
            try {
                nsdManager.registerService(serviceInfo, NsdManager.PROTOCOL_DNS_SD,
                        registrationListener);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public static void toggleCameraPreview(ScreenStreamService service) {
        if (service.cameraStarted) {
            service.stopCameraPreview();
        } else {
            service.startCameraPreview();
        }
        // Update camera preview auto start mode (start and stop are posted: cameraStarted is still the old state)
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(service).edit();

        // The stored value is the opposite of the old state. It is stored even when
        // startCameraPreview returned early to ask for the camera permission.
        editor.putBoolean("start_camera_with_stream_value", !service.cameraStarted);
        editor.apply();
    }

    // Cycles the preview size setting 1, 2, 3, then back to 1; any value other than 3 is
    // incremented. A running preview is reopened through the restartCamera broadcast.
    public static void cycleCameraSize(ScreenStreamService service) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(service);
        int cameraSize = prefs.getInt("camera_size_value", 1);
        int nextSize = cameraSize != 3 ? cameraSize + 1 : 1;
        SharedPreferences.Editor editor = prefs.edit();

        editor.putInt("camera_size_value", nextSize);
        editor.apply();
        // Apply preview settings
        service.sendBroadcast(new Intent("com.cyledex.screenstream.free.restartCamera"));
    }

    // Stores the mode and updates the field, but starts no reset; the next stopStream reads the
    // stored mode again.
    public void setNetworkMode(int mode) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();

        editor.putString("network_mode_value", String.valueOf(mode));
        editor.apply();
        networkMode = mode;
    }

    // Copies the server executable for the closest available API level
    public static void copyServerBinary(ScreenStreamService service, Context context, String fileName) {
        // Tries asset directories from the running API level down to 14, for example android-29,
        // then android-28 and so on, under bin/<primary ABI>/. It stops at the first one holding
        // the file.
        String assetDir = null;

        for (int apiLevel = Build.VERSION.SDK_INT; apiLevel >= 14; apiLevel--) {
            assetDir = "bin/" + Build.CPU_ABI + "/android-" + apiLevel + "/";
            String assetPath = assetDir + fileName;
            boolean exists;
            try {
                // Opening and closing the asset only tests whether it exists; every IOException
                // counts as missing.
                context.getAssets().open(assetPath).close();
                exists = true;
            } catch (FileNotFoundException ex) {
                Log.w("AssetsHelper", "asset does not exist: " + ex.toString());
                exists = false;
            } catch (IOException ex) {
                Log.w("AssetsHelper", "asset does not exist: " + ex.toString());
                exists = false;
            }
            if (exists) {
                break;
            }
        }
        // If no level had the file, the loop ends on the level-14 path, the open below fails, and
        // only a log line is written.
        AssetManager assets = service.getAssets();
        try {
            InputStream stream = assets.open(assetDir + fileName);
            byte[] buffer = new byte[stream.available()];
            stream.read(buffer);
            stream.close();
            FileOutputStream output = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            output.write(buffer);
            output.flush();
            output.close();
            // The copy in the private files directory is made executable for all users, not only
            // its owner.
            service.getFileStreamPath(fileName).setExecutable(true, false);
        } catch (Exception ex) {
            MessageBuilder.logConcat("Failed to update asset file: ", fileName, "ScreenStreamService");
        }
    }

    // Opens chat for the current service. It always stops any previous chat first, then starts a
    // new one only with overlay permission (plus capture consent on Lollipop and later), chat
    // enabled and a known channel. It is synchronized with stopChatClient and connectChatChannel.
    public synchronized void startChat() {
        boolean permissionGranted = !(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                !Settings.canDrawOverlays(this));

        if (isLollipop && projectionIntent == null) {
            permissionGranted = false;
        }

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        boolean enableChat = prefs.getBoolean("enable_chat_value", true);
        String channel;

        // The channel is the Twitch channel name or the YouTube live chat id; every other mode or
        // service gives none.
        if (networkMode == 3 && getRtmpService().equals("twitch")) {
            channel = TwitchApiHelper.channel;
        } else if (networkMode == 3 && getRtmpService().equals("youtube")) {
            channel = YoutubeLiveHelper.liveChatId;
        } else {
            channel = null;
        }
        // Runs before the checks, so a call that cannot start a new chat still closes the old one.
        stopChatClient();
        if (permissionGranted && enableChat && !TextUtils.isEmpty(channel)) {
            if (getRtmpService().equals("twitch")) {
                // Twitch channels are joined in lower case; for example "SomeName" becomes
                // "#somename".
                connectChatChannel(channel.toLowerCase());
            } else if (getRtmpService().equals("youtube")) {
                // YouTube chat is polled instead: the shared timer is cancelled and replaced by a
                // new Timer that runs ChatPollTask once with no delay, and results arrive through
                // youtubeChatListener.
                YoutubeLiveHelper.cancelChatTimer();
                YoutubeLiveHelper.TimerCallback callback = youtubeChatListener;
                String liveChatId = YoutubeLiveHelper.liveChatId;
                YoutubeLiveHelper.cancelChatTimer();
                (YoutubeLiveHelper.chatTimer = new Timer()).schedule(new ChatPollTask(this, liveChatId, null, callback), 0L);
            }
            new Handler(getMainLooper()).post(new Runnable() {

                @Override
                public void run() {
                    // The chat window is built only once. Later starts reuse it and only add the
                    // connected message.
                    if (chatLayout == null) {
                        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                        chatLayout = (LinearLayout) inflater.inflate(R.layout.dialog_chatlist, null);
                        LinearLayout topLayout = (LinearLayout) chatLayout.findViewById(R.id.chat_list_top);
                        LinearLayout bottomLayout = (LinearLayout) chatLayout.findViewById(R.id.chat_list_bottom);
                        LinearLayout rightLayout = (LinearLayout) chatLayout.findViewById(R.id.chat_list_right);
                        ListView dialogListView = (ListView) chatLayout.findViewById(android.R.id.list);

                        // The adapter reads chatMessages directly, so entries added by
                        // onChatMessage appear after notifyDataSetChanged.
                        chatAdapter = new SimpleAdapter(ScreenStreamService.this,
                                chatMessages, R.layout.dialog_chatlist_item,
                                new String[]{"time", "message"}, new int[]{io.vallelin.locs.R.id.text1,
                                androidx.room.R.id.text2}) {

                            // Each row gets its text size from the dimension resource named after
                            // the setting; for example "small" uses chat_text_size_small.
                            @Override
                            public View getView(int position, View convertView, ViewGroup parent) {
                                View view = super.getView(position, convertView, parent);
                                String textSizeKey = prefs.getString("chat_text_size_value", "small");
                                ((TextView) view.findViewById(io.vallelin.locs.R.id.text1))
                                        .setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                                AppContext.getDimensionByName(ScreenStreamService.this,
                                                        "chat_text_size_" + textSizeKey));
                                TextView message = (TextView) view.findViewById(androidx.room.R.id.text2);
                                message.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                        AppContext.getDimensionByName(ScreenStreamService.this,
                                                "chat_text_size_" + textSizeKey));
                                // The message is set from the stored CharSequence again, so
                                // styling that SimpleAdapter's string binding would drop is kept.
                                message.setText(chatMessages.get(position).get("message"));

                                return view;
                            }

                        };

                        dialogListView.setAdapter(chatAdapter);
                        // Scrolls to the newest entry when the window opens.
                        dialogListView.setSelection(chatAdapter.getCount() - 1);
                        // Apply current user preference values
                        String chatLocation = prefs.getString("chat_location_value", "top");
                        // Height and width are percentages turned into weights for the spacer
                        // views, which get (100 - p) / p. For example, height 20 gives the spacer
                        // weight 4.0, so the list gets a fifth of the height if its own weight is
                        // 1.
                        int chatHeight = Integer.parseInt(prefs.getString("chat_height_value", "20"));
                        int chatWidth = Integer.parseInt(prefs.getString("chat_width_value", "100"));
                        if (chatLocation.equals("top")) {
                            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) topLayout.getLayoutParams();
                            layoutParams.weight = 0;
                            topLayout.setLayoutParams(layoutParams);

                            layoutParams = (LinearLayout.LayoutParams) bottomLayout.getLayoutParams();
                            // For "top", the bottom spacer takes the rest and the list fills from
                            // the top; "bottom" mirrors this and stacks from the bottom. Other
                            // values leave the layout's own weights.
                            layoutParams.weight = (float) (100 - chatHeight) / chatHeight;
                            bottomLayout.setLayoutParams(layoutParams);
                            dialogListView.setStackFromBottom(false);
                        } else if (chatLocation.equals("bottom")) {
                            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) topLayout.getLayoutParams();
                            layoutParams.weight = (float) (100 - chatHeight) / chatHeight;
                            topLayout.setLayoutParams(layoutParams);

                            layoutParams = (LinearLayout.LayoutParams) bottomLayout.getLayoutParams();
                            layoutParams.weight = 0;
                            bottomLayout.setLayoutParams(layoutParams);
                            dialogListView.setStackFromBottom(true);
                        }
                        // The right spacer always takes the leftover width, so the chat keeps to
                        // the left edge.
                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rightLayout.getLayoutParams();
                        layoutParams.weight = (float) (100 - chatWidth) / chatWidth;
                        rightLayout.setLayoutParams(layoutParams);
                        int windowType = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                                : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
                        // The chat overlay does not take focus or touches
                        final WindowManager.LayoutParams p = new WindowManager.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                windowType,
                                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                                PixelFormat.TRANSLUCENT);

                        p.x = 0;
                        p.y = 0;

                        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);

                        wm.addView(chatLayout, p);
                    }
                    // Added on every successful start, even when the window already existed.
                    onChatMessage(new Date(), getString(R.string.chat_connected));
                }

            });
            if (analytics != null) {
                Bundle params = new Bundle();

                params.putString("feature_name", "Start chat preview");
                analytics.a("feature", params);
            }
        }
    }

    // Loads the service from preferences on first use, with "twitch" as the default; later calls
    // return the cached field.
    public String getRtmpService() {
        if (rtmpService == null) {
            rtmpService = PreferenceManager.getDefaultSharedPreferences(this).getString("rtmp_stream_value", "twitch");
        }
        return rtmpService;
    }

    // Posts a notification for a saved recording that opens it in a video viewer. The large icon
    // is a media-store thumbnail found by matching _data to the path; failing that, an image
    // loaded from the file itself. Any failure leaves the notification without a large icon.
    public static void showRecordingNotification(ScreenStreamService instance, String title, String path, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);

        intent.setDataAndType(uri, "video/*");
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        PendingIntent pendingIntent = PendingIntent.getActivity(instance, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        // A null cursor or an empty result both leave the bitmap null, so the loader below is
        // used.
        Cursor cursor = instance.getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{"_id"},
                "_data=? ",
                new String[]{path}, null);
        Bitmap bitmap;

        // The cursor is closed in both branches.
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex("_id"));
            bitmap = MediaStore.Video.Thumbnails.getThumbnail(instance.getContentResolver(),
                    id,
                    MediaStore.Video.Thumbnails.MINI_KIND,
                    null);
            if (!cursor.isClosed()) {
                cursor.close();
            }
        } else {
            bitmap = null;
            if (cursor != null) {
                cursor.close();
            }
        }

        // future.get() blocks this thread until the load ends, using the direct executor.
        // Interruption or a load error is printed and leaves the bitmap null.
        if (bitmap == null) {
            try {
                ImageRequest request = new ImageRequest(instance)
                        .loadPath("file://" + path)
                        .applyOptions((BaseOptions) new BaseOptions()
                                .placeholderResource(R.drawable.ic_movie_black_36dp))
                        .applyOptions((BaseOptions) new BaseOptions()
                                .errorResource(R.drawable.ic_movie_black_36dp));
                // Integer.MIN_VALUE is passed for both the width and the height of the target.
                ImageFuture future = new ImageFuture<>(Integer.MIN_VALUE, Integer.MIN_VALUE);
                request.submitInto(future, future, request, ImageExecutors.direct);
                bitmap = (Bitmap) future.get();
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            } catch (ExecutionException ex) {
                ex.printStackTrace();
            }
        }
        // The viewer receives read permission for the URI, and the notification clears when
        // tapped.
        Notification notification = new NotificationCompat.Builder(instance, instance.channelId)
                .setContentTitle(title)
                .setContentText(path)
                .setSmallIcon(R.drawable.ic_stat_notification)
                .setLargeIcon(bitmap)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setColor(instance.getResources().getColor(R.color.myPrimaryColor))
                .build();

        // Pre-increment gives each recording its own id.
        instance.notificationManager.notify(++notificationId, notification);
    }

    // Replaces the foreground notification (id 1234). It needs ready, and either streaming or mode
    // 3 or 6. The colour follows state: red for ERROR, green for PLAYING, orange for PAUSED, blue
    // for STOPPED, and the app colour otherwise.
    public void showNotification(String title, String text) {
        if (streaming || networkMode == 3 || networkMode == 6) {
            if (ready) {
                Intent settingsIntent = new Intent(this, ScreenStreamActivity.class);

                settingsIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_SINGLE_TOP);

                PendingIntent pendingSettingsIntent = PendingIntent.getActivity(this, 0,
                        settingsIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                // All four broadcast intents use request code 0 but different actions, so they
                // stay separate. FLAG_CANCEL_CURRENT replaces each one on every update.
                PendingIntent pendingPlayIntent = PendingIntent.getBroadcast(this, 0,
                        new Intent("com.cyledex.screenstream.free.playStream"), PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                PendingIntent pendingPauseIntent = PendingIntent.getBroadcast(this, 0,
                        new Intent("com.cyledex.screenstream.free.pauseStream"), PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                PendingIntent pendingStopIntent = PendingIntent.getBroadcast(this, 0,
                        new Intent("com.cyledex.screenstream.free.stopStream"), PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                PendingIntent pendingControlsIntent = PendingIntent.getBroadcast(this, 0,
                        new Intent("com.cyledex.screenstream.free.switchControls"), PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                int id = R.color.myPrimaryColor;

                if (state != null) {
                    if (state.equals("ERROR")) {
                        id = android.R.color.holo_red_light;
                    } else if (state.equals("PLAYING")) {
                        id = android.R.color.holo_green_light;
                    } else if (state.equals("PAUSED")) {
                        id = android.R.color.holo_orange_light;
                    } else if (state.equals("STOPPED")) {
                        id = android.R.color.holo_blue_light;
                    }
                }

                NotificationCompat.Builder builder =
                        new NotificationCompat.Builder(this, channelId)
                                .setContentTitle(title)
                                .setContentText(text)
                                .setSmallIcon(R.drawable.ic_stat_notification)
                                .setContentIntent(pendingSettingsIntent)
                                .setAutoCancel(false)
                                .setColor(getResources().getColor(id))
                                .setPriority(NotificationCompat.PRIORITY_MAX);

                // A play or pause action appears only when play and pause can apply: an active
                // pipeline, or mode 3 or 6.
                if (nativeIsPipelineUsed() || networkMode == 3 || networkMode == 6) {
                    if ("PLAYING".equals(state)) {
                        // When is the current time minus the pipeline's running time, so the
                        // chronometer counts from the start. For example, 65000 ms running shows
                        // 1:05.
                        builder.addAction(R.drawable.ic_pause_white_24dp,
                                getString(R.string.button_pause),
                                pendingPauseIntent)
                                .setWhen(System.currentTimeMillis() - nativeGetPipelineRunningTime())
                                .setShowWhen(true)
                                .setUsesChronometer(true);
                    } else {
                        builder.addAction(R.drawable.ic_play_arrow_white_24dp,
                                getString(R.string.button_play),
                                pendingPlayIntent)
                                .setWhen(0L)
                                .setShowWhen(false)
                                .setUsesChronometer(false);
                    }
                }
                builder.addAction(R.drawable.ic_stop_white_24dp,
                        getString(R.string.button_stop),
                        pendingStopIntent);
                if (PreferenceManager.getDefaultSharedPreferences(this)
                        .getBoolean("allow_stream_control_value", PreferenceActivity.defaultAllowStreamControl)) {
                    builder.addAction(R.drawable.ic_group_work_white_24dp,
                            getString(R.string.button_controls),
                            pendingControlsIntent);
                }
                // startForeground with the same id updates the existing notification in place.
                startForeground(1234, builder.build());
            }
        }
    }

    // Safe to call repeatedly; only a running timer is cancelled.
    public void cancelAutoStop() {
        if (autoStopTimer != null) {
            autoStopTimer.cancel();
            autoStopTimer = null;
        }
    }

    // Adds to the remaining time. For example, 60000 plus 300000 gives 360000. If a timer was
    // running it is cancelled, and MainRunnable is posted again; limitReached is cleared either
    // way.
    public void extendTime(long millis) {
        boolean wasRunning = autoStopTimer != null;

        cancelAutoStop();
        remainingMillis += millis;
        if (wasRunning) {
            new Handler(getMainLooper()).post(new MainRunnable(this));
        }
        limitReached = false;
    }

    // Turns the capture consent result into a MediaProjection and builds the encoder on it. Null
    // data withdraws consent by clearing projectionIntent but leaves any running projection. A
    // second non-null call while a projection exists changes nothing.
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void startMediaProjection(Intent data) {
        // projectionIntent is stored before the try, so it stays set even when building the
        // projection fails.
        if (data != null) {
            if (mediaProjection == null) {
                projectionIntent = data;
                try {
                    // From Android 10 a projection is only granted to a service already in the
                    // foreground with the media projection type.
                    if (isQOrLater) {
                        startForeground(1234, new NotificationCompat.Builder(this, channelId)
                                .setSmallIcon(R.drawable.ic_stat_notification).build(),
                                ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
                    }
                    MediaProjectionManager mediaProjectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);

                    // A clone of the stored intent is passed, so the stored intent is not handed
                    // over itself.
                    MediaProjection projection = mediaProjectionManager.getMediaProjection(Activity.RESULT_OK,
                            (Intent) projectionIntent.clone());
                    // When the projection stops, the field goes back to null, so the next consent
                    // result can build a new one.
                    projection.registerCallback(new MediaProjection.Callback() {

                        @Override
                        public void onStop() {
                            super.onStop();
                            mediaProjection = null;
                        }

                    }, null);
                    mediaProjection = projection;
                    configureMediaEncoder();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } else {
            // Without consent, overlays and NSD registration are blocked on Lollipop and later.
            projectionIntent = null;
        }
    }

    // May be called from any thread. The list and adapter are changed together on the main thread,
    // and the time is formatted with the default locale's time format.
    @Override
    public void onChatMessage(final Date time, final CharSequence message) {
        new Handler(getMainLooper()).post(new Runnable() {

            @Override
            public void run() {
                if (chatMessages != null) {
                    Map<String, CharSequence> item = new HashMap<>();

                    item.put("time", SimpleDateFormat.getTimeInstance().format(time));
                    item.put("message", message);
                    chatMessages.add(item);
                }

                if (chatAdapter != null) {
                    chatAdapter.notifyDataSetChanged();
                }
            }

        });
    }

    // Stores the service and updates the cached field; like setNetworkMode, it starts no reset.
    public void setRtmpService(String rtmpService) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();

        editor.putString("rtmp_stream_value", rtmpService);
        editor.apply();
        this.rtmpService = rtmpService;
    }

    // Run once from the static block after the libraries load.
    public static native boolean nativeClassInit();

    private native void nativeStopAudioRecordService();

    private native void nativeStopNoRootService();

    public final native void nativeFinalize();

    public final native long nativeGetPipelineRunningTime();

    public final native void nativeInit();

    public final native boolean nativeIsPipelineUsed();

    public final native boolean nativeMuteAudio();

    public final native void nativePause();

    public final native void nativePlay();

    public final native void nativeSaveFormat(byte[] header1, int header1Length, byte[] header2, int header2Length);

    public final native void nativeSendEos();

    public final native void nativeStopEncService();

    public final native void nativeUpdateAudioVolume(int left, int right);

    // JNI binds this method by name and parameter types, so any change to this list has to be
    // matched in the native library.
    public final native void nativeUpdateData(int audioSource,
                                              int audioBitrate,
                                              boolean keepInternalAudio,
                                              int networkMode, String ipAddress, int port,
                                              String rtmpService, String streamUrl,
                                              boolean authenticate, String authUser, String authPass,
                                              String recordingPath,
                                              String videoEffect,
                                              boolean reverseColor,
                                              boolean autoRotate,
                                              int rotation,
                                              int framerate, int videoCodec, int videoBitrate,
                                              int videoQuality, int videoWidth, int videoHeight,
                                              String streamFormat, boolean multicast,
                                              boolean backgroundMode,
                                              boolean isLollipop,
                                              boolean isQOrLater,
                                              boolean adaptiveBitrate,
                                              String audioFile);

    public final native void nativeWriteInternalAudioBuffer(ByteBuffer data, int size, long timePosition);

    public final native void nativeWriteVideoBuffer(ByteBuffer data, int size, long timePosition);

    // START_STICKY lets the system recreate the service after it is killed; the start intent is
    // not read here.
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return Service.START_STICKY;
    }

    // Maps each registered action to a service call. Power and battery broadcasts keep
    // powerConnected current for isUsbMode, and screen-off can end a recording or RTMP stream.
    public class ActionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.cyledex.screenstream.free.playStream")) {
                ScreenStreamService.this.playStream();
            } else if (intent.getAction().equals("com.cyledex.screenstream.free.pauseStream")) {
                ScreenStreamService.this.pauseStream();
            } else if (intent.getAction().equals("com.cyledex.screenstream.free.stopStream")) {
                ScreenStreamService.this.stopStream();
            } else if (intent.getAction().equals("com.cyledex.screenstream.free.switchCamera")) {
                toggleCameraPreview(ScreenStreamService.this);
            } else if (intent.getAction().equals("com.cyledex.screenstream.free.restartCamera")) {
                ScreenStreamService.this.restartCamera();
            } else if (intent.getAction().equals("com.cyledex.screenstream.free.switchControls")) {
                // Switching controls on while the activity is shown but overlays are not allowed
                // opens the overlay permission screen. Without the activity, showStreamControls
                // runs and makes its own permission check.
                if (controlsView == null) {
                    if (ScreenStreamActivity.instance != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                            && !Settings.canDrawOverlays(ScreenStreamService.this)) {
                        Toast.makeText(ScreenStreamService.this,
                                R.string.consent_permission_message, Toast.LENGTH_LONG).show();

                        Intent permissionIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);

                        permissionIntent.setData(Uri.parse("package:" + getPackageName()));
                        ScreenStreamActivity.instance.startActivity(permissionIntent);
                    } else {
                        ScreenStreamService.this.showStreamControls();
                    }
                } else {
                    ScreenStreamService.this.removeStreamControls();
                }
                // Sent after every switchControls action, closing system dialogs such as the
                // notification shade where the button was pressed.
                context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
            } else if (intent.getAction().equals("com.cyledex.screenstream.free.stopService")) {
                // Only the activity is finished; the service keeps running.
                Activity activity = ScreenStreamActivity.instance;
                if (activity != null) {
                    activity.finish();
                }
            } else if (intent.getAction().equals(Intent.ACTION_POWER_CONNECTED)) {
                ScreenStreamService.this.powerConnected = true;
            } else if (intent.getAction().equals(Intent.ACTION_POWER_DISCONNECTED)) {
                ScreenStreamService.this.powerConnected = false;
            } else if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
                // Only a USB plug counts: AC or wireless power gives false here, even after
                // ACTION_POWER_CONNECTED set it to true.
                int source = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);

                ScreenStreamService.this.powerConnected = source == BatteryManager.BATTERY_PLUGGED_USB;
            } else if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
                // The headset state extra is 0 or 1; -1 stands for a missing extra.
                int state = intent.getIntExtra("state", -1);

                if (state == 0) {
                    ScreenStreamService.this.headsetPlugged = false;
                } else if (state == 1) {
                    ScreenStreamService.this.headsetPlugged = true;
                }
            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                // Stops only a running mode 3 or 6 session that is ready, and only when
                // stop_with_screen_lock is set.
                if (streaming && ready && (networkMode == 3 || networkMode == 6)
                        && PreferenceManager.getDefaultSharedPreferences(ScreenStreamService.this)
                        .getBoolean("stop_with_screen_lock_value", false)) {
                    ScreenStreamService.this.stopStream();
                }
            }
        }

    }

    // Connection test for isPortOpen. portOpen is written once at the end of run, and the caller
    // reads it after join.
    public class PortChecker implements Runnable {

        public boolean portOpen = false;
        public int port;

        public PortChecker(int port) {
            this.port = port;
        }

        @Override
        public void run() {
            boolean portOpen = false;

            try {
                // The Socket constructor connects or throws, so reaching the check means the port
                // accepted the connection.
                Socket socket = new Socket("localhost", port);
                if (socket.isConnected()) {
                    socket.close();
                    portOpen = true;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                portOpen = false;
            }
            this.portOpen = portOpen;
        }

    }

    // Background part of stopStream. It restarts the HTTP or playlist server, installs the helper
    // binaries, checks that the capture server and the internal audio server answer, and launches
    // missing ones with one root request. It then starts the stream or reports STOPPED.
    // autoRestart is true for modes other than 3 and 6.
    public class StreamStartTask extends AsyncTask<Void, Void, Void> {

        /**
         * serverReady is true when the internal audio server answers, or the audio permission is
         * held on Android Q and later, or no check applies. streamStarted is true when both it and
         * ready are true.
         */
        public boolean serverReady;
        public boolean streamStarted;
        public boolean autoRestart = false;
        /**
         * Name and port of the capture helper this codec needs. A port of 0 means no helper is
         * used, which is the Lollipop-and-later path.
         */
        public String serverName = null;
        public int serverPort = 0;
        /**
         * Shell commands gathered in doInBackground and run together in one root request by
         * runStartupCommands.
         */
        public List<String> startupCommands = new ArrayList<>();

        public StreamStartTask(boolean autoRestart) {
            this.autoRestart = autoRestart;
        }

        // Runs the collected startup commands as root and checks the servers again
        public static void runStartupCommands(StreamStartTask task, String shell) {
            ScreenStreamService service = task.service();
            // The native side of each helper not yet ready is stopped before launching, keyed by
            // server name; the audio one only when the audio server is not ready.
            if (!service.ready) {
                if (task.serverName.equals("ScreenStreamServerNR")) {
                    invokeStopNoRoot(service);
                } else if (task.serverName.equals("ScreenStreamEncServer")) {
                    service.nativeStopEncService();
                }
            }
            if (!task.serverReady) {
                invokeStopAudioRecord(service);
            }
            // A named shell comes from the RootShell pool; a null or empty name uses the pool's
            // default shell. A ShellException is printed and the checks below still run.
            try {
                if (shell != null && !shell.equals("")) {
                    RootShell.pool.get(RootShell.Spec.of(0, shell), null)
                            .run(task.startupCommands, null, null, false);
                } else {
                    RootShell.pool.defaultShell.run(task.startupCommands, null, null, false);
                }
            } catch (RootShell.ShellException ex) {
                ex.printStackTrace();
            }
            // Waits a second for the launched helpers, then checks their ports again. The capture
            // check sends the settings with pushNativeData first, and 45554 is the port checked
            // for the audio server.
            try {
                Thread.sleep(1000L);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
            if (!service.ready) {
                service.pushNativeData();
                service.ready = service.isPortOpen(task.serverPort);
            }
            if (!task.serverReady) {
                task.serverReady = service.isPortOpen(45554);
            }
            // The outcome is stored on the task only; doInBackground reads ready afterwards.
            task.streamStarted = service.ready && task.serverReady;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Order: end encoding, rebuild or stop the HTTP server (mode 4) and the playlist
            // server (mode 5), cancel a pending countdown, copy the helper binaries, check helpers
            // and the audio server, launch missing ones as root, then start the stream or report
            // STOPPED.
            stopEncoding();
            // stopHttpServer always leaves httpServer null, so mode 4 extracts the HTML assets and
            // builds a new server each time. The server listens on the configured port.
            if (networkMode == 4) {
                stopHttpServer();

                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ScreenStreamService.this);
                int port = prefs != null
                        ? Integer.parseInt(prefs.getString("server_port_value", PreferenceActivity.defaultServerPort))
                        : 0;

                if (httpServer == null) {
                    try {
                        AppContext.extractAssets(ScreenStreamService.this, "text/html",
                                getCacheDir().getAbsolutePath() + "/www");
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    httpServer = new StreamServer(port, getCacheDir().getAbsolutePath() + "/www/text/html");
                    httpServer.listener = new StreamServerListener(ScreenStreamService.this);
                }
            } else {
                stopHttpServer();
            }
            // The playlist server serves files/www and is created once; the starter thread is
            // joined, so this step finishes before the helper checks.
            if (networkMode == 5) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ScreenStreamService.this);
                int port = prefs != null
                        ? Integer.parseInt(prefs.getString("server_port_value", PreferenceActivity.defaultServerPort))
                        : 0;

                File path = new File(getFilesDir() + "/www");

                path.mkdir();
                if (playlistServer == null) {
                    playlistServer = new PlaylistServer(null, port, path, false);
                }
                // Any mode other than 5 closes playlist connections.
                Thread t = new Thread(new PlaylistServerStarter(ScreenStreamService.this));
                t.start();
                try {
                    t.join();
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
            } else {
                stopConnections();
            }

            // A pending countdown from playStream() must not start a stream during the reset.
            if (startCountdownTimer != null) {
                startCountdownTimer.cancel();
            }

            // Copy local server apps
            copyServerBinary(ScreenStreamService.this, ScreenStreamService.this, "ScreenStreamServerNR");
            // The encoder server binary is copied only from Jelly Bean MR2 on; the no-root server
            // is always copied.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                copyServerBinary(ScreenStreamService.this, ScreenStreamService.this, "ScreenStreamEncServer");
            }

            // Check servers and clients
            if (videoCodec < 8) {
                // Codec ids below 8 use ScreenStreamServerNR on 45552. Higher ids below Lollipop
                // use ScreenStreamEncServer on 45553. From Lollipop the MediaProjection path needs
                // no helper, so ready is set at once.
                serverName = "ScreenStreamServerNR";
                serverPort = 45552;
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                serverName = "ScreenStreamEncServer";
                serverPort = 45553;
            } else {
                ready = true;
            }
            if (serverPort != 0) {
                ready = isPortOpen(serverPort);
            }
            // Check the internal audio server
            serverReady = true;
            // The audio server port is checked from KitKat up to but not including Marshmallow,
            // when root is available. From Android Q the record-audio permission decides instead.
            // Every other case counts as ready.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                    && RootShell.check(RootShell.run("su", RootShell.defaultConfig, null, false), true)) {
                serverReady = isPortOpen(45554);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                serverReady = ContextCompat.checkSelfPermission(ScreenStreamService.this,
                        Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
            }
            // Root is tried only when something is still missing; without root, the missing parts
            // stay unstarted and the STOPPED branch follows.
            streamStarted = ready && serverReady;

            // Start all servers with one su request
            if (!streamStarted && RootShell.check(RootShell.run("su", RootShell.defaultConfig, null, false), true)) {
                // The capture helper is launched from the private files directory in the
                // background, for example "<files>/ScreenStreamServerNR &".
                if (!ready) {
                    String startupCommand = getFilesDir().getAbsolutePath() + "/" + serverName + " &";

                    startupCommands.add(startupCommand);
                }
                if (!serverReady) {
                    // The audio server launch is built only in the KitKat-to-Lollipop band checked
                    // for it above.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT &&
                            Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        String nativeLibraryDir = getApplicationInfo().nativeLibraryDir;

                        // On KitKat the audio server runs from a dex file extracted from the
                        // assets, falling back to the package code path when no file object is
                        // returned.
                        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                            AssetManager assets = getAssets();
                            try {
                                InputStream stream = assets.open("dex/iar_server.dex");
                                byte[] buffer = new byte[stream.available()];
                                stream.read(buffer);
                                stream.close();
                                FileOutputStream output = openFileOutput("iar_server.dex", Context.MODE_PRIVATE);
                                output.write(buffer);
                                output.flush();
                                output.close();
                            } catch (Exception ex) {
                                MessageBuilder.logConcat("Failed to update asset file: ", "iar_server.dex",
                                        "ScreenStreamService");
                            }
                            File dexFile = getFileStreamPath("iar_server.dex");
                            String apkFile = getPackageCodePath();

                            // getFileStreamPath returns a File even for a missing file, so the
                            // extracted path is normally the one used.
                            if (dexFile != null) {
                                apkFile = dexFile.getAbsolutePath();
                            }
                            Context applicationContext = getApplicationContext();
                            String[] serverArgs = {nativeLibraryDir, "&"};
                            String appProcess = ShellCommandHelper.getAppProcess();
                            ArrayList<String> commands = new ArrayList<>();
                            commands.add(ShellCommandBuilder.buildLaunchCommand(apkFile == null
                                            ? applicationContext.getPackageCodePath() : apkFile,
                                    AudioRecordServer.class.getName(), appProcess,
                                    ShellCommandHelper.getLaunchPrefix(appProcess), serverArgs,
                                    "com.cyledex.screenstream.free:iar_server"));
                            startupCommands.addAll(commands);
                        } else {
                            Context applicationContext = getApplicationContext();
                            String[] serverArgs = {nativeLibraryDir, "&"};
                            ArrayList<String> preCommands = new ArrayList<>();
                            ArrayList<String> postCommands = new ArrayList<>();
                            // From Lollipop a relocated app_process is set up by
                            // ShellCommandHelper, which fills the commands to run before and after
                            // the launch.
                            String appProcess = ShellCommandHelper.getRelocatedAppProcess(applicationContext, null,
                                    preCommands, postCommands, null);
                            // The line starts with #, which the shell treats as a comment, so it
                            // records the chosen path without running anything.
                            preCommands.add(0, "#app_process=" + appProcess);
                            // Patch the SELinux policy once
                            Boolean injected = ShellPolicy.injected;
                            // The policy command is added while ShellPolicy.injected is null or
                            // false. It is set to true only when it was already non-null, so a
                            // null value adds the command on every run.
                            if (injected == null || !injected) {
                                StringBuilder builder = new StringBuilder("supolicy --live");
                                for (String policy : ShellPolicy.policies) {
                                    builder.append(" \"");
                                    builder.append(policy);
                                    builder.append("\"");
                                }
                                preCommands.add(builder.append(" >/dev/null 2>/dev/null").toString());
                                if (ShellPolicy.injected != null) {
                                    ShellPolicy.injected = true;
                                }
                            }
                            // Final order: pre-commands (including any policy patch), the launch
                            // command, then post-commands. When no relocated app_process was
                            // found, the standard one is used.
                            ArrayList<String> commands = new ArrayList<>(preCommands);
                            if (appProcess == null) {
                                appProcess = ShellCommandHelper.getAppProcess();
                            }
                            commands.add(ShellCommandBuilder.buildLaunchCommand(applicationContext.getPackageCodePath(),
                                    AudioRecordServer.class.getName(), appProcess,
                                    ShellCommandHelper.getLaunchPrefix(appProcess), serverArgs,
                                    "com.cyledex.screenstream.free:iar_server"));
                            commands.addAll(postCommands);
                            startupCommands.addAll(commands);
                        }
                    }
                }
                // An exception while waiting for StartupCommandsRunner cancels the task, which still
                // ends through onCancelled.
                if (!startupCommands.isEmpty()) {
                    try {
                        Thread t = new Thread(new StartupCommandsRunner(this));

                        t.start();
                        t.join();
                    } catch (Exception ex) {
                        cancel(true);
                    }
                }
            }
            // Only tasks created with autoRestart (modes other than 3 and 6) start streaming on
            // their own, and only once ready. Every other outcome reports STATE//STOPPED, which
            // brings back the controls for modes 3 and 6.
            if (autoRestart && ready) {
                startStream();
                return null;
            }
            // setMessage is called from the background thread here, and the main-thread parts of
            // its handling are posted.
            ScreenStreamService.this.setMessage("STATE//STOPPED");
            return null;
        }

        /**
         * Cancelling goes to onCancelled instead of onPostExecute, so both call
         * finishStartupChecks.
         */
        @Override
        protected void onCancelled(Void result) {
            finishStartupChecks();
        }

        @Override
        protected void onPostExecute(Void result) {
            finishStartupChecks();
        }

        /**
         * Tells the UI on the main thread that the checks have begun, before doInBackground runs.
         */
        @Override
        protected void onPreExecute() {
            Intent intent = new Intent(RECEIVER_ACTION);

            intent.putExtra("com.cyledex.screenstream.free.startStartupChecks", true);
            sendBroadcast(intent);
        }

        /**
         * Runs on both completion and cancel, so starting is always cleared and stopStream works
         * again.
         */
        public final void finishStartupChecks() {
            Intent intent = new Intent(RECEIVER_ACTION);
            intent.putExtra("com.cyledex.screenstream.free.endStartupChecks", true);
            sendBroadcast(intent);
            // Mode 7 also removes the foreground notification when the checks end.
            if (networkMode == 7) {
                NotificationManager manager = notificationManager;
                if (manager != null) {
                    manager.cancel(1234);
                }
            }
            starting = false;
        }

        /**
         * Gives the static runStartupCommands access to the service that owns this task.
         */
        private ScreenStreamService service() {
            return ScreenStreamService.this;
        }

    }

    // Local binder: clients in the same process call getService to reach this instance directly.
    public class LocalBinder extends Binder {
        public ScreenStreamService getService() {
            return ScreenStreamService.this;
        }
    }

}
