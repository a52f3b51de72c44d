/*
 * Rebuilds the camera preview for a StreamingFragment. It releases any camera held in the shared
 * static CameraState, pauses the fragment's GL surface, re-adds that surface to the tagged
 * container, and then opens and configures a camera for the preferred facing. The chosen preview
 * size sets CameraState.shortSide and longSide, which drive the container's aspect ratio. The GL
 * surface is resumed afterwards, with clearState queued on its thread both before pausing and
 * after resuming. When startEncoder is set and StreamingFragment.streamService exists, the encoder
 * is reconfigured as the last step.
 */
package unnamed;

import android.content.SharedPreferences;
import android.hardware.Camera;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ScrollView;

import androidx.fragment.app.FragmentActivity;

import com.cyledex.screenstream.service.ScreenStreamService;

public class CameraSetupTask implements Runnable {
        public final StreamingFragment fragment;
        public final boolean startEncoder;

        public CameraSetupTask(StreamingFragment fragment, boolean startEncoder) {
            this.fragment = fragment;
            this.startEncoder = startEncoder;
        }

        @Override
        public void run() {
            View rootView = fragment.getView();
            CameraContainer cameraContainer = (CameraContainer) rootView.findViewWithTag("cameraContainer");
            // Returning here, before the release below, leaves any open camera untouched when the
            // fragment's layout has no tagged container.
            if (cameraContainer == null)
                return;
            // Releasing the camera and clearing the static field here makes the setup branch below
            // run and frees the device before another is opened.
            if (CameraState.camera != null)
            {
                CameraState.camera.stopPreview();
                CameraState.camera.release();
                CameraState.camera = null;
            }

            if (fragment.glSurfaceView != null) {
                // queueEvent runs clearState on the GL thread rather than on the thread running
                // this task.
                fragment.glSurfaceView.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        StreamingFragment.clearState(fragment);
                    }
                });

                fragment.glSurfaceView.onPause();
            }

            cameraContainer.removeAllViews();

            cameraContainer.addView(fragment.glSurfaceView);

            // requestLayout is posted to the UI thread so the re-added surface is measured again.
            fragment.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    fragment.glSurfaceView.requestLayout();
                }
            });

            FragmentActivity activity = fragment.getActivity();
            View view = fragment.getView();
            if (CameraState.camera == null) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
                // The default "1" equals Camera.CameraInfo.CAMERA_FACING_FRONT; a stored value
                // that is not an integer throws NumberFormatException.
                int cameraFacing = Integer.parseInt(prefs.getString("camera_facing_value", "1"));
                Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
                int numCameras = Camera.getNumberOfCameras();
                // The first camera whose facing matches wins, and its index is kept in
                // CameraState.cameraId.
                for (int i = 0; i < numCameras; i++) {
                    Camera.getCameraInfo(i, cameraInfo);
                    if (cameraInfo.facing == cameraFacing)
                    {
                        CameraState.cameraId = i;
                        CameraState.camera = Camera.open(i);
                        break;
                    }
                }

                // Fallback when no camera matches: Camera.open() opens the first back-facing
                // camera, and id 0 is recorded for it.
                if (CameraState.camera == null)
                {
                    CameraState.cameraId = 0;
                    CameraState.camera = Camera.open();
                }

                if (CameraState.camera == null)
                    throw new RuntimeException("Unable to open camera");



                Camera.Parameters parameters = CameraState.camera.getParameters();
                // Size precedence: the view's measured size, replaced by the preferred video size
                // when the camera reports one, replaced in turn by a saved
                // "resolution_camera_<id>" value. For example, "1280x720" gives width 1280 and
                // height 720, while a value without an "x" leaves the earlier size.
                int width = view.getMeasuredWidth();
                int height = view.getMeasuredHeight();
                CameraState.preferredVideoSize = parameters.getPreferredPreviewSizeForVideo();
                if (CameraState.preferredVideoSize != null)
                {
                    width = CameraState.preferredVideoSize.width;
                    height = CameraState.preferredVideoSize.height;
                }
                String foundSetting = prefs.getString("resolution_camera_" + CameraState.cameraId, null);
                if (foundSetting != null) {
                    String[] split = foundSetting.split("x");
                    if (split.length >= 2) {
                        width = Integer.parseInt(split[0]);
                        height = Integer.parseInt(split[1]);
                    }
                }
                parameters.setPreviewSize(width, height);
                CameraState.camera.getParameters().getSupportedPreviewSizes();
                parameters.setRecordingHint(true);

                // Continuous video focus is preferred and continuous picture is the fallback;
                // otherwise the camera's default focus mode stays.
                if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO))
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                else if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE))
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);

                // If the parameters are rejected, they are retried once without the recording
                // hint; a second failure propagates.
                try {
                    CameraState.camera.setParameters(parameters);
                } catch (Exception e) {
                    parameters.setRecordingHint(false);
                    CameraState.camera.setParameters(parameters);
                }

                CameraState.camera.setDisplayOrientation(CameraState.getDisplayRotation(activity, CameraState.cameraId));

                int[] minmax = new int[2];
                Camera.Size newsize = parameters.getPreviewSize();
                parameters.getPreviewFpsRange(minmax);
                int minfps;
                int maxfps;
                if (minmax[0] == minmax[1])
                {
                    minfps = minmax[0];
                    maxfps = minmax[0];
                }
                else
                {
                    minfps = minmax[0];
                    maxfps = minmax[1];
                }
                // For a portrait view shortSide holds the smaller preview dimension; otherwise the
                // two swap. With a 1280x720 preview, portrait gives 720/1280 = 0.5625 as the
                // aspect ratio below, and landscape gives 1280/720 ≈ 1.78.
                if (view.getMeasuredWidth() < view.getMeasuredHeight())
                {
                    CameraState.shortSide = Math.min(newsize.width, newsize.height);
                    CameraState.longSide = Math.max(newsize.width, newsize.height);
                }
                else
                {
                    CameraState.shortSide = Math.max(newsize.width, newsize.height);
                    CameraState.longSide = Math.min(newsize.width, newsize.height);
                }
            }

            ScrollView scrollView = (ScrollView) fragment.getView().findViewWithTag("cameraScrollView");
            // The scroll view is optional; when present, its touch listener gets the camera
            // current at this point.
            if (scrollView != null) {
                scrollView.setOnTouchListener(new TouchListener(fragment.getContext(), CameraState.camera));
            }

            // Casting to double keeps the fraction; integer division would give 0 for the portrait
            // ratio.
            cameraContainer.setAspectRatio(CameraState.shortSide / (double) CameraState.longSide);

            // The surface resumes only after the aspect ratio is set, and clearState is queued
            // again for the resumed surface.
            if (fragment.glSurfaceView != null) {
                fragment.glSurfaceView.onResume();
                fragment.glSurfaceView.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        StreamingFragment.clearState(fragment);
                    }
                });
            }

            ScreenStreamService streamService = StreamingFragment.streamService;
            // The encoder is reconfigured only when a service exists and the task was created with
            // startEncoder.
            if (streamService != null && startEncoder)
            {
                streamService.configureMediaEncoder();
            }
        }
}
