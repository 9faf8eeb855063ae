/*
 * Shows a live camera preview and takes a photo from three triggers: the on-screen shutter, the
 * hardware camera key, and a "ble_camera" broadcast. Each trigger calls mCameraView.takePicture
 * with a fresh MyPictureCallback. That callback saves the JPEG through saveToSDCard, re-enables
 * the shutter button and restarts the preview. Flash mode is picked from a pop-up panel whose
 * visibility is tracked by is_show. AppContext.isCamera stays true from initUI until onDestroy,
 * and the broadcast receiver registered in initData is unregistered there too.
 */
package com.lanriren.android.xwatch.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanriren.android.xwatch.AppContext;
import com.lanriren.android.xwatch.R;
import com.lanriren.android.xwatch.base.BaseActivity;
import com.lanriren.android.xwatch.utils.MyLog;
import com.lanriren.android.xwatch.view.camera.CameraView;
import com.lanriren.android.xwatch.view.camera.TakePictureListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

public class CameraActivity extends BaseActivity implements TakePictureListener {

    /**
     * Mirrors the flash panel's visibility. Picking a mode resets it to false, so the next tap on
     * the flash icon opens the panel again instead of closing an already hidden one.
     */
    private boolean is_show = false;

    private ImageView mCameraClick;
    private ImageView mBack;
    private ImageView mFlashMode;
    private ImageView mSwitchCamera;
    private LinearLayout ll_setting_flashMode;
    private TextView tv_flashMode_anto;
    private TextView tv_flashMode_on;
    private TextView tv_flashMode_off;

    /**
     * Time in milliseconds of the last accepted shutter tap. Starting at 0 means the first tap
     * always passes the one-second check.
     */
    private long lastClickTime = 0;

    /**
     * 相机预览的view
     */
    private CameraView mCameraView;

    /**
     * Sets the global AppContext.isCamera flag, which onDestroy clears. Every view found here is
     * used by initListener and initData, so those calls need this one to have run first.
     */
    @Override
    public void initUI() {
        setContentView(R.layout.activity_camera);

        AppContext.isCamera = true;

        mCameraView = (CameraView) findViewById(R.id.cameraView);
        mCameraClick = (ImageView) findViewById(R.id.iv_cameraView_click);
        mFlashMode = (ImageView) findViewById(R.id.iv_flashMode);
        mBack = (ImageView) findViewById(R.id.iv_back);
        mSwitchCamera = (ImageView) findViewById(R.id.iv_switchCamera);
        ll_setting_flashMode = (LinearLayout) findViewById(R.id.ll_setting_flashMode);
        tv_flashMode_anto = (TextView) findViewById(R.id.tv_flashMode_anto);
        tv_flashMode_on = (TextView) findViewById(R.id.tv_flashMode_on);
        tv_flashMode_off = (TextView) findViewById(R.id.tv_flashMode_off);
    }

    @Override
    public void initListener() {
        mCameraClick.setOnClickListener(this); // 单击
        mBack.setOnClickListener(this);
        mFlashMode.setOnClickListener(this);
        mSwitchCamera.setOnClickListener(this);

        tv_flashMode_anto.setOnClickListener(this);
        tv_flashMode_on.setOnClickListener(this);
        tv_flashMode_off.setOnClickListener(this);
    }

    /**
     * Starts with AUTO flash and the panel hidden, which matches is_show being false. It also
     * registers the receiver that onDestroy unregisters.
     */
    @Override
    public void initData() {
        //默认闪光灯auto
        mCameraView.setFlashMode(CameraView.FlashMode.AUTO);
        ll_setting_flashMode.setVisibility(View.GONE);
        registerBoradcastReceiver();
    }

    @Override
    protected void processClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_flashMode:
                if (is_show) {
                    is_show = false;
                    ll_setting_flashMode.setVisibility(View.GONE);
                } else {
                    is_show = true;
                    ll_setting_flashMode.setVisibility(View.VISIBLE);
                }

                break;
            case R.id.iv_switchCamera:
                mCameraView.switchCamera();
                break;
            case R.id.iv_cameraView_click:

                // Debounce: with taps at 5000 ms and 5800 ms, the difference 800 is not above
                // 1000, so the second tap is ignored; a tap at 6100 gives 1100 and is accepted.
                // The button also stays unclickable until MyPictureCallback re-enables it.
                long currentTime = Calendar.getInstance().getTimeInMillis();

                if (currentTime - lastClickTime > 1000) {
                    lastClickTime = currentTime;
                    mCameraClick.setClickable(false);
                    // 调用照相的方法
                    // 第一个参数判断快门的声音
                    mCameraView.takePicture(new MyShutterCallback(), new MyPictureCallback());
                }

                break;
            // All three flash options close the panel, clear is_show, swap the icon to match the
            // choice and then apply the mode to the camera view.
            case R.id.tv_flashMode_anto:
                is_show = false;
                mFlashMode.setImageResource(R.drawable.camera_ic_anto);
                ll_setting_flashMode.setVisibility(View.GONE);
                mCameraView.setFlashMode(CameraView.FlashMode.AUTO);
                break;
            case R.id.tv_flashMode_on:
                is_show = false;
                mFlashMode.setImageResource(R.drawable.camera_ic_on);
                ll_setting_flashMode.setVisibility(View.GONE);
                mCameraView.setFlashMode(CameraView.FlashMode.ON);
                break;
            case R.id.tv_flashMode_off:
                is_show = false;
                mFlashMode.setImageResource(R.drawable.camera_ic_off);
                ll_setting_flashMode.setVisibility(View.GONE);
                mCameraView.setFlashMode(CameraView.FlashMode.OFF);
                break;
        }
    }

    /**
     * Writes the bytes to <external storage>/Band/<current millis>.jpg. If the folder cannot be
     * made, opening the stream throws IOException, which reaches the caller and skips the gallery
     * steps.
     */
    public void saveToSDCard(byte[] data) throws IOException {

        File appDir = new File(Environment.getExternalStorageDirectory(), "Band");
        if (!appDir.exists()) {
            appDir.mkdir();
        }
        String fileName = System.currentTimeMillis() + ".jpg";
        File file = new File(appDir, fileName);
        // try-with-resources closes the stream even when write throws. The exception still
        // propagates, so no gallery insert or scan happens for a failed write.
        try (FileOutputStream outputStream = new FileOutputStream(file)) {
            outputStream.write(data);
        }

        // 其次把文件插入到系统图库
        MediaStore.Images.Media.insertImage(getContentResolver(), file.getAbsolutePath(), fileName, null);

        // 最后通知图库更新
        Intent scannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        scannerIntent.setData(Uri.fromFile(file));

        sendBroadcast(scannerIntent);
    }

    /**
     * 硬件按钮监听
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Takes a picture only on the first key event of a press (repeat count 0), so holding the
        // key does not fire repeatedly. This path skips the one-second check and does not disable
        // the button, and the event is still passed to super.
        switch (keyCode) {
            case KeyEvent.KEYCODE_CAMERA: //拍照按键
                if (mCameraView != null) {
                    if (event.getRepeatCount() == 0) {
                        mCameraView.takePicture(new MyShutterCallback(), new MyPictureCallback());
                    }
                }
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onTakePictureEnd(Bitmap bm) {

    }

    /**
     * 拍照动画播放完毕的回调函数
     */
    @Override
    public void onAnimationEnd(Bitmap bm, boolean isVideo) {
    }


    /**
     * Clears the global camera flag and unregisters from the same application context used in
     * registerBoradcastReceiver, because unregistering from a context that never registered the
     * receiver throws.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppContext.isCamera = false;
        getApplicationContext().unregisterReceiver(mBroadcastReceiver);
    }

    /**
     * 监听快门按钮
     */
    private final class MyShutterCallback implements Camera.ShutterCallback {
        public void onShutter() {

        }
    }

    /**
     * 监听照相的回调函数
     */
    private final class MyPictureCallback implements Camera.PictureCallback {

        /**
         * 监听照相回调传递的数据,byte[] data:得到的相片的数据 Camera camera:相机对象
         */
        public void onPictureTaken(final byte[] data, Camera camera) {
            // Any save failure is only printed. The finally block always re-enables the shutter
            // and restarts the preview, because the Camera API stops the preview after a capture;
            // without it the screen would freeze and the button would stay disabled.
            try {
                Bundle bundle = new Bundle();
                bundle.putByteArray("bytes", data);
                saveToSDCard(data);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                //每次拍完照后，经过一段时间才能再次点击。
                mCameraClick.setClickable(true);
                camera.startPreview(); // 拍完照后，重新开始预览
            }
        }
    }

    /**
     * Lets another component trigger a capture by sending "ble_camera". It disables the button
     * like a tap does, but without the one-second check.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("ble_camera".equals(action)) {
                MyLog.e("CameraActivity", "拍照");
                mCameraClick.setClickable(false);

                mCameraView.takePicture(new MyShutterCallback(), new MyPictureCallback()); // 调用照相的方法
            }
        }
    };

    private void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("ble_camera");
        getApplicationContext().registerReceiver(mBroadcastReceiver, myIntentFilter);
    }
}
