/*
 * Declares the camera controls a view offers: switching between front and back cameras, taking
 * pictures through shutter and JPEG callbacks, and getting or setting the flash mode.
 */
package com.lanriren.android.xwatch.view.camera;

import android.hardware.Camera;

public interface CameraOperation {
    /**
     * 前后切换
     */
    void switchCamera();

    /**
     * 拍照
     */
    void takePicture(Camera.ShutterCallback shutterCallback,Camera.PictureCallback jpegCallback);

    /**
     * 获取当前闪光灯模式
     * @return
     */
    CameraView.FlashMode getFlashMode();

    /**
     * 设置闪光灯模式
     */
    void setFlashMode(CameraView.FlashMode mode);
}
