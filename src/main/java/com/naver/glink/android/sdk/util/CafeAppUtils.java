/*
 * Launches external screens from the SDK: a member profile in the cafe app, arbitrary URIs, and
 * store pages. openCafeApp first checks whether any activity handles the app's custom scheme. If
 * none does, it asks for confirmation before opening the app's store page. Every launch goes
 * through startIntentOrMarket, which checks that some activity resolves the intent and otherwise
 * sends the user to the store page of the intent's package.
 */
package com.naver.glink.android.sdk.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Log;

import com.naver.glink.android.sdk.GlinkSession;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.ui.AlertDialogBuilder;

import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CafeAppUtils {

    private static final String TAG = "CafeAppUtils";

    public static void openCafeApp(final Activity activity, String memberId) {
        // Installation is judged by whether anything resolves the bare custom-scheme intent, not
        // by looking up the package.
        if (!isCafeAppInstalled(activity)) {
            AlertDialogBuilder.show(activity.getFragmentManager(),
                    activity.getString(R.string.cafe_app_install_confirm_message),
                    new AlertDialogBuilder.ConfirmListener() {
                        @Override
                        public void onConfirm(DialogInterface dialog, int which) {
                            CafeAppUtils.openMarketPage(activity);
                        }
                    });
        } else {
            Map<String, String> params = new HashMap<String, String>();
            params.put("cafeId", String.valueOf(GlinkSession.getSession().cafeId));
            params.put("memberId", memberId);

            startIntentOrMarket(activity, buildCafeIntent("memberprofile", params));
        }
    }

    public static void openUri(Activity activity, String uri) {
        if (uri.startsWith("intent://")) {
            try {
                Intent intent = Intent.parseUri(uri, Intent.URI_INTENT_SCHEME);
                // The parsed intent is narrowed to what a browser link may do: it must accept
                // BROWSABLE, it names no component or selector, and any read or write URI grant
                // flags are cleared.
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
                intent.setFlags(intent.getFlags()
                        & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
                startIntentOrMarket(activity, intent);
            } catch (URISyntaxException e) {
                // A malformed intent URI is only logged; nothing opens.
                Log.d(TAG, e.toString());
            }

        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(uri));
            startIntentOrMarket(activity, intent);
        }
    }

    /**
     * A null context or intent is ignored. If no activity resolves the intent, the store page for
     * the intent's package opens instead; an intent with no package opens nothing.
     */
    public static void startIntentOrMarket(Context context, Intent intent) {
        if (context == null || intent == null) {
            return;
        }

        List<ResolveInfo> list =
                context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

        if (list == null || list.size() == 0) {
            if (intent.getPackage() == null) {
                return;
            }
            try {
                Intent marketIntent =
                        new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + intent.getPackage()));
                context.startActivity(marketIntent);
            } catch (ActivityNotFoundException e) {
                Log.d(TAG, e.toString());
            }

        } else {
            context.startActivity(intent);
        }
    }

    private static void openMarketPage(Context context) {
        // This store intent has no package set, so if no store app resolves it,
        // startIntentOrMarket opens nothing.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "com.nhn.android.navercafe"));
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        startIntentOrMarket(context, intent);
    }

    private static boolean isCafeAppInstalled(Context context) {
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> infos = pm.queryIntentActivities(buildCafeAppIntent(), PackageManager.MATCH_DEFAULT_ONLY);
        return !infos.isEmpty();
    }

    private static Intent buildCafeAppIntent() {
        return buildCafeIntent("", null);
    }

    private static Intent buildCafeIntent(String subpath, Map<String, String> queryMap) {
        String query = "";
        if (queryMap != null) {
            StringBuilder queryBuilder = new StringBuilder();
            for (Map.Entry<String, String> entry : queryMap.entrySet()) {
                // The first pair gets "?" and the rest "&": {a=1, b=2} gives "?a=1&b=2" in map
                // iteration order; a null map gives no query at all.
                queryBuilder.append(queryBuilder.length() == 0 ? "?" : "&").append(entry.getKey()).append("=")
                        .append(entry.getValue());
            }
            query = queryBuilder.toString();
        }
        Uri uri = Uri.parse(String.format("navercafe://%s%s", subpath, query));
        return new Intent(Intent.ACTION_VIEW, uri);
    }

}
