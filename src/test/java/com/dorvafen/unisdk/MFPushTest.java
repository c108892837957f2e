/*
 * Runs the push path end to end against PushServer: a message queued for the logged-in alias, the
 * app sent home, the alarm fired, and the result checked as a posted notification whose tap
 * returns to the game.
 */
package com.dorvafen.unisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.dorvafen.unisdk.plugin.UniPush;
import com.evrabex.push.PushServer;
import com.talnenia.fox.AppTest;

import java.util.List;

import org.junit.After;
import org.junit.Test;

/** Push: in the background the alarm starts the push service, which polls for the account's messages. */
public class MFPushTest extends AppTest {

    @After
    public void stopServer() {
        // Stops the server after each test so a later test's start begins without it running.
        PushServer.stop();
    }

    @Test
    public void aMessageForTheAccountInTheBackgroundBecomesANotificationThatOpensTheGame() throws Exception {
        PushServer.start(game);
        UniPush.getInstance().addAlias("u1001.5170"); // as the login path stores it
        PushServer.send("u1001.5170", "Event", "Double rewards today");
        host.command("home");
        host.command("alarm");
        NotificationManager nm = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
        // The service polls off the test thread, so this waits up to 50 × 100 ms, about 5 s, for a
        // notification.
        for (int i = 0; i < 50 && shadowOf(nm).size() == 0; i++) {
            host.waitFor(100);
        }
        List<Notification> posted = shadowOf(nm).getAllNotifications();
        // One queued message yields exactly one notification with its title and text.
        assertEquals(1, posted.size());
        assertEquals("Event", posted.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Double rewards today", posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("com.dorvafen.mfsdk.UnityActivity", shadowOf(posted.get(0).contentIntent).getSavedIntent().getComponent().getClassName());
        host.command("notification");
        assertSame(game, host.top());
        // Once the game is back in front, no further alarm is left scheduled.
        assertNull(shadowOf((AlarmManager) game.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm());
    }
}
