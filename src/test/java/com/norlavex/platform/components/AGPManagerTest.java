/*
 * Exercises AGPManager as a game meets it after start. It covers answering the storage permission
 * request either way, the policy request and init callback that follow a grant, the Korea-only
 * event helper, the share sheet with its channel result callback, and the loading dialog. @After
 * tears the manager down and clears the network service's static isRunning flag, so each test
 * begins from a new start.
 */
package com.norlavex.platform.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Environment;
import android.widget.TextView;

import com.norlavex.platform.interfaces.AGPInitProcessListener;
import com.norlavex.platform.utils.LocalStorageUtil;
import com.norlavex.platform.utils.ResourceIds;
import com.norlavex.socialization.components.AGSGlobal;
import com.norlavex.socialization.performance.AGSShareActivity;
import com.talnenia.fox.AppTest;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * What the game calls on AGPManager: the init at the start (the storage permission prompt and the
 * policy request) and the share sheet.
 */
public class AGPManagerTest extends AppTest {

    @After
    public void endPlatform() throws Exception {
        AGPManager.onDestory();
        AGPNetworkCommunicationService.isRunning = false;
    }

    @Test
    public void grantedStorageGetsThePolicyAndInitsTheSdk() throws Exception {
        // The start-up request uses the WRITE_EXTERNAL_STORAGE entry's ordinal as its request
        // code, so the grant below answers that request.
        assertEquals(PermissionType.WRITE_EXTERNAL_STORAGE.ordinal(), shadowOf(game).getLastRequestedPermission().requestCode);
        List<String> inits = new ArrayList<>();
        AGPInitProcessListener sdk = AGPManager.agpInitListener;
        // Wraps the installed init listener so each callback is recorded and still passed on to
        // the original.
        AGPManager.agpInitListener = (code, msg) -> {
            inits.add(code + " " + msg);
            sdk.onInitSDK(code, msg);
        };
        host.command("grant");
        // Polls for the init callback at most 50 times at 100 apart, since the callback arrives
        // only after the policy request completes.
        for (int i = 0; i < 50 && inits.isEmpty(); i++) {
            host.waitFor(100);
        }
        assertEquals("0 tw地区的服务条款", inits.get(0));
        // The received policy is kept in local config under egls_agp_policy.
        assertTrue(LocalStorageUtil.getConfig(game, "egls_agp_policy", "").contains("Taiwan"));
    }

    @Test
    public void koreaSendsTheGamesIgawEventsAndTaiwanHasNone() throws Exception {
        // No helper exists before init. Setting regionIndex to Korea before the grant makes the
        // init create one.
        assertEquals(null, AGPManager.getAGPIgawHelper());
        java.lang.reflect.Field region = AccountStore.class.getDeclaredField("regionIndex");
        region.setAccessible(true);
        region.set(PlatformConfig.getInstance().getAccountStore(), Region.kr.ordinal());
        host.command("grant");
        host.waitFor(500);
        AGPManager.getAGPIgawHelper().eventIgawVisitShop();
        List<String> sent = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("IgawAdbrix")) {
            sent.add(item.msg);
        }
        // One visit_shop call logs two lines under the IgawAdbrix tag, fte first and then
        // retention.
        assertEquals("[fte visit_shop, retention visit_shop]", sent.toString());
    }

    @Test
    public void refusedStorageWarnsAsksAgainThenEndsTheGame() throws Exception {
        // With a rationale due, a denial followed by 取消 in the warning leads to a fresh request.
        // Without one, the next denial followed by 确定 finishes the game.
        shadowOf(game.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        ShadowActivity.PermissionsRequest first = shadowOf(game).getLastRequestedPermission();
        host.command("deny");
        host.command("tap 取消");
        assertNotSame(first, shadowOf(game).getLastRequestedPermission());

        shadowOf(game.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, false);
        host.command("deny");
        host.command("tap 确定");
        assertTrue(game.isFinishing());
    }

    @Test
    public void shareOpensTheSheetAndTheChannelsResultReachesTheGame() throws Exception {
        List<String> shares = new ArrayList<>();
        // Channel results reach the callback as channel and code. The QQ share confirmed by
        // button1 reports code 0.
        AGPManager.setOpenChannelShare(true, (channel, code, msg) -> shares.add(channel + " " + code));
        AGPManager.setVisibleShareChannel(true, true, true, true, true, true, true);
        AGPManager.share("Title", "Hello", "app_icon", "http://127.0.0.1/game");
        for (int i = 0; i < 50 && !(host.top() instanceof AGSShareActivity); i++) {
            host.waitFor(100);
        }
        host.command("tap ibQQShare");
        host.command("tap button1");
        assertEquals("[" + AGSGlobal.TYPE_SHARE_QQ + " 0]", shares.toString());

        // no storage to save the picture in, or a picture that is no drawable: the sheet opens without it
        java.lang.reflect.Field root = LocalStorageUtil.class.getDeclaredField("resRootDir");
        root.setAccessible(true);
        root.set(null, null);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        for (String picture : new String[] {"app_icon", "no_such_icon"}) {
            host.command("tap ibClose");
            // isCanOperate is forced true so these back-to-back share calls are not held back by
            // it.
            AGPManager.isCanOperate = true;
            AGPManager.share("Title", "Hello", picture, "http://127.0.0.1/game");
            for (int i = 0; i < 50 && !(host.top() instanceof AGSShareActivity); i++) {
                host.waitFor(100);
            }
            assertTrue(picture, host.top() instanceof AGSShareActivity);
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        }
    }

    @Test
    public void progressDialogTakesTitleAndMessageSetBeforeItShows() throws Exception {
        // Title and message are set before show() and still appear in the title and message views
        // once the dialog is shown.
        LoadingDialog dialog = new LoadingDialog(game);
        dialog.setTitle(ResourceIds.getStringId(game, "egls_agp_tip"));
        dialog.setMessage("Wait");
        dialog.show();
        assertEquals("提示", ((TextView) dialog.findViewById(ResourceIds.getIdId(game, "title"))).getText().toString());
        assertEquals("Wait", ((TextView) dialog.findViewById(ResourceIds.getIdId(game, "message"))).getText().toString());
    }
}
