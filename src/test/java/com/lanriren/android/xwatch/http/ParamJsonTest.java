/*
 * Feeds ParamJson hand-written cloud JSON and checks the beans it builds: a user profile spread
 * over nested objects, goals, friend requests, error messages and a step ranking. The ranking case
 * also needs local state, with AppConfig holding the signed-in user and Db holding a Sumstep row
 * for that user, because the expected list places that user among the friends.
 */
package com.lanriren.android.xwatch.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.lanriren.android.xwatch.api.AppConfig;
import com.lanriren.android.xwatch.bean.Friend;
import com.lanriren.android.xwatch.bean.Goals;
import com.lanriren.android.xwatch.bean.UserInfo;
import com.lanriren.android.xwatch.sqlite.Db;
import com.lanriren.android.xwatch.sqlite.DbData;
import com.lanriren.android.xwatch.sqlite.Sumstep;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * Robolectric supplies the application context that Db.init needs in the ranking test.
 */
@RunWith(RobolectricTestRunner.class)
public class ParamJsonTest {

    @Test
    public void userInfo() {
        // Keys are hyphenated. Account data sits in sub-objects (weixin.open-id, phone.phone,
        // email.email), and the profile sits under info.
        UserInfo u = ParamJson.paramJsonUserInfo("{\"id\":12,\"head-pic-url\":\"http://cloud.example/a.png\","
                + "\"weixin\":{\"open-id\":\"wx1\"},\"phone\":{\"phone\":\"13800000000\"},"
                + "\"email\":{\"email\":\"a@b.cn\"},\"info\":{\"birthday\":\"1990-05-01\",\"sex\":1,"
                + "\"weight\":55000,\"height\":165,\"nickname\":\"Ann\"}}");
        assertEquals(12, u.getUserid());
        assertEquals("http://cloud.example/a.png", u.getAvatar());
        assertEquals("wx1", u.getOpenId());
        assertEquals("13800000000", u.getMobile());
        assertEquals("a@b.cn", u.getEmail());
        assertEquals("1990-05-01", u.getBirthday());
        assertEquals(1, u.getGender());
        // Weight and height arrive as JSON numbers but are expected back as strings.
        assertEquals("55000", u.getWeight());
        assertEquals("165", u.getHeight());
        assertEquals("Ann", u.getNickname());
        // A null nickname is expected to fall back to U plus the id, so id 7 gives U7.
        assertEquals("U7", ParamJson.paramJsonUserInfo("{\"id\":7,\"info\":{\"nickname\":null}}").getNickname());
    }

    @Test
    public void goalsFriendsAndErrors() {
        Goals g = ParamJson.paramJsonGoals("{\"weight\":60000,\"mile\":5.5,\"deep-sleep\":3,"
                + "\"sleep\":8,\"calorie\":300,\"steps\":9000}");
        assertEquals(9000, g.getSteps());
        assertEquals(60000, g.getWeight());
        assertEquals(5.5, g.getMile(), 0);
        assertEquals(8, g.getSleep(), 0);
        assertEquals(3, g.getDeepSleep(), 0);
        assertEquals(300, g.getCalorie(), 0);

        // Each request wraps the sender's profile under from-user, and its id, head-pic-url and
        // nickname should land in fid, fpic and fname.
        List<Friend> requests = ParamJson.paramJsonFriend("[{\"from-user\":{\"id\":5,\"head-pic-url\":\"p5\","
                + "\"info\":{\"nickname\":\"Bob\"}}}]");
        assertEquals(1, requests.size());
        assertEquals(5, requests.get(0).getFid());
        assertEquals("p5", requests.get(0).getFpic());
        assertEquals("Bob", requests.get(0).getFname());

        assertEquals("wrong password", ParamJson.paramErrMessage("{\"message\":\"wrong password\"}"));
        // Without a message key the result should be null, not an empty string.
        assertNull(ParamJson.paramErrMessage("{}"));
    }

    @Test
    public void rankSortsMeAndFriendsBySteps() {
        UserInfo me = new UserInfo();
        me.setUserid(1);
        me.setNickname("Me");
        me.setAvatar("");
        AppConfig.setUserInfo(me);
        Db.init(RuntimeEnvironment.getApplication(), "1");
        // Gives user 1 a total of 5000 steps, stamped DbData.getTimeMillis(0, 0), which is the
        // count the ranking is expected to show for the local user.
        Db.daoSession.getSumstepDao().insert(new Sumstep(null, "band", DbData.getTimeMillis(0, 0), 0, 5000, 0, 0));

        List<Friend> rank = ParamJson.paramRank("[{\"today-steps\":3000,\"users\":{\"id\":2,\"head-pic-url\":\"\","
                + "\"info\":{\"nickname\":\"Ann\",\"sex\":1}}},{\"today-steps\":8000,\"users\":{\"id\":3,"
                + "\"head-pic-url\":\"p3\",\"info\":{\"nickname\":\"Bob\",\"sex\":0}}}]");
        // Two friends plus the local user give three entries, ordered by steps from high to low:
        // 8000, 5000, 3000.
        assertEquals(3, rank.size());
        assertEquals("Bob", rank.get(0).getFname());
        assertEquals(8000, rank.get(0).getFstep());
        assertEquals("Me", rank.get(1).getFname());
        assertEquals(5000, rank.get(1).getFstep());
        assertEquals(2, rank.get(2).getFid());
        // The last entry keeps its info.sex of 1 as its gender.
        assertEquals(1, rank.get(2).getFgender());
    }
}
