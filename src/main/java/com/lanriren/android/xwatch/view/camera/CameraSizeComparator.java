/*
 * Orders camera sizes by width alone, smallest first. Sizes of equal width compare as equal
 * whatever their heights, so a stable sort keeps their input order.
 */
package com.lanriren.android.xwatch.view.camera;

import android.hardware.Camera;

import java.util.Comparator;

class CameraSizeComparator implements Comparator<Camera.Size> {
    @Override
    public int compare(Camera.Size lhs, Camera.Size rhs) {
        if(lhs.width == rhs.width){
            return 0;
        }
        else if(lhs.width > rhs.width){
            return 1;
        }
        else{
            return -1;
        }
    }

}
