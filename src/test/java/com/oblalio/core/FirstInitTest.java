/*
 * Runs the first init of the process without setting a logout callback first. It checks three
 * things: the init answer is refused with text naming setLogoutCallBack, an alert dialog shows the
 * failure message, and the SdkInfo isJrttAid flag still turns true afterwards.
 */
package com.oblalio.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.oblalio.core.common.bean.SdkInfo;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

/** The game's first SDK call in the process; pom.xml runs this class in a process of its own. */
@RunWith(RobolectricTestRunner.class)
public class FirstInitTest {

    @BeforeClass
    public static void server() {
        StubServer.start(18080);
    }

    @Test
    public void firstInitWithoutLogoutCallBackFailsWithDialogAndStillActivates() throws InterruptedException {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        Answer<Object> init = new Answer<>();
        UnionSDK.getInstance().init(game, init);
        assertTrue(init.refused().contains("setLogoutCallBack"));
        assertEquals("初始化失败,退出游戏", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The flag is set asynchronously, so this polls up to 200 times, 20 ms apart (about 4
        // seconds), draining the paused main looper each round so posted callbacks run. The
        // assertion below fails if the flag never turned true.
        for (int i = 0; i < 200 && !SdkInfo.getInstance().isJrttAid(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(SdkInfo.getInstance().isJrttAid());
    }
}
