/*
 * Plain holder for eleven profile fields, each with a getter and setter that store values
 * unchanged and without checks. userid and gender are ints, and every other field is a String.
 */
package com.lanriren.android.xwatch.bean;

/**
 * The signed-in user's profile; height in cm and weight in grams, both as text.
 */
public class UserInfo {

    private int userid;
    private String nickname;
    private String avatar;
    private int gender;
    /**
     * Height and weight stay text, so any caller doing arithmetic on them must parse them and
     * handle a null or non-numeric value.
     */
    private String height;
    private String weight;
    /**
     * Stored as given; no date format is enforced here.
     */
    private String birthday;
    private String mobile;
    private String email;
    private String password;
    private String openId;

    public int getUserid() {
        return userid;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }
}
