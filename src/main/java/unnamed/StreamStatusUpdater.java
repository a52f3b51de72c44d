/*
 * Rewrites a StreamingFragment's layouts, messages, banner image and buttons to match the shared
 * static StreamingFragment.streamService on each run. A pass first picks one state: no network
 * address, missing storage permission, service not ready or capture not granted, time limit
 * reached, or streaming. In the streaming state it fills the information panel according to the
 * network mode. A second block, run whenever the fragment is attached, sets the upgrade and
 * other-app views and the RTMP login buttons. It then shows the signed-in account and the playback
 * FABs, or hides them and sends a login error to the service. The runnable keeps no state besides
 * the fragment, so each run works only from the current service fields, flags and preferences.
 */
package unnamed;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.method.LinkMovementMethod;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.connectsdk.device.ConnectableDevice;
import com.cyledex.screenstream.ScreenStreamActivity;
import com.cyledex.screenstream.free.R;
import com.cyledex.screenstream.service.ScreenStreamService;

/**
 * Updates the layouts and buttons of a StreamingFragment from the state of the streaming service.
 */
public class StreamStatusUpdater implements Runnable {
    /**
     * The fragment whose public view fields are rewritten; only a few of them, such as the FABs
     * and some message views, are null-checked before use, and the rest are assumed present.
     */
    public final StreamingFragment fragment;

    /** Creates an updater for the given fragment. */
    public StreamStatusUpdater(StreamingFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Must run on the thread that owns the fragment's views, since it changes them directly.
     */
    @Override
    public void run() {
        // Read once into a local so the whole pass sees one service instance even if the static
        // field changes; when it is null the pass does nothing at all.
        ScreenStreamService streamService = StreamingFragment.streamService;

        // Update streaming layout.
        // Network modes: 1 TCP, 2 RTSP, 3 RTMP, 4 HTTP or device, 6 file recording
        if (streamService != null) {
            // The error message takes precedence over the last streaming message; when both are
            // null the text view keeps its previous text.
            String streamingMessage = streamService.errorMessage != null
                    ? streamService.errorMessage : streamService.lastStreamingMessage;

            if (streamingMessage != null) {
                fragment.streamingMessageView.setText(streamService.errorMessage != null
                        ? streamService.errorMessage : streamService.lastStreamingMessage);
            }

            // Assigned inside the else-if condition below, so the permission and readiness
            // branches run only while the fragment has an activity; with no activity and a usable
            // address, the whole layout section is skipped.
            Activity activity;

            // Show the network error when there is no IP address outside of file recording
            if (streamService.networkMode != 6
                    && streamService.ipAddress == null) {
                // No-network state: the start prompt is hidden and the streaming layout shown, so
                // that its error panel is visible instead of the information or warning panel.
                fragment.startServiceInformationLayout.setVisibility(View.GONE);
                fragment.streamingLayout.setVisibility(View.VISIBLE);

                // There is no network connection.
                fragment.streamingErrorLayout.setVisibility(View.VISIBLE);
                fragment.streamingInformationLayout.setVisibility(View.GONE);
                fragment.streamingWarningLayout.setVisibility(View.GONE);
                if (fragment.streamingErrorMessage != null) {
                    fragment.streamingErrorMessage.setText(R.string.no_network_message);
                }

                // Disable streaming FABs
                if (fragment.playButton != null) fragment.playButton.setEnabled(false);
                if (fragment.pauseButton != null) fragment.pauseButton.setEnabled(false);
                if (fragment.stopButton != null) fragment.stopButton.setEnabled(false);

            } else if ((activity = fragment.getActivity()) != null) {
                // File recording needs write access to external storage; until it is granted, the
                // start prompt replaces the streaming layout and a tap asks for the permission.
                // The FABs are not disabled in this branch.
                if (streamService.networkMode == 6
                        && ContextCompat.checkSelfPermission(activity,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    fragment.streamingLayout.setVisibility(View.GONE);
                    fragment.startServiceInformationLayout.setVisibility(View.VISIBLE);
                    fragment.startServiceMessage.setText(R.string.required_storage_permission_message);
                    // A new listener is created on every pass and replaces the previous one rather
                    // than adding to it.
                    fragment.startServiceInformationLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            StreamingFragment.requestStoragePermission(fragment);
                        }
                    });

                } else if (!streamService.ready
                        || streamService.isLollipop && streamService.projectionIntent == null) {
                    // The prompt replaces the streaming layout when the service is not ready, or
                    // when it is on the isLollipop path without a projection intent. Because &&
                    // binds tighter than ||, the projection check applies only when isLollipop is
                    // true.
                    fragment.streamingLayout.setVisibility(View.GONE);
                    fragment.startServiceInformationLayout.setVisibility(View.VISIBLE);

                    // Below API 21 the prompt shows the no-root instructions, formatted with a
                    // download URL string, and a tap opens the instructions screen; from API 21 on
                    // it asks for capture permission instead.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        fragment.startServiceMessage.setText(
                                fragment.getString(R.string.no_root_instructions_message,
                                        fragment.getString(R.string.startup_tool_download_url)));

                        fragment.startServiceInformationLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The activity is fetched again at tap time and null-checked, so a
                                // tap after the fragment is detached does nothing; the cast
                                // requires the host to be a ScreenStreamActivity.
                                ScreenStreamActivity activity = (ScreenStreamActivity) fragment.getActivity();

                                if (activity != null) {
                                    activity.showInstructions(v);
                                }
                            }
                        });

                        // -1 stands for an unknown value; if reading the setting throws, the value
                        // stays -1, which counts as not enabled below and shows the USB debugging
                        // hint.
                        int adbEnabled = -1;

                        try {
                            // Before API 17 the ADB flag is read from Settings.Secure, and from
                            // API 17 on from Settings.Global; the default 0 is used when the key
                            // is absent.
                            adbEnabled = Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1
                                    ? Settings.Secure.getInt(fragment.getActivity().getContentResolver(),
                                    Settings.Secure.ADB_ENABLED, 0)
                                    : Settings.Global.getInt(fragment.getActivity().getContentResolver(),
                                    Settings.Global.ADB_ENABLED, 0);
                        } catch (Exception e) {
                            // The stack trace is printed and the pass continues with adbEnabled
                            // still at -1.
                            e.printStackTrace();
                        }

                        // Only the value 1 hides the hint; 0, -1 or any other value shows it.
                        if (adbEnabled == 1) {
                            fragment.usbDebuggingLayout.setVisibility(View.GONE);
                        } else {
                            fragment.usbDebuggingLayout.setVisibility(View.VISIBLE);
                        }

                    } else {
                        // From API 21 on, tapping the prompt starts the screen-capture permission
                        // request through StreamingFragment.
                        fragment.startServiceMessage.setText(R.string.required_capture_permission_message);
                        fragment.startServiceInformationLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                StreamingFragment.startScreenCapture(fragment);
                            }
                        });
                    }

                    // Disable streaming FABs
                    if (fragment.playButton != null) fragment.playButton.setEnabled(false);
                    // setEnabled(false) keeps the FABs visible but inactive; nothing in this
                    // updater enables them again, and the login section below only shows or hides
                    // them.
                    if (fragment.pauseButton != null) fragment.pauseButton.setEnabled(false);
                    if (fragment.stopButton != null) fragment.stopButton.setEnabled(false);

                } else {
                    // The service is ready and permitted, so both prompts are cleared, and
                    // limitReached then decides between the end-time layout and the streaming
                    // layout.
                    fragment.startServiceInformationLayout.setVisibility(View.GONE);
                    fragment.usbDebuggingLayout.setVisibility(View.GONE);

                    if (streamService.limitReached) {
                        // When the limit is reached, the end-time layout replaces the streaming
                        // layout, and none of the per-mode information, listener or network
                        // warning below is updated.
                        fragment.streamingLayout.setVisibility(View.GONE);
                        fragment.endTimeLayout.setVisibility(View.VISIBLE);

                    } else {
                        fragment.endTimeLayout.setVisibility(View.GONE);
                        fragment.streamingLayout.setVisibility(View.VISIBLE);

                        // The extend button is hidden when the user is subscribed, when no video
                        // is available for the activity, or when the feature flag is off; it is
                        // shown only when all three allow it.
                        if (ScreenStreamActivity.IS_SUBSCRIBED
                                || !AppContext.isVideoAvailable(fragment.getActivity())
                                || !FeatureFlags.timeExtensionEnabled) {
                            fragment.timeExtendButton.hide();
                        } else {
                            fragment.timeExtendButton.show();
                        }

                        // The information panel is filled only when its message view exists and
                        // the fragment is attached, because the steps below need getActivity and
                        // getResources.
                        if (fragment.streamingInformationMessage != null
                                && fragment.isAdded()) {
                            // Read here for the use_usb_value flag checked in the HTTP, RTSP and
                            // TCP branches.
                            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(fragment.getActivity());

                            // Error and warning layouts are reset here, and the information hidden
                            // by the no-network state is shown again; the mobile-network check
                            // below may show the warning again in the same pass.
                            fragment.streamingInformationLayout.setVisibility(View.VISIBLE);
                            fragment.streamingErrorLayout.setVisibility(View.GONE);
                            fragment.streamingWarningLayout.setVisibility(View.GONE);

                            // The main tips show only below API 21. The additional tips and
                            // message are cleared next and shown again only by the mode branches
                            // that need them.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                                fragment.streamingTipsLayout.setVisibility(View.VISIBLE);
                                fragment.mainTipsView.setVisibility(View.VISIBLE);

                            } else {
                                fragment.streamingTipsLayout.setVisibility(View.GONE);
                                fragment.mainTipsView.setVisibility(View.GONE);
                            }

                            fragment.additionalTipsView.setText(null);
                            fragment.additionalTipsView.setVisibility(View.GONE);

                            fragment.additionalMessageView.setText(null);
                            fragment.additionalMessageView.setVisibility(View.GONE);

                            // Update streaming information image and message
                            if (streamService.networkMode == 3) {
                                // Because && binds tighter than ||, the sign-in check applies only
                                // to "youtube". "facebook" and "twitch" always get the API
                                // message, "youtube" gets it only with sign-in enabled, and any
                                // other service gets the plain RTMP message.
                                if (streamService.getRtmpService().equals("facebook")
                                        || streamService.getRtmpService().equals("twitch")
                                        || streamService.getRtmpService().equals("youtube")
                                        && AppLinkHelper.isYouTubeSignInEnabled(fragment.getActivity())) {
                                    fragment.streamingInformationMessage.setText(R.string.streaming_message_rtmp_with_api);
                                } else {
                                    fragment.streamingInformationMessage.setText(R.string.streaming_message_rtmp);
                                }

                                // Each known service name selects its own banner drawable and
                                // background colour; any other name falls back to the generic RTMP
                                // banner.
                                String service = streamService.getRtmpService();

                                if (service.equals("twitch")) {
                                    fragment.streamingImage.setImageResource(R.drawable.ban_twitch);
                                    fragment.streamingImage.setBackgroundColor(Color.parseColor("#6441a5"));
                                } else if (service.equals("youtube")) {
                                    fragment.streamingImage.setImageResource(R.drawable.ban_youtube);
                                    fragment.streamingImage.setBackgroundColor(Color.parseColor("#b90000"));
                                } else if (service.equals("facebook")) {
                                    fragment.streamingImage.setImageResource(R.drawable.ban_facebook);
                                    fragment.streamingImage.setBackgroundColor(Color.parseColor("#4867aa"));
                                } else if (service.equals("ustream")) {
                                    fragment.streamingImage.setImageResource(R.drawable.ban_ustream);
                                    fragment.streamingImage.setBackgroundColor(Color.parseColor("#414246"));
                                } else {
                                    fragment.streamingImage.setImageResource(R.drawable.ban_rtmp);
                                    fragment.streamingImage.setBackgroundColor(Color.parseColor("#e1d228"));
                                }

                            } else if (streamService.networkMode == 4) {
                                // A non-null deviceName means casting to a device; a null one
                                // means plain HTTP streaming from streamUrl.
                                if (streamService.deviceName != null) {
                                    ConnectableDevice castDevice = streamService.castDevice;
                                    // castDevice decides the message: it names the connected
                                    // device's friendly name, or says that no device is connected
                                    // when castDevice is null.
                                    if (castDevice != null) {
                                        fragment.streamingInformationMessage.setText(
                                                fragment.getString(R.string.device_streaming_url_message,
                                                        castDevice.getFriendlyName()));
                                    } else {
                                        fragment.streamingInformationMessage
                                                .setText(R.string.device_streaming_not_connected_message);
                                    }

                                    // Device names are matched exactly, with the literal on the
                                    // left so a null name cannot throw; unknown names get the
                                    // ban_upnp banner.
                                    if ("Chromecast".equals(streamService.deviceName)) {
                                        fragment.streamingImage.setImageResource(R.drawable.ban_chromecast);
                                        fragment.streamingImage.setBackgroundColor(Color.parseColor("#fafafa"));

                                    } else if ("Roku".equals(streamService.deviceName)) {
                                        fragment.streamingImage.setImageResource(R.drawable.ban_roku);
                                        fragment.streamingImage.setBackgroundColor(Color.parseColor("#ffffff"));

                                    } else {
                                        fragment.streamingImage.setImageResource(R.drawable.ban_upnp);
                                        fragment.streamingImage.setBackgroundColor(Color.parseColor("#ffffff"));
                                    }

                                } else {
                                    fragment.streamingInformationMessage.setText(
                                            fragment.getString(R.string.http_streaming_url_message,
                                                    streamService.streamUrl));

                                    fragment.streamingImage.setImageResource(R.drawable.ban_http);
                                    fragment.streamingImage.setBackgroundColor(Color.parseColor("#1dc5cf"));

                                    // The help text shows only while the native pipeline is not in
                                    // use, and LinkMovementMethod makes the links inside it
                                    // respond to taps.
                                    if (!streamService.nativeIsPipelineUsed()) {
                                        fragment.additionalMessageView.setText(R.string.streaming_message_http);
                                        fragment.additionalMessageView.setVisibility(View.VISIBLE);
                                        fragment.additionalMessageView.setMovementMethod(LinkMovementMethod.getInstance());
                                    }

                                    // The USB tip needs both a connected power source and the
                                    // use_usb_value preference, and it turns the tips layout back
                                    // on even where it was hidden above for API 21 and up.
                                    if (streamService.powerConnected
                                            && sharedPreferences.getBoolean("use_usb_value", false)) {
                                        fragment.streamingTipsLayout.setVisibility(View.VISIBLE);
                                        fragment.additionalTipsView.setText(fragment.getString(
                                                R.string.use_usb_message, fragment.getString(R.string.usb_tool_download_url)));
                                        fragment.additionalTipsView.setVisibility(View.VISIBLE);
                                    }
                                }

                            } else if (streamService.networkMode == 2) {
                                // RTSP follows the same pattern as HTTP: a URL message, its own
                                // banner, help text that depends on the pipeline, and the same USB
                                // tip rule.
                                fragment.streamingInformationMessage
                                        .setText(fragment.getString(R.string.streaming_url_message,
                                                streamService.streamUrl));

                                fragment.streamingImage.setImageResource(R.drawable.ban_rtsp);
                                fragment.streamingImage.setBackgroundColor(Color.parseColor("#55cb6b"));

                                if (!streamService.nativeIsPipelineUsed()) {
                                    fragment.additionalMessageView.setText(R.string.streaming_message_rtsp);
                                    fragment.additionalMessageView.setVisibility(View.VISIBLE);
                                    fragment.additionalMessageView.setMovementMethod(LinkMovementMethod.getInstance());
                                }

                                if (streamService.powerConnected
                                        && sharedPreferences.getBoolean("use_usb_value", false)) {
                                    fragment.streamingTipsLayout.setVisibility(View.VISIBLE);
                                    fragment.additionalTipsView.setText(fragment.getString(
                                            R.string.use_usb_message, fragment.getString(R.string.usb_tool_download_url)));
                                    fragment.additionalTipsView.setVisibility(View.VISIBLE);
                                }

                            } else if (streamService.networkMode == 1) {
                                // TCP repeats that pattern with its own banner and help text.
                                fragment.streamingInformationMessage.setText(
                                        fragment.getString(R.string.streaming_url_message, streamService.streamUrl));

                                fragment.streamingImage.setImageResource(R.drawable.ban_vlc_obs);
                                fragment.streamingImage.setBackgroundColor(Color.parseColor("#ffffff"));

                                if (!streamService.nativeIsPipelineUsed()) {
                                    fragment.additionalMessageView.setText(R.string.streaming_message_tcp);
                                    fragment.additionalMessageView.setVisibility(View.VISIBLE);
                                    fragment.additionalMessageView.setMovementMethod(LinkMovementMethod.getInstance());
                                }

                                if (streamService.powerConnected
                                        && sharedPreferences.getBoolean("use_usb_value", false)) {
                                    fragment.streamingTipsLayout.setVisibility(View.VISIBLE);
                                    fragment.additionalTipsView.setText(fragment.getString(
                                            R.string.use_usb_message, fragment.getString(R.string.usb_tool_download_url)));
                                    fragment.additionalTipsView.setVisibility(View.VISIBLE);
                                }

                            } else if (streamService.networkMode == 6) {
                                // File recording puts streamUrl into the recording message and
                                // offers no help text or USB tip.
                                fragment.streamingInformationMessage
                                        .setText(fragment.getString(R.string.file_recording_streaming_message,
                                                streamService.streamUrl));

                                fragment.streamingImage.setImageResource(R.drawable.ban_record);
                                fragment.streamingImage.setBackgroundColor(Color.parseColor("#ec6060"));

                            } else {
                                // Any other mode value shows the HTTP banner and leaves the
                                // information message as it was.
                                fragment.streamingImage.setImageResource(R.drawable.ban_http);
                                fragment.streamingImage.setBackgroundColor(Color.parseColor("#1dc5cf"));
                            }

                            // Maps the service's numeric audio source to a label; the two string
                            // arrays are read as parallel, so the index of the matching value
                            // selects the label.
                            if (fragment.audioSourceButton != null) {
                                String[] audioSourceOptsValues = fragment.getResources()
                                        .getStringArray(R.array.audio_source_opts_values);

                                // i ends at the index of the first value equal to audioSource; for
                                // example, a match on the third entry leaves i = 2, which picks
                                // the third label.
                                int i = 0;
                                for (String audioSourceValue : audioSourceOptsValues) {
                                    if (Integer.parseInt(audioSourceValue) == streamService.audioSource) {
                                        break;
                                    }
                                    i++;
                                }

                                String audioSource = fragment.getResources()
                                        .getStringArray(R.array.audio_source_opts)[i];

                                // The button text is the preference title, a colon and the
                                // selected label.
                                fragment.audioSourceButton.setText(fragment.getString(R.string.title_audio_source_value_preference)
                                        + ": " + audioSource);
                            }
                        }

                        // The tap listener is set only in device mode and removed in the others;
                        // it reads StreamingFragment.streamService at tap time, not the instance
                        // captured for this pass.
                        if (streamService.deviceName != null) {
                            fragment.streamingInformationLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Only show the picker once the service is bound and ready
                                    if (StreamingFragment.streamService != null && StreamingFragment.streamService.ready) {
                                        ((ScreenStreamActivity)fragment.getActivity()).castManager.showPicker();
                                    }
                                }
                            });

                        } else {
                            // Clearing the listener outside device mode stops a listener set on an
                            // earlier pass from still opening the picker.
                            fragment.streamingInformationLayout.setOnClickListener(null);
                        }

                        // Warn when the mobile network is connected outside of RTMP and file recording
                        if (fragment.isAdded()) {
                            // getNetworkInfo can return null on a device without a mobile network
                            // type, so the null check comes first below.
                            NetworkInfo mobile = ((ConnectivityManager)fragment.getActivity()
                                    .getSystemService(Context.CONNECTIVITY_SERVICE))
                                    .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

                            // The warning needs all of these: a connected mobile network,
                            // fallbackAddress set, and a mode other than file recording or RTMP;
                            // otherwise this pass leaves the warning layout as the reset above
                            // left it.
                            if (mobile != null && mobile.isConnected()
                                    && streamService.fallbackAddress
                                    && streamService.networkMode != 6
                                    && streamService.networkMode != 3) {
                                fragment.streamingWarningLayout.setVisibility(View.VISIBLE);

                                if (fragment.streamingWarningMessage != null) {
                                    fragment.streamingWarningMessage.setText(R.string.mobile_network_message);
                                }
                            }
                        }
                    }
                }
            }

            // Runs for every non-null service while the fragment is attached, including the
            // no-network and permission states above.
            if (fragment.isAdded()) {
                // Upgrade to Pro Button
                if (!ScreenStreamActivity.IS_SUBSCRIBED && FeatureFlags.buyProEnabled) {
                    // The upgrade button shows only for unsubscribed users while the buy-pro flag
                    // is on.
                    fragment.buyProButton.setVisibility(View.VISIBLE);
                } else {
                    fragment.buyProButton.setVisibility(View.GONE);
                }

                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(fragment.getActivity());
                boolean otherAppDisabled = sharedPreferences.getBoolean("other_app_disabled", false);

                // The other-app layout needs the feature flag on, the other_app_disabled
                // preference off and API 19 or higher; if any one of these fails, it is hidden.
                if (!FeatureFlags.otherAppEnabled || otherAppDisabled) {
                    fragment.otherAppLayout.setVisibility(View.GONE);
                } else {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                        fragment.otherAppLayout.setVisibility(View.GONE);
                    } else {
                        fragment.otherAppLayout.setVisibility(View.VISIBLE);
                    }
                }

                // See which buttons to show by using RTMP streaming service
                String service = null;

                // Outside RTMP all three login buttons are hidden and service stays null, so the
                // login block below is skipped.
                if (streamService.networkMode == 3) {
                    // At most one login button is visible at a time; service is set only for a
                    // recognised provider, and "youtube" counts only when sign-in is enabled.
                    if (streamService.getRtmpService().equals("facebook")) {
                        service = "facebook";
                        fragment.facebookLoginButton.setVisibility(View.VISIBLE);
                        fragment.twitchLoginButton.setVisibility(View.GONE);
                        fragment.youtubeLoginButton.setVisibility(View.GONE);

                    } else if (streamService.getRtmpService().equals("twitch")) {
                        service = "twitch";
                        fragment.facebookLoginButton.setVisibility(View.GONE);
                        fragment.twitchLoginButton.setVisibility(View.VISIBLE);
                        fragment.youtubeLoginButton.setVisibility(View.GONE);

                    } else if (streamService.getRtmpService().equals("youtube")
                            && AppLinkHelper.isYouTubeSignInEnabled(fragment.getActivity())) {
                        service = "youtube";
                        fragment.facebookLoginButton.setVisibility(View.GONE);
                        fragment.twitchLoginButton.setVisibility(View.GONE);
                        fragment.youtubeLoginButton.setVisibility(View.VISIBLE);

                    } else {
                        fragment.facebookLoginButton.setVisibility(View.GONE);
                        fragment.twitchLoginButton.setVisibility(View.GONE);
                        fragment.youtubeLoginButton.setVisibility(View.GONE);
                    }

                } else {
                    fragment.facebookLoginButton.setVisibility(View.GONE);
                    fragment.twitchLoginButton.setVisibility(View.GONE);
                    fragment.youtubeLoginButton.setVisibility(View.GONE);
                }

                // Each provider branch first tests whether that provider's account is signed in; a
                // signed-out provider falls through to the last branch.
                if (service != null) {
                    // See if the user is logged in
                    if (service.equals("facebook")
                            && FacebookApiHelper.isLoggedIn()) {
                        // The profile image is loaded through Glide into loginLogo with the shared
                        // profile image options; with no URL the logo is hidden instead.
                        String imageUrl = FacebookApiHelper.profileImageUrl;

                        if (imageUrl != null) {
                            fragment.loginLogo.setVisibility(View.VISIBLE);
                            Glide.with(fragment.getContext())
                                    .load(imageUrl)
                                    .apply(BaseOptions.profileImageOptions())
                                    .into(fragment.loginLogo);
                        } else {
                            fragment.loginLogo.setVisibility(View.GONE);
                        }

                        String displayName = FacebookApiHelper.displayName;

                        if (displayName != null) {
                            fragment.loginDisplayName.setVisibility(View.VISIBLE);
                            fragment.loginDisplayName.setText(displayName);
                        } else {
                            fragment.loginDisplayName.setVisibility(View.GONE);
                        }

                        // While the limit is not reached, play shows when the pipeline is unused
                        // or paused and pause shows when it is playing, and stop shows in either
                        // case; no FAB is hidden here.
                        if (!streamService.limitReached) {
                            if (!streamService.nativeIsPipelineUsed() || streamService.state.equals("PAUSED")) {
                                if (fragment.playButton != null) fragment.playButton.show();
                            } else if (streamService.state.equals("PLAYING")) {
                                if (fragment.pauseButton != null) fragment.pauseButton.show();
                            }

                            if (fragment.stopButton != null) fragment.stopButton.show();
                        }

                    } else if (service.equals("twitch")
                            && TwitchApiHelper.isLoggedIn(fragment.getActivity())) {
                        // The Twitch and YouTube branches follow the Facebook pattern and also
                        // relabel their login button for logging out.
                        String imageUrl = TwitchApiHelper.profileImageUrl;

                        if (imageUrl != null) {
                            fragment.loginLogo.setVisibility(View.VISIBLE);
                            Glide.with(fragment.getContext())
                                    .load(imageUrl)
                                    .apply(BaseOptions.profileImageOptions())
                                    .into(fragment.loginLogo);
                        } else {
                            fragment.loginLogo.setVisibility(View.GONE);
                        }

                        String displayName = TwitchApiHelper.displayName;

                        if (displayName != null) {
                            fragment.loginDisplayName.setVisibility(View.VISIBLE);
                            fragment.loginDisplayName.setText(displayName);
                        } else {
                            fragment.loginDisplayName.setVisibility(View.GONE);
                        }

                        // This logout label is switched back to the login label by the signed-out
                        // branch below.
                        fragment.twitchLoginButton.setText(R.string.live_stream_logout_label);

                        if (!streamService.limitReached) {
                            if (!streamService.nativeIsPipelineUsed() || streamService.state.equals("PAUSED")) {
                                if (fragment.playButton != null) fragment.playButton.show();
                            } else if (streamService.state.equals("PLAYING")) {
                                if (fragment.pauseButton != null) fragment.pauseButton.show();
                            }

                            if (fragment.stopButton != null) fragment.stopButton.show();
                        }

                    } else if (service.equals("youtube")
                            && YoutubeLiveHelper.isSignedIn(fragment.getActivity())) {
                        String imageUrl = YoutubeLiveHelper.profileImageUrl;

                        if (imageUrl != null) {
                            fragment.loginLogo.setVisibility(View.VISIBLE);
                            Glide.with(fragment.getContext())
                                    .load(imageUrl)
                                    .apply(BaseOptions.profileImageOptions())
                                    .into(fragment.loginLogo);
                        } else {
                            fragment.loginLogo.setVisibility(View.GONE);
                        }

                        // For YouTube the channel title serves as the display name.
                        String displayName = YoutubeLiveHelper.channelTitle;

                        if (displayName != null) {
                            fragment.loginDisplayName.setVisibility(View.VISIBLE);
                            fragment.loginDisplayName.setText(displayName);
                        } else {
                            fragment.loginDisplayName.setVisibility(View.GONE);
                        }

                        fragment.youtubeLoginButton.setText(R.string.live_stream_logout_label);

                        if (!streamService.limitReached) {
                            if (!streamService.nativeIsPipelineUsed() || streamService.state.equals("PAUSED")) {
                                if (fragment.playButton != null) fragment.playButton.show();
                            } else if (streamService.state.equals("PLAYING")) {
                                if (fragment.pauseButton != null) fragment.pauseButton.show();
                            }

                            if (fragment.stopButton != null) fragment.stopButton.show();
                        }

                    } else {
                        // Signed-out provider: the profile views are hidden, and only while the
                        // pipeline is not in use are the FABs hidden and a login error string
                        // passed to the service through setMessage.
                        if (service.equals("facebook")) {
                            fragment.loginLogo.setVisibility(View.GONE);
                            fragment.loginDisplayName.setVisibility(View.GONE);

                            if (!streamService.nativeIsPipelineUsed()) {
                                if (fragment.playButton != null) fragment.playButton.hide();
                                if (fragment.pauseButton != null) fragment.pauseButton.hide();
                                if (fragment.stopButton != null) fragment.stopButton.hide();
                                streamService.setMessage("ERROR//live_stream_facebook_login_error");
                            }

                        } else if (service.equals("twitch")) {
                            fragment.loginLogo.setVisibility(View.GONE);
                            fragment.loginDisplayName.setVisibility(View.GONE);
                            // Restores the login label that the signed-in branch replaced with the
                            // logout label.
                            fragment.twitchLoginButton.setText(R.string.twitch_login_label);

                            if (!streamService.nativeIsPipelineUsed()) {
                                if (fragment.playButton != null) fragment.playButton.hide();
                                if (fragment.pauseButton != null) fragment.pauseButton.hide();
                                if (fragment.stopButton != null) fragment.stopButton.hide();
                                streamService.setMessage("ERROR//live_stream_twitch_login_error");
                            }

                        } else if (service.equals("youtube")) {
                            fragment.loginLogo.setVisibility(View.GONE);
                            fragment.loginDisplayName.setVisibility(View.GONE);
                            // The same label restore for YouTube, which also needs sign-in enabled
                            // to reach this branch.
                            fragment.youtubeLoginButton.setText(R.string.youtube_login_label);

                            if (!streamService.nativeIsPipelineUsed()) {
                                if (fragment.playButton != null) fragment.playButton.hide();
                                if (fragment.pauseButton != null) fragment.pauseButton.hide();
                                if (fragment.stopButton != null) fragment.stopButton.hide();
                                streamService.setMessage("ERROR//live_stream_youtube_login_error");
                            }
                        }
                    }
                }
            }
        }
    }  // Runnable.run
} // StreamStatusUpdater.java
