// Stand-in for the native side of ScreenStreamService (its native… methods, bound by JNI to libScreenStream.so and
// libgstreamer_android.so, which can't be had here): a Robolectric shadow of the service's native methods. Listed
// in src/test/resources/robolectric.properties (shadows=), it makes Robolectric instrument the service, whose
// System.loadLibrary calls Robolectric then skips, and hands each native call to the service's NativePipeline.
package org.freedesktop.gstreamer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

@Implements(className = "com.cyledex.screenstream.service.ScreenStreamService", isInAndroidSdk = false)
public class ShadowScreenStreamService extends org.robolectric.shadows.ShadowService {
    @RealObject
    private Object service;
    private NativePipeline pipeline;

    private static final List<NativePipeline> pipelines = new CopyOnWriteArrayList<>();

    private synchronized NativePipeline pipeline() {
        if (pipeline == null) {
            pipeline = new NativePipeline(service);
            pipelines.add(pipeline);
        }
        return pipeline;
    }

    // The app's process ends (as between two starts of it on a device): every pipeline closes its server and file.
    public static void endProcess() {
        for (NativePipeline pipeline : pipelines) {
            pipeline.finish();
        }
        pipelines.clear();
    }

    @Implementation
    protected static boolean nativeClassInit() {
        // Always reports success, with no JNI setup, because no native library is loaded under the
        // shadow.
        return true;
    }

    @Implementation
    protected void nativeUpdateData(int audioSource, int audioBitrate, boolean keepInternalAudio, int networkMode,
            String ipAddress, int port, String rtmpService, String streamUrl, boolean authenticate, String authUser,
            String authPass, String recordingPath, String videoEffect, boolean reverseColor, boolean autoRotate,
            int rotation, int framerate, int videoCodec, int videoBitrate, int videoQuality, int videoWidth,
            int videoHeight, String streamFormat, boolean multicast, boolean backgroundMode, boolean isLollipop,
            boolean isQOrLater, boolean adaptiveBitrate, String audioFile) {
        Map<String, Object> s = pipeline().settings;
        synchronized (pipeline()) {
            s.put("audioSource", audioSource);
            s.put("audioBitrate", audioBitrate);
            s.put("keepInternalAudio", keepInternalAudio);
            s.put("networkMode", networkMode);
            s.put("ipAddress", ipAddress);
            s.put("port", port);
            s.put("rtmpService", rtmpService);
            s.put("streamUrl", streamUrl);
            s.put("authenticate", authenticate);
            s.put("authUser", authUser);
            s.put("authPass", authPass);
            s.put("recordingPath", recordingPath);
            s.put("videoEffect", videoEffect);
            s.put("reverseColor", reverseColor);
            s.put("autoRotate", autoRotate);
            s.put("rotation", rotation);
            s.put("framerate", framerate);
            s.put("videoCodec", videoCodec);
            s.put("videoBitrate", videoBitrate);
            s.put("videoQuality", videoQuality);
            s.put("videoWidth", videoWidth);
            s.put("videoHeight", videoHeight);
            s.put("streamFormat", streamFormat);
            s.put("multicast", multicast);
            s.put("backgroundMode", backgroundMode);
            s.put("isLollipop", isLollipop);
            s.put("isQOrLater", isQOrLater);
            s.put("adaptiveBitrate", adaptiveBitrate);
            s.put("audioFile", audioFile);
        }
    }

    @Implementation
    protected void nativeInit() {
        pipeline().init();
    }

    @Implementation
    protected void nativePlay() {
        pipeline().play();
    }

    @Implementation
    protected void nativePause() {
        pipeline().pause();
    }

    @Implementation
    protected void nativeFinalize() {
        pipeline().finish();
    }

    @Implementation
    protected void nativeSendEos() {
        pipeline().sendEos();
    }

    @Implementation
    protected boolean nativeIsPipelineUsed() {
        return pipeline().isUsed();
    }

    @Implementation
    protected long nativeGetPipelineRunningTime() {
        return pipeline().runningTime();
    }

    @Implementation
    protected boolean nativeMuteAudio() {
        return pipeline().toggleMute();
    }

    @Implementation
    protected void nativeUpdateAudioVolume(int left, int right) {
        // The volumes are only stored in the settings map; nothing here changes any audio level.
        synchronized (pipeline()) {
            pipeline().settings.put("volumeLeft", left);
            pipeline().settings.put("volumeRight", right);
        }
    }

    @Implementation
    protected void nativeSaveFormat(byte[] header1, int header1Length, byte[] header2, int header2Length) {
        pipeline().saveFormat(header1, header1Length, header2, header2Length);
    }

    @Implementation
    protected void nativeWriteVideoBuffer(ByteBuffer data, int size, long timePosition) {
        // The timePosition argument is ignored, so buffers are written in call order with no
        // timestamps.
        pipeline().writeVideo(data, size);
    }

    @Implementation
    protected void nativeWriteInternalAudioBuffer(ByteBuffer data, int size, long timePosition) {
        // Only the byte count is kept, and the audio data and its time are dropped, so no audio
        // reaches clients, files or segments.
        pipeline().writeAudio(size);
    }

    // The capture servers these stop (45552/45553: root-side screen capture before Lollipop) and the internal
    // audio server (45554) are sent the audio server's STOPSERVER command, the one helper protocol in this code.
    @Implementation
    protected void nativeStopAudioRecordService() {
        NativePipeline.sendCommand(45554, "STOPSERVER");
    }

    @Implementation
    protected void nativeStopNoRootService() {
        NativePipeline.sendCommand(45552, "STOPSERVER");
    }

    @Implementation
    protected void nativeStopEncService() {
        NativePipeline.sendCommand(45553, "STOPSERVER");
    }
}
