/*
 * Callbacks that hand back the captured Bitmap after a picture is taken and after an animation
 * ends.
 */
package com.lanriren.android.xwatch.view.camera;

import android.graphics.Bitmap;

public interface TakePictureListener {
    void onTakePictureEnd(Bitmap bitmap);
    void onAnimationEnd(Bitmap bitmap,boolean isInit);
}
