/*
 * Drives the floating icon through UniHelper and FloatView. A show before any login adds no
 * window. After a quick login and a stored last player, show adds one window and hide removes it.
 * Host commands drag the icon and open its menu, whose user center entry starts
 * AGPBindAccountActivity for this guest. A second FloatView gets a window manager that throws on
 * every call, to check that a refused add leaves it detached so a later show adds it. FloatView's
 * static fields are cleared before each test, and AGPManager's state after it.
 */
package com.norlavex.platform.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;

import com.dorvafen.unisdk.UniHelper;
import com.norlavex.platform.database.AgpDatabaseManager;
import com.norlavex.platform.floatview.FloatView;
import com.norlavex.platform.model.AccountInfo;
import com.norlavex.platform.natives.NativeManager;
import com.norlavex.platform.usercenter.AGPBindAccountActivity;
import com.talnenia.fox.AppTest;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The floating icon after a guest login, shown through UniHelper, dragged, docked, its menu. */
public class FloatViewTest extends AppTest {

    /** The icon is one per process: a fresh start here, as in a new process. */
    @Before
    public void freshIcon() throws Exception {
        // Clears every static non-primitive field except Handler-typed ones; primitive fields are
        // skipped because set(null, null) throws IllegalArgumentException on them.
        for (Field f : FloatView.class.getDeclaredFields()) {
            if (Modifier.isStatic(f.getModifiers()) && !f.getType().isPrimitive() && f.getType() != Handler.class) {
                f.setAccessible(true);
                f.set(null, null);
            }
        }
    }

    @After
    public void endPlatform() throws Exception {
        // isRunning is a static flag, so it is cleared by hand along with AGPManager's state
        // before the next test starts the platform.
        AGPManager.onDestory();
        AGPNetworkCommunicationService.isRunning = false;
    }

    @Test
    public void iconFollowsLoginDocksAtTheEdgeAndItsMenuOpensTheBindScreenForAGuest() throws Exception {
        host.command("grant");
        UniHelper.getInstance().showFloatView();
        host.settle();
        // No login yet, so the show adds no window.
        assertTrue(host.windows().isEmpty());

        // a guest login, as the chooser's guest button leaves it: the passport session and the last player
        NativeManager.loginQuick();
        // Polls up to 50 times at 100 ms, about 5 s, and falls through without failing if the
        // login never completes.
        for (int i = 0; i < 50 && !NativeManager.isLogin(); i++) {
            host.waitFor(100);
        }
        // The player row a guest leaves: LoginType.Quick's ordinal as a string for the account id,
        // and lastReplace marks it as the last player.
        AccountInfo guest = new AccountInfo();
        guest.setAccountId("" + LoginType.Quick.ordinal());
        guest.setEmailAddress("guest", false);
        guest.setEglsUid("1");
        AgpDatabaseManager db = new AgpDatabaseManager(game);
        db.playerReplace(guest);
        db.lastReplace("guest");
        db.close();

        UniHelper.getInstance().showFloatView();
        host.settle();
        assertEquals(1, host.windows().size());
        UniHelper.getInstance().hideFloatView();
        host.settle();
        assertTrue(host.windows().isEmpty());
        UniHelper.getInstance().showFloatView();
        host.settle();
        View icon = host.view("floatview_main_imageview_icon");
        // A 5000 px drag to the right passes any display width. The asserts check the icon ends
        // partly beyond the right edge with alpha 0.5.
        host.drag(icon, 5000, 40);
        host.settle();
        WindowManager.LayoutParams at = (WindowManager.LayoutParams) icon.getRootView().getLayoutParams();
        assertEquals(0.5f, at.alpha, 0f);
        assertTrue(at.x + icon.getMeasuredWidth() > game.getResources().getDisplayMetrics().widthPixels);

        host.command("tap floatview_main_imageview_icon");
        // Two windows: the icon and its opened menu.
        assertEquals(2, host.windows().size());
        host.view("floatview_main_textview_usercenter").performClick();
        assertEquals(AGPBindAccountActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
        // The same click that starts the bind screen also removes both the icon and the menu
        // windows.
        assertTrue(host.windows().isEmpty());

        // the window manager refuses the icon: not taken as shown, so the next show adds it
        FloatView icon2 = new FloatView();
        icon2.init(game);
        icon2.show(new ContextWrapper(game) {
            // Returns itself so a lookup through the application context still reaches the
            // throwing getSystemService below.
            public Context getApplicationContext() {
                return this;
            }

            public Object getSystemService(String name) {
                // Every WindowManager call, addView included, throws BadTokenException.
                return Proxy.newProxyInstance(WindowManager.class.getClassLoader(), new Class<?>[] {WindowManager.class}, (p, m, a) -> {
                    throw new WindowManager.BadTokenException("permission denied for window type");
                });
            }
        });
        // The refused add leaves the icon detached, so show with a working context adds its
        // window.
        assertFalse(icon2.isAttached());
        icon2.show(game);
        assertEquals(1, host.windows().size());
        icon2.hide(game);
    }
}
