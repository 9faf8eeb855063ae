/*
 * Holds one day's sport analysis results (distance, energy, score, intensity minutes and counts,
 * index arrays) and exposes three native entry points from the SportAlgo library that analyse
 * daily, weekly and monthly data. The day routine takes per-minute steps and user info and returns
 * a SportAnalyzer; the week and month routines take tag arrays and return an int. All state is
 * plain fields with getters and setters, so one instance can be filled field by field or all at
 * once through the full constructor.
 */
package com.lanriren.algo;

public class SportAnalyzer {
	
	static {
        // Runs once when the class is first initialised, so the native methods below are bound
        // before any of them can be called; if the library cannot be found this throws
        // UnsatisfiedLinkError and the class becomes unusable.
        System.loadLibrary("SportAlgo");      
    }
	
	/**
	 * Leaves every float and int field at 0 and the three index arrays null until a setter fills
	 * them.
	 */
	public SportAnalyzer() { }
	 /**
	  * Takes every field in declaration order, so a caller can build a complete result in one
	  * step; argument order must match exactly, since many adjacent parameters share a type and a
	  * swap would compile silently.
	  */
	 public SportAnalyzer(float distan, float energy, float score, float rice, float chicken, float cola,
			float iceCream, int dayIntsty,int highIntstyTime, int midIntstyTime,int lowIntstyTime, int highNum, int midNum,
			int lowNum, int[] highIndex, int[] midIndex,int[] lowIndex) {
		super();
		this.distan = distan;
		this.energy = energy;
		this.score = score;
		this.rice = rice;
		this.chicken = chicken;
		this.cola = cola;
		this.iceCream = iceCream;
		this.dayIntsty = dayIntsty;
		this.highIntstyTime = highIntstyTime;
		this.midIntstyTime = midIntstyTime;
		this.lowIntstyTime = lowIntstyTime;
		this.highNum = highNum;
		this.midNum = midNum;
		this.lowNum = lowNum;
		this.highIndex = highIndex;
		this.midIndex = midIndex;
		this.lowIndex = lowIndex;
	}
	//距离
    private float distan;
    public float getDistan() { 	return distan; }
    //热量
    private float energy;	
   //分数
    private float score;
    public float getEnergy() { return energy; }
    public float getScore() { return score; }
    public void setScore(float score) { this.score = score; }
    //米饭
    private float rice;
    public float getRice() {return rice;  }
  //鸡肉
    private float chicken;
    public float getChicken() { return chicken; }
    //可乐
    private float cola;	
    public float getCola()  {return cola;}
    //冰淇淋
    private float iceCream;
    public float getIceCream() { return iceCream;  }
    //总运动时间（分钟）
    private int dayIntsty;
    public int getDayIntsty() { return dayIntsty;}
    
    private int highIntstyTime;   //高强度运动时间（分钟）
    private int midIntstyTime;	//	  中强度运动时间（分钟）        
    private int lowIntstyTime;	//	  低强度运动时间（分钟）        
    private int highNum;         //     高强度个数
    private int midNum;          //     中强度个数
    private int lowNum;          //     低强度个数
    /**
     * The getters and setters for these three arrays pass the same array reference in and out, so
     * changes a caller makes to a returned array also change this object's data.
     */
    private int[] highIndex;
    private int[] midIndex;
    private int[] lowIndex;
    public int getHighIntstyTime() { return highIntstyTime; }
    public int getMidIntstyTime() { return midIntstyTime;  }
    public int getLowIntstyTime() { return lowIntstyTime;   }
    public int getHighNum() {  return highNum; }
    public int getMidNum() { return midNum;}
    public int getLowNum() { return lowNum;   }
    public int[] getHighIndex() { return highIndex;   }
    public int[] getMidIndex() {  	return midIndex; }
    public int[] getLowIndex() {  	return lowIndex;}
    public void setDistan(float distan) { this.distan = distan;}
	public void setEnergy(float energy) {  this.energy = energy;  }
    public void setRice(float rice) {this.rice = rice; }
	public void setChicken(float chicken) {  this.chicken = chicken; }
	public void setCola(float cola) {  this. cola =  cola;	 }
	public void setIceCream(float iceCream) {  this.iceCream = iceCream;  }
	public void setDayIntsty(int dayIntsty) {  this.dayIntsty = dayIntsty; }
	public void setHighIntstyTime(int highIntstyTime) { this.highIntstyTime = highIntstyTime;  }
	public void setMidIntstyTime(int midIntstyTime) {this.midIntstyTime = midIntstyTime;   }
	public void setLowIntstyTime(int lowIntstyTime) { this.lowIntstyTime = lowIntstyTime;  }
	public void setHighNum(int highNum) {this.highNum = highNum;  }
	public void setMidNum(int midNum) {	  	this.midNum = midNum;   }
	public void setLowNum(int lowNum) {  this.lowNum = lowNum; }
	public void setHighIndex(int[] highIndex) {  this.highIndex = highIndex; }
	public void setMidIndex(int[] midIndex) {  this.midIndex = midIndex; }
	public void setLowIndex(int[] lowIndex) {  this.lowIndex = lowIndex; }

    
    /**
     * Array lengths are passed separately from the arrays, so each count must match the data
     * actually supplied in minuteSteps and userInfo.
     */
    public native SportAnalyzer daySptAlgo(float[] minuteSteps,int len,int[] userInfo,int infoLen);
    /**
     * Same calling pattern as the day routine: the tags array plus a separate count, returning a
     * single int result.
     */
    public native int weekSptAlgo(int[] tags, int len);
    public native int monthSptAlgo(int[] tags, int len);

}
