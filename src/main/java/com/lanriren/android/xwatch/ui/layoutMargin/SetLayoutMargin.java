/*
 * Sizes and positions views by converting each design-unit value to pixels with
 * UnitConversionUtil.getSizewithpx and writing the result into the view's existing layout params.
 * Every method returns this, so calls can be chained on one instance. The margin setters cast the
 * params to the parent layout's type. The combined setters run determine and showText, then apply
 * margins and then size through the simpler setters.
 */
package com.lanriren.android.xwatch.ui.layoutMargin;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class SetLayoutMargin {

	/**
	 * A null view is skipped; otherwise the params must be FrameLayout.LayoutParams or the cast
	 * throws ClassCastException. On a 720-px screen a left of 100 becomes 100 * 720 / 750 = 96 px.
	 */
	public SetLayoutMargin setFrameLayoutLayoutMargin(View view, int left,
			int top, int right, int bottom) {

		if (view != null) {
			((FrameLayout.LayoutParams) view.getLayoutParams()).setMargins(
					UnitConversionUtil.getSizewithpx(left),
					UnitConversionUtil.getSizewithpx(top),
					UnitConversionUtil.getSizewithpx(right),
					UnitConversionUtil.getSizewithpx(bottom));
		}
		return this;
	}

	public SetLayoutMargin setLinearLayoutMargin(View view, int left, int top,
			int right, int bottom) {

		if (view != null) {
			((LinearLayout.LayoutParams) view.getLayoutParams()).setMargins(
					UnitConversionUtil.getSizewithpx(left),
					UnitConversionUtil.getSizewithpx(top),
					UnitConversionUtil.getSizewithpx(right),
					UnitConversionUtil.getSizewithpx(bottom));
		}
		return this;
	}

	public SetLayoutMargin setRelativeLayoutMargin(View view, int left,
			int top, int right, int bottom) {

		if (view != null) {
			((RelativeLayout.LayoutParams) view.getLayoutParams()).setMargins(
					UnitConversionUtil.getSizewithpx(left),
					UnitConversionUtil.getSizewithpx(top),
					UnitConversionUtil.getSizewithpx(right),
					UnitConversionUtil.getSizewithpx(bottom));
		}
		return this;
	}

	/**
	 * Works on params of any type. Negative values are scaled too: -1 gives -720 / 750, which
	 * integer division truncates to 0 on a 720-px screen.
	 */
	public SetLayoutMargin setSize(View view, int width, int height) {
		if (view != null) {
			// Only the params fields change here; the view takes the new size on its next layout
			// pass.
			view.getLayoutParams().width = UnitConversionUtil
					.getSizewithpx(width);
			view.getLayoutParams().height = UnitConversionUtil
					.getSizewithpx(height);
		}
		return this;
	}
	
	/**
	 * Gives the same result as setSize, but the cast also requires RelativeLayout.LayoutParams.
	 */
	public SetLayoutMargin setRalativeLayoutSize(View view, int width, int height) {
		if (view != null) {
			((RelativeLayout.LayoutParams) view.getLayoutParams()).width = UnitConversionUtil.getSizewithpx(width);
			((RelativeLayout.LayoutParams) view.getLayoutParams()).height = UnitConversionUtil.getSizewithpx(height);
		}
		return this;
	}

	public SetLayoutMargin setFrameLayout(View view, int width, int height,
			int left, int top, int right, int bottom) {
		// determine and showText run before the null check; determine tests for null itself and
		// showText ignores its argument.
		determine(view);
		showText(view);
		if (view != null) {
			setFrameLayoutLayoutMargin(view, left, top, right, bottom);
			setSize(view, width, height);
		}
		return this;
	}

	public SetLayoutMargin setLinearLayout(View view, int width, int height,
			int left, int top, int right, int bottom) {
		determine(view);
		showText(view);
		if (view != null) {
			setLinearLayoutMargin(view, left, top, right, bottom);
			setSize(view, width, height);
		}
		return this;
	}

	public SetLayoutMargin setRelativeLayout(View view, int width, int height,
			int left, int top, int right, int bottom) {
		determine(view);
		showText(view);
		if (view != null) {
			setRelativeLayoutMargin(view, left, top, right, bottom);
			setSize(view, width, height);
		}
		return this;
	}

	public SetLayoutMargin setWidth(View view, int width) {
		determine(view);
		showText(view);

		if (view != null) {
			view.getLayoutParams().width = UnitConversionUtil
					.getSizewithpx(width);
		}
		return this;
	}

	public SetLayoutMargin setHeight(View view, int height) {
		
		determine(view);
		
		showText(view);
		
		if (view != null) {
			view.getLayoutParams().height = UnitConversionUtil.getSizewithpx(height);
		}
		return this;
	}

	/**
	 * determine runs twice here, once directly and once inside setHeight.
	 */
	public SetLayoutMargin setLinearLayoutHight(View view, int height, int left, int top,
			int right, int bottom) {
		
		determine(view);
		
		showText(view);
		if (view != null) {
			setLinearLayoutMargin(view, left, top, right, bottom);
			setHeight(view, height);
		}
		return this;
	}
	
	/**
	 * The view must be non-null with LinearLayout.LayoutParams, since it is dereferenced and cast
	 * directly; weight is stored as given, without pixel scaling.
	 */
	public SetLayoutMargin setLinerLayoutWeight(View view,float weight){
		((LinearLayout.LayoutParams) view.getLayoutParams()).weight = weight;
		
		return this;
	}

	public void showText(View v) {
		
	}

	/**
	 * Only reads the parent's class and does nothing with it; a null view or one not yet attached
	 * to a parent is passed over.
	 */
	public void determine(View view) {
		if (view != null && view.getParent() != null && view.getParent().getClass().equals(LinearLayout.class)) {
			
		}
	}
}
