/*
 * Scales a size from a 750-px design width to the screen width; 100 becomes 96 at 720 px.
 */
package com.lanriren.android.xwatch.ui.layoutMargin;

import com.lanriren.android.xwatch.utils.Constans;

/** 根据手机屏幕宽度按比例换算布局尺寸的工具类 */
public class UnitConversionUtil {

	/** 设计时的基准分辨率 */
	public static final int IPhone_750 = 750;

	/** 设置一个数据转换成在该手机上合适的值 */
	public static int getSizewithpx(int size) {
		return size * Constans.PHONE_SCREEN_WIDTH / IPhone_750;
	}
	
}
