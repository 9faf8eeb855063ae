/*
 * Turns JSON response strings from the cloud service into the app's bean objects. Each method
 * reads one shape: a user object, a goals object, an array of add-friend requests, an error
 * message, or the friend array for the ranking. JSONException is caught inside each method, so a
 * caller gets null, a default object, or a list of the entries read before the failure. paramRank
 * also reads the signed-in user from AppConfig and today's steps from DbData, adds that user to
 * the list and sorts the whole list by steps.
 */
package com.lanriren.android.xwatch.http;

import com.lanriren.android.xwatch.api.AppConfig;
import com.lanriren.android.xwatch.bean.Friend;
import com.lanriren.android.xwatch.bean.Goals;
import com.lanriren.android.xwatch.bean.UserInfo;
import com.lanriren.android.xwatch.sqlite.DbData;
import com.lanriren.android.xwatch.utils.MyLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析json
 */
public class ParamJson {

    /**
     * Returns null only when the string is not a JSON object. All later reads use opt methods, so
     * missing keys leave 0 or an empty string and the object is still returned.
     */
    public static UserInfo paramJsonUserInfo(String json) {
        UserInfo userInfo = null;
        try {
            JSONObject jsonUser = new JSONObject(json);
            userInfo = new UserInfo();
            userInfo.setUserid(jsonUser.optInt("id"));
            userInfo.setAvatar(jsonUser.optString("head-pic-url")==null?"":jsonUser.optString("head-pic-url"));
            // weixin, phone and email are nested objects, each holding its value under its own
            // key; an absent one leaves that field unset.
            JSONObject jsonWeixin = jsonUser.optJSONObject("weixin");
            if (jsonWeixin != null) {
                userInfo.setOpenId(jsonWeixin.optString("open-id"));
            }
            JSONObject jsonPhone = jsonUser.optJSONObject("phone");
            if (jsonPhone != null) {
                userInfo.setMobile(jsonPhone.optString("phone"));
            }
            JSONObject jsonEmail = jsonUser.optJSONObject("email");
            if (jsonEmail != null) {
                userInfo.setEmail(jsonEmail.optString("email"));
            }
            JSONObject JsonInfo = jsonUser.optJSONObject("info");
            if (JsonInfo != null) {
                userInfo.setBirthday(JsonInfo.optString("birthday"));
                userInfo.setGender(JsonInfo.optInt("sex"));
                // Weight and height are read as numbers and stored as strings, so a missing one
                // becomes "0".
                userInfo.setWeight(String.valueOf(JsonInfo.optInt("weight")));
                userInfo.setHeight(String.valueOf(JsonInfo.optInt("height")));
                // A nickname that reads "null" is replaced with U followed by the user id, so id
                // 42 gives U42.
                userInfo.setNickname("null".equals(JsonInfo.optString("nickname"))?"U"+userInfo.getUserid():JsonInfo.optString("nickname"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return userInfo;
    }


    public static Goals paramJsonGoals(String json){
        // Created before parsing, so a bad string returns a Goals with its initial values rather
        // than null. Missing keys give 0 from optInt and NaN from optDouble.
        Goals goal = new Goals();
        try {
            MyLog.e("目标数据",json+"");
            JSONObject jsonObject = new JSONObject(json);
            goal.setWeight(jsonObject.optInt("weight"));
            goal.setMile(jsonObject.optDouble("mile"));
            goal.setDeepSleep(jsonObject.optDouble("deep-sleep"));
            goal.setSleep(jsonObject.optDouble("sleep"));
            goal.setCalorie(jsonObject.optDouble("calorie"));
            goal.setSteps(jsonObject.optInt("steps"));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return  goal;
    }

    public static List<Friend> paramJsonFriend(String jsonString){
        List<Friend> mListFriend = new ArrayList<>();
        try {
            // Expects an array whose entries hold from-user with a nested info object.
            // getJSONObject throws if either is missing, which ends the loop and returns the
            // friends read so far.
            JSONArray jsonArray = new JSONArray(jsonString);
            for (int i = 0; i < jsonArray.length(); i++) {
                Friend f = new Friend();
                JSONObject jsonUser = jsonArray.getJSONObject(i).getJSONObject("from-user");
                f.setFid(jsonUser.optInt("id"));
                f.setFpic(jsonUser.optString("head-pic-url"));
                f.setFname(jsonUser.getJSONObject("info").optString("nickname"));
                mListFriend.add(f);
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
        return mListFriend;
    }

    public static String paramErrMessage(String json) {
        // Returns null when the string is not a JSON object or has no message key.
        String message = null;
        try {
            JSONObject object = new JSONObject(json);
            message = object.getString("message");
        } catch (JSONException e) {
        }
        return message;
    }

    public static List<Friend> paramRank(String jsonString) {
        List<Friend> mListFriends = new ArrayList<>();
        try {
            // The signed-in user is added first, built from AppConfig and today's local step total
            // from DbData.getDayTotalData(0), so it is ranked with the friends. An empty nickname
            // becomes U plus the id.
            Friend me = new Friend();
            UserInfo userinfo = AppConfig.getUserInfo();
            me.setFid(userinfo.getUserid());
            me.setFpic(userinfo.getAvatar());
            me.setFname(userinfo.getNickname().equals("") ? "U" + userinfo.getUserid() : userinfo.getNickname());
            me.setFstep(DbData.getDayTotalData(0).getStepNumber());
            me.setFgender(userinfo.getGender());
            mListFriends.add(me);
            // If parsing fails, the catch below returns the list unsorted, holding the user and
            // any friends read so far.
            JSONArray jsonArray = new JSONArray(jsonString);
            for (int i = 0; i < jsonArray.length(); i++) {
                Friend f = new Friend();
                JSONObject json = jsonArray.getJSONObject(i);
                // Each entry holds users, with a nested info object, while today-steps sits at the
                // entry level.
                JSONObject jsonUser = json.getJSONObject("users");
                f.setFid(jsonUser.optInt("id"));
                f.setFpic(jsonUser.optString("head-pic-url")==null?"":jsonUser.optString("head-pic-url"));
                JSONObject jsonInfo = jsonUser.getJSONObject("info");
                f.setFname(jsonInfo.optString("nickname")==null?"ID："+jsonUser.optInt("id"):jsonInfo.optString("nickname"));
                f.setFgender(jsonInfo.optInt("sex"));
                f.setFstep(json.optInt("today-steps"));
                mListFriends.add(f);
            }

            // Orders by steps, highest first. Collections.sort is stable, so equal counts keep
            // list order and the user, added first, stays ahead of friends with the same steps.
            // For example, 5000 steps for the user and 8000 and 5000 for two friends sort as 8000,
            // user, 5000.
            Comparator comp = new Comparator() {
                public int compare(Object left, Object right) {
                    Friend leftFriend = (Friend) left; // 强制转换
                    Friend rightFriend = (Friend) right;
                    if (leftFriend.getFstep() < rightFriend.getFstep()) {
                        return 1;
                    } else if (leftFriend.getFstep() == rightFriend.getFstep()) {
                        return 0;
                    } else if (leftFriend.getFstep() > rightFriend.getFstep()) {
                        return -1;
                    }
                    return 0;
                }
            };

            Collections.sort(mListFriends, comp);

            // Prints each sorted step count to standard output; the list itself is not changed.
            for (int i = 0; i < mListFriends.size(); i++) {
                Friend p = mListFriends.get(i);
                System.out.println(p.getFstep());
            }

        } catch (JSONException e) {
        }
        return mListFriends;
    }


}
