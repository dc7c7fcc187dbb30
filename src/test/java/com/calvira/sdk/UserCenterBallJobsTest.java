/*
 * Checks the floating ball that UserCenterTestSession finds by its "用户中心" content description on
 * the game's decor view. It should appear after sign-in, go while the game is paused, come back on
 * resume and open CalviRaActivity with page_type 10. It should stay off when suspendedBallStatus
 * is 101 or after logout. Each test opens its own session with a fresh account on the shared
 * platform server.
 */
package com.calvira.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.calvira.sdk.function.base.CalviRaActivity;
import com.selsalio.game.GameApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The floating ball (issue 12, job 1): on the game once a player is signed in and the config
 * switches it on, away while the game is paused, and the way into the user center.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GameApplication.class, shadows = ShadowPlatformConfigLoader.class,
        instrumentedPackages = "com.calvira.sdk.PlatformConfigLoader")
public class UserCenterBallJobsTest {

    @Test
    public void ballShownAfterLoginHiddenOnPauseAndOpensTheUserCenter() throws Exception {
        UserCenterTestSession session = UserCenterTestSession.open("ball").start();

        assertNotNull("ball on the game after login", session.ball());

        session.pauseGame();
        assertNull("ball gone while the game is paused", session.ball());

        session.resumeGame();
        View ball = session.ball();
        assertNotNull("ball back on resume", ball);

        ball.performClick();
        // The click starts the user center, which Robolectric records rather than launches, so the
        // intent is read back from the shadow.
        Intent started = shadowOf(session.game).getNextStartedActivity();
        assertEquals(CalviRaActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(10, started.getIntExtra("page_type", 0));
    }

    @Test
    public void noBallWhenTheConfigTurnsItOffOrAfterLogout() throws Exception {
        UserCenterTestSession off = UserCenterTestSession.open("balloff");
        // Switches must go in before start, because start loads the config when it authorizes the
        // game.
        off.server.putConfig("suspendedBallStatus", "101");
        off.start();
        assertNull(off.ball());

        // Changing the loaded config takes effect only on the next resume, hence the pause and
        // resume that follow.
        SdkConfig.config.suspendedBallStatus = "100";
        off.pauseGame();
        off.resumeGame();
        assertNotNull(off.ball());
        com.calvira.sdk.function.login.AuthFacade.logout();
        // Logout removes the ball at once, without waiting for a pause or resume.
        assertNull("logout takes the ball away", off.ball());
        off.pauseGame();
        off.resumeGame();
        assertNull("and it stays away without a player", off.ball());
    }
}
