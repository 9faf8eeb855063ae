/*
 * A plain holder for one activity analysis: distance in metres, energy in kJ, four food-equivalent
 * figures, time spent per intensity level, and for the current hour the count and minute indexes
 * of each intensity level. Each field has one getter and one setter with no checks or derived
 * values, so whoever fills the object decides how the figures relate.
 */
package com.lanriren.android.xwatch.bean;

//运动信息bean类

public class AnalyseInfo {

	private float distan;//运动路程（米）
	private float energy;//能量kJ
	private float rice;
	private float chicken;
	private float cola;
	private float iceCream;
	private int dayIntsty;//活动时长
	private int highIntstyTime;//高强度时长
	private int midIntstyTime;//中强度时长
	private int lowIntstyTime;//低强度时长
	/**
	 * Nothing ties a count to the length of its index array; each is set on its own, so a caller
	 * must keep them in step.
	 */
	private int highNum;//当前小时高强度次数
	private int midNum;//当前小时中强度次数
	private int lowNum; //当前小时低强度次数
	/**
	 * The index arrays are stored and returned by reference, so a caller who changes an array
	 * after setting it, or the array a getter returns, changes what this object holds.
	 */
	private int[] highIndex;//当前小时高强度出现的分钟的索引
	private int[] midIndex;//当前小时中强度出现的分钟的索引
	private int[] lowIndex;//当前小时低强度出现的分钟的索引
	
	public float getDistan() {
		return distan;
	}
	public float getEnergy() {
		return energy;
	}
	public float getRice() {
		return rice;
	}
	public float getChicken() {
		return chicken;
	}
	public float getCola() {
		return cola;
	}
	public float getIceCream() {
		return iceCream;
	}
	public int getDayIntsty() {
		return dayIntsty;
	}
	public int getHighIntstyTime() {
		return highIntstyTime;
	}
	public int getMidIntstyTime() {
		return midIntstyTime;
	}
	public int getLowIntstyTime() {
		return lowIntstyTime;
	}
	public int getHighNum() {
		return highNum;
	}
	public int getMidNum() {
		return midNum;
	}
	public int getLowNum() {
		return lowNum;
	}
	public int[] getHighIndex() {
		return highIndex;
	}
	public int[] getMidIndex() {
		return midIndex;
	}
	public int[] getLowIndex() {
		return lowIndex;
	}
	
	public void setDistan(float distan) {
		this.distan = distan;
	}
	public void setEnergy(float energy) {
		this.energy = energy;
	}
	public void setRice(float rice) {
		this.rice = rice;
	}
	public void setChicken(float chicken) {
		this.chicken = chicken;
	}
	public void setCola(float cola) {
		this.cola = cola;
	}
	public void setIceCream(float iceCream) {
		this.iceCream = iceCream;
	}
	public void setDayIntsty(int dayIntsty) {
		this.dayIntsty = dayIntsty;
	}
	public void setHighIntstyTime(int highIntstyTime) {
		this.highIntstyTime = highIntstyTime;
	}
	public void setMidIntstyTime(int midIntstyTime) {
		this.midIntstyTime = midIntstyTime;
	}
	public void setLowIntstyTime(int lowIntstyTime) {
		this.lowIntstyTime = lowIntstyTime;
	}
	public void setHighNum(int highNum) {
		this.highNum = highNum;
	}
	public void setMidNum(int midNum) {
		this.midNum = midNum;
	}
	public void setLowNum(int lowNum) {
		this.lowNum = lowNum;
	}
	public void setHighIndex(int[] highIndex) {
		this.highIndex = highIndex;
	}
	public void setMidIndex(int[] midIndex) {
		this.midIndex = midIndex;
	}
	public void setLowIndex(int[] lowIndex) {
		this.lowIndex = lowIndex;
	}
	
	
}
