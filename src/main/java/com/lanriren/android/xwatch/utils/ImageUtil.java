/*
 * Saves an activity's window, minus the status bar strip, as a JPEG at quality 90 under
 * getImgPath(), overwriting the same file on each call.
 */
package com.lanriren.android.xwatch.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtil {

    public static String getImgPath() {
        return FileUtil.getAppFilesDir() + "img";
    }

    //截屏（去掉状态栏），存为 getImgPath()/lanriren_img.jpg 供分享
    public static void snapShotWithoutStatusBar(Activity activity) {
        View view = activity.getWindow().getDecorView();
        Rect frame = new Rect();
        view.getWindowVisibleDisplayFrame(frame);
        // The height leaves out the status bar: a 1920-pixel view with frame.top 72 gives a
        // 1848-pixel bitmap.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight() - frame.top, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Shifting up by frame.top draws the status bar above the bitmap, where it is cut off.
        canvas.translate(0, -frame.top);
        view.draw(canvas);
        File dir = new File(getImgPath());
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "lanriren_img.jpg"))) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
