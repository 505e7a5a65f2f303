/*
 * Exercises UserDao on the Robolectric application. findPassword returns an empty string for an
 * unknown account, and update stores a cur entry holding an account name. add and update keep real
 * accounts in findAllByTimeOrder with the most recently changed first, and the cur entry is left
 * out of that list, so only two rows come back.
 */
package com.oblalio.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.oblalio.core.common.bean.UserInfo;
import com.oblalio.core.db.UserDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UserDaoTest {

    @Test
    public void keepsAccountsNewestFirstAndCurApart() {
        UserDao dao = UserDao.getInstance(RuntimeEnvironment.getApplication());
        assertEquals("", dao.findPassword("nobody"));
        dao.update("cur", "alice1");
        assertEquals("alice1", dao.findPassword("cur"));
        dao.add("alice1", "pw1");
        dao.add("bob222", "pw2");
        dao.update("alice1", "pw3");
        List<UserInfo> all = dao.findAllByTimeOrder();
        assertEquals(2, all.size());
        assertEquals("alice1", all.get(0).getUserAccount());
        assertEquals("pw3", all.get(0).getPassword());
        assertEquals("bob222", all.get(1).getUserAccount());
        assertTrue(dao.findUserAccount("bob222"));
    }
}
