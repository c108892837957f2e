/*
 * Shows an update prompt as a non-cancellable dialog and routes the user's choice. The update
 * button opens the new version's URL in a viewer and closes the activity, while the optional
 * 'later' button hands control back through IVersionListener. checkVersion picks which dialog to
 * show from the type code. The dialogs read their texts from string resources looked up by name
 * through ResourceHelper, so those resources must exist in the app's package.
 */
package com.dorvafen.mfsdk.task;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.dorvafen.mfsdk.utils.ResourceHelper;

public class VersionCheck {
    /**
     * @param type     1:update directly, 2:update in options, anything else does nothing.
     * @param url      the url of the new version.
     * @param callback It will be called while the type is "2" and the user
     *                 chooses "update later".
     */
    public static void checkVersion(final Activity context, int type,
                                    String url, IVersionListener callback) {
        // Any failure while building or showing a dialog, such as a missing string resource, is
        // printed and swallowed, so in that case the caller gets no callback.
        try {
            switch (type) {
                case 1:
                    showDialog(context, url);
                    break;
                case 2:
                    showOptionDialog(context, callback, url);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void gotoDownload(Activity context, String url) {
            // Hands the URL to whatever app handles ACTION_VIEW, then finishes the calling
            // activity, so after choosing to update the user leaves this screen.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            context.finish();
    }

    public static void showDialog(final Activity context, final String url) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        int titleId = ResourceHelper.getIdentifier(context, "R.string.update_title");
        int contentID = ResourceHelper.getIdentifier(context, "R.string.update_content");
        int immID = ResourceHelper.getIdentifier(context, "R.string.update_imme");
        Log.e("UniSDK", "the update_title id:" + titleId + ";contentID:" + contentID + ";immID:" + immID);

        builder.setTitle(context.getResources().getString(titleId));
        builder.setMessage(context.getResources().getString(contentID));
        // With cancelling off and only one button, this dialog can only be left by going to the
        // download.
        builder.setCancelable(false);
        builder.setPositiveButton(context.getResources().getString(immID),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        gotoDownload(context, url);
                    }
                });
        builder.show();
    }

    public static void showOptionDialog(final Activity context,
                                         final IVersionListener callback, final String url) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getResources().getString(ResourceHelper.getIdentifier(context, "R.string.update_title")));
        builder.setMessage(context.getResources().getString(ResourceHelper.getIdentifier(context, "R.string.update_content")));
        // Not cancellable, so the user must pick one of the two buttons; only 'later' lets the
        // caller continue.
        builder.setCancelable(false);
        builder.setPositiveButton(context.getResources().getString(ResourceHelper.getIdentifier(context, "R.string.update_imme")),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        gotoDownload(context, url);
                    }
                });
        builder.setNeutralButton(context.getResources().getString(ResourceHelper.getIdentifier(context, "R.string.update_later")),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The callback is invoked only here, so the caller resumes only after the
                        // user postpones.
                        callback.onVersionOK();
                    }
                });
        builder.show();
    }
}
