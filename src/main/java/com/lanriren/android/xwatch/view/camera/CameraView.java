/*
 * Ties a Camera to the surface's lifetime: surfaceCreated opens the chosen camera, sets
 * orientation, the largest picture and preview sizes and the stored flash mode, then starts the
 * preview; surfaceDestroyed stops and releases it. switchCamera flips the facing and reopens.
 * takePicture hands the JPEG to the caller's callback and then a decoded Bitmap to the host
 * context if it listens.
 */
package com.lanriren.android.xwatch.view.camera;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Camera preview: opens the back (or front) camera when the surface exists and releases it when
 * the surface goes. A screen that is a TakePictureListener gets each picture taken.
 */
public class CameraView extends SurfaceView implements CameraOperation, SurfaceHolder.Callback {

    public enum FlashMode {
        ON, OFF, AUTO
    }

    private Camera mCamera;
    /**
     * Facing used by the next open; switchCamera flips it.
     */
    private boolean mFront;
    /**
     * Kept while no camera is open and applied on each open.
     */
    private FlashMode mFlashMode = FlashMode.AUTO;

    public CameraView(Context context) {
        this(context, null);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        openCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseCamera();
    }

    private void openCamera() {
        int facing = mFront ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo info = new Camera.CameraInfo();
        // id stays 0 when no camera has the wanted facing, so camera 0 opens.
        int id = 0;
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                id = i;
                break;
            }
        }
        // Refilled for the chosen id, since a full loop leaves info holding the last camera
        // checked.
        Camera.getCameraInfo(id, info);
        mCamera = Camera.open(id);
        // The front camera's orientation is negated modulo 360, e.g. 270 becomes 90, while a back
        // camera at 90 keeps 90.
        mCamera.setDisplayOrientation(mFront ? (360 - info.orientation) % 360 : info.orientation);
        Camera.Parameters params = mCamera.getParameters();
        // Captured JPEGs get the sensor orientation as their rotation.
        params.setRotation(info.orientation);
        // Takes the greatest size under CameraSizeComparator's ordering; the preview size is
        // picked the same way.
        Camera.Size picture = Collections.max(params.getSupportedPictureSizes(), new CameraSizeComparator());
        params.setPictureSize(picture.width, picture.height);
        Camera.Size preview = Collections.max(params.getSupportedPreviewSizes(), new CameraSizeComparator());
        params.setPreviewSize(preview.width, preview.height);
        // Flash is set on the same params so one setParameters call applies every setting.
        applyFlashMode(params);
        mCamera.setParameters(params);
        try {
            mCamera.setPreviewDisplay(getHolder());
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Preview starts after the surface is attached; a failure there is only printed.
        mCamera.startPreview();
    }

    private void releaseCamera() {
        // Stops before release; clearing mCamera makes takePicture and setFlashMode see no camera.
        mCamera.stopPreview();
        mCamera.release();
        mCamera = null;
    }

    private void applyFlashMode(Camera.Parameters params) {
        // Lowercased enum names match the platform flash strings on, off and auto; an unsupported
        // mode, or a null list, leaves the flash setting as it was.
        String mode = mFlashMode.name().toLowerCase(Locale.US);
        List<String> supported = params.getSupportedFlashModes();
        if (supported != null && supported.contains(mode)) {
            params.setFlashMode(mode);
        }
    }

    @Override
    public void switchCamera() {
        mFront = !mFront;
        releaseCamera();
        openCamera();
    }

    @Override
    public void takePicture(Camera.ShutterCallback shutterCallback, final Camera.PictureCallback jpegCallback) {
        if (mCamera == null) {
            return;
        }
        // Only a JPEG callback is passed, raw is null; the caller's callback runs before the host
        // gets its Bitmap.
        mCamera.takePicture(shutterCallback, null, (data, camera) -> {
            jpegCallback.onPictureTaken(data, camera);
            if (getContext() instanceof TakePictureListener) {
                ((TakePictureListener) getContext()).onTakePictureEnd(BitmapFactory.decodeByteArray(data, 0, data.length));
            }
        });
    }

    @Override
    public FlashMode getFlashMode() {
        return mFlashMode;
    }

    @Override
    public void setFlashMode(FlashMode mode) {
        mFlashMode = mode;
        // With no open camera the mode is just stored for the next open.
        if (mCamera != null) {
            Camera.Parameters params = mCamera.getParameters();
            applyFlashMode(params);
            mCamera.setParameters(params);
        }
    }
}
