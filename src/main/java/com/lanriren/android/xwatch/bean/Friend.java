/*
 * Plain holder of six values (fid, fname, fpic, fstep, fgender, franking), each read and written
 * through its own getter and setter with no checks. Implementing Serializable is what lets an
 * instance be put into an Intent extra; the receiving screen gets its own deserialized copy, so
 * changes there do not reach the sender's object.
 */
package com.lanriren.android.xwatch.bean;

import java.io.Serializable;

/**
 * A user in the ranking and friend lists; travels in intents as the "friend" extra.
 */
public class Friend implements Serializable {

    private int fid;
    private String fname;
    private String fpic;
    private int fstep;
    private int fgender;
    private int franking;

    public int getFid() {
        return fid;
    }

    public void setFid(int fid) {
        this.fid = fid;
    }

    public String getFname() {
        return fname;
    }

    public void setFname(String fname) {
        this.fname = fname;
    }

    public String getFpic() {
        return fpic;
    }

    public void setFpic(String fpic) {
        this.fpic = fpic;
    }

    public int getFstep() {
        return fstep;
    }

    public void setFstep(int fstep) {
        this.fstep = fstep;
    }

    public int getFgender() {
        return fgender;
    }

    public void setFgender(int fgender) {
        this.fgender = fgender;
    }

    public int getFranking() {
        return franking;
    }

    public void setFranking(int franking) {
        this.franking = franking;
    }
}
