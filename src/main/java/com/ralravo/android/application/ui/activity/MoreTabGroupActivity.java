/*
 * Hosts the "More" tab as an activity group whose first child is MoreActivity, started again each
 * time the group is reordered. onActivityResult routes the results of child-started activities by
 * request code and result code to whichever child is current: playlist additions through that
 * child's controller, images attached to FormBuilder inputs, store finder and refresh flags, and a
 * confirm dialog for scan results. createDialog asks before leaving and, on "Yes", starts
 * BusinessTabActivity in a fresh task after clearing the channel list.
 */
package com.ralravo.android.application.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.ralravo.android.application.R;
import com.ralravo.android.application.channel.ChannelContext;
import com.ralravo.android.application.gaf.ui.FormBuilder;
import com.ralravo.android.application.ui.asynctask.AppRefreshTask;
import com.ralravo.android.application.ui.controller.ATOMController;
import com.ralravo.android.application.ui.controller.ATOMDetailsController;
import com.ralravo.android.application.ui.controller.CatalogDetailsController;
import com.ralravo.android.application.ui.controller.CatalogsController;
import com.ralravo.android.consumeraccount.IConsumerAccountConstants;
import com.ralravo.android.core.ui.RalravoActivity;
import com.ralravo.android.core.ui.RalravoActivityGroup;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

public class MoreTabGroupActivity extends RalravoActivityGroup {


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Appending a random int gives the child id a new value on each start, so successive
        // starts of MoreActivity rarely share an id.
        startChildActivity("com.ralravo.android.application.ui.activity.MoreActivity" + new Random().nextInt(), new Intent(this, MoreActivity.class));
    }

    @Override
    public void onReOrder() {
        super.onReOrder();

        // The dashboard instance is read from a static getter and may be null, in which case its
        // action bar is left as it is.
        if (DashboardActivity.getINSTANCE() != null) {
            DashboardActivity.getINSTANCE().getActionBar().show();
        }

        // Each reorder starts MoreActivity under a new random id, the same way onCreate does.
        startChildActivity("com.ralravo.android.application.ui.activity.MoreActivity" + new Random().nextInt(), new Intent(this, MoreActivity.class));

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The current child's type picks the controller that receives addToPlaylist; a child of
        // any other type makes this result a no-op.
        if (requestCode == IConsumerAccountConstants.ADD_TO_PLYLIST_REQUEST_CODE_BASE && resultCode == RESULT_OK) {
            Activity activity = getLocalActivityManager().getCurrentActivity();
            if (activity instanceof CatalogsActivity) {
                CatalogsController controller = (CatalogsController) (((CatalogsActivity) activity)
                        .getController());
                controller.addToPlaylist();

            } else if (activity instanceof CatalogDetailsActivity) {
                CatalogDetailsController controller = (CatalogDetailsController) (((CatalogDetailsActivity) activity)
                        .getController());
                controller.addToPlaylist();
            } else if (activity instanceof ATOMActivity) {
                ATOMController controller = (ATOMController) (((ATOMActivity) activity)
                        .getController());
                controller.addToPlaylist();

            } else if (activity instanceof ATOMDetailsActivity) {
                ATOMDetailsController controller = (ATOMDetailsController) (((ATOMDetailsActivity) activity)
                        .getController());
                controller.addToPlaylist();
            }

        } else if (requestCode == 100 && resultCode == RESULT_OK && intent != null) {
            // Request 100 returns a picked image URI. It is decoded and attached to the form input
            // named by the LOAD_IMAGE_VIEW_ID extra. An unreadable file or out-of-memory error is
            // shown as a toast with its message.
            final Uri selectedImage = intent.getData();
            ContentResolver cr = getBaseContext().getContentResolver();
            Bitmap bitmap = null;
            // Try-with-resources closes the stream on both paths. BitmapFactory.decodeStream
            // returns null for data it cannot decode, and that null is still passed to
            // FormBuilder.
            try (InputStream in = cr.openInputStream(selectedImage)) {
                bitmap = BitmapFactory.decodeStream(in);
                FormBuilder.setInputBitMap(intent.getStringExtra("LOAD_IMAGE_VIEW_ID"), bitmap);
            } catch (IOException e) {
                Toast.makeText(this.getLocalActivityManager().getCurrentActivity(),
                        e.getMessage(), Toast.LENGTH_LONG).show();
            } catch (OutOfMemoryError e) {
                Toast.makeText(this.getLocalActivityManager().getCurrentActivity(),
                        e.getMessage(), Toast.LENGTH_LONG).show();
            }
            // Whether or not decoding worked, the current child is told not to reload; the cast
            // assumes that child is a RalravoActivity.
            RalravoActivity activity = ((RalravoActivity) getLocalActivityManager()
                    .getCurrentActivity());
            activity.setNeedReloading(false);
        } else if (requestCode == 200 && resultCode == RESULT_OK && intent != null) {

            // Without a "data" extra no bitmap is set, but the reload flag is still cleared below.
            if (intent.hasExtra("data")) {
                Bitmap b = (Bitmap) intent.getExtras().get("data");
                FormBuilder.setInputBitMap(intent.getStringExtra("LOAD_IMAGE_VIEW_ID"), b);
            }
            RalravoActivity activity = ((RalravoActivity) getLocalActivityManager()
                    .getCurrentActivity());
            activity.setNeedReloading(false);
        } else if (requestCode == 0) {

            // For request code 0 the result code picks the action: 99 and 999 expect a
            // StoreFinderActivity as the current child, 8787 clears the refresh flag, 7878 clears
            // reloading and runs AppRefreshTask, and RESULT_OK handles a scan.
            if (resultCode == 99) {
                final StoreFinderActivity storeFinderActivity = ((StoreFinderActivity) getLocalActivityManager()
                        .getCurrentActivity());
                storeFinderActivity.handleActivityResult();
            } else if (resultCode == 999) {
                final StoreFinderActivity storeFinderActivity = ((StoreFinderActivity) getLocalActivityManager()
                        .getCurrentActivity());
                storeFinderActivity.setNeedReloading(false);
            } else if (resultCode == 8787) {
                final RalravoActivity activity = ((RalravoActivity) getLocalActivityManager()
                        .getCurrentActivity());
                activity.setNeedRefresh(false);
            } else if (resultCode == 7878) {
                final RalravoActivity activity = ((RalravoActivity) getLocalActivityManager()
                        .getCurrentActivity());
                activity.setNeedReloading(false);
                (new AppRefreshTask(this.getLocalActivityManager().getCurrentActivity()))
                        .execute();
            } else if (resultCode == Activity.RESULT_OK) {
                // The intent is not null-checked in this branch, so a RESULT_OK without data would
                // fail on these reads.
                final String contents = intent.getStringExtra("SCAN_RESULT");
                final String format = intent.getStringExtra("SCAN_RESULT_FORMAT");
                // Handle successful scan
                if (contents != null && format != null) {

                    // The "Update" action calls a RalravoActivity method, so with any other kind
                    // of child the scan is dropped without a dialog.
                    if (!(this.getLocalActivityManager().getCurrentActivity() instanceof RalravoActivity)) {
                        return;
                    }

                    // The dialog shows the scanned text; "Cancel" only closes it.
                    final AlertDialog dialog = new AlertDialog.Builder(this).create();

                    dialog.setMessage(contents);
                    dialog.setButton("Cancel",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });
                    dialog.setButton2("Update",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                    // The current child is looked up when "Update" is clicked, not
                                    // when the dialog opened, so a child that changed meanwhile
                                    // receives the contents and format.
                                    RalravoActivity ralravoActivity = ((RalravoActivity) getLocalActivityManager()
                                            .getCurrentActivity());
                                    ralravoActivity.handleActivityResult(contents, format);
                                }
                            });
                    dialog.show();
                }
            }
        }
    }

    @Override
    protected void createDialog(final Context context) {
        AlertDialog.Builder alertDlg = new AlertDialog.Builder(context);
        // setCancelable(false) means only "Yes" or "No" closes this dialog, and "No" does nothing
        // else.
        alertDlg.setMessage("Are you sure you want to exit from vPub?");
        alertDlg.setCancelable(false);
        alertDlg.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // The target tab gets extras Selection "1" and fromvPub true, and the NEW_TASK and
                // CLEAR_TASK flags start it in a fresh task that replaces the current back stack.
                Intent intent = new Intent(context, BusinessTabActivity.class);
                intent.putExtra("Selection", "1");
                intent.putExtra("fromvPub", true);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // Channels are reset before the new task starts, so the next screen begins with no
                // channel list.
                ChannelContext.getInstance().setChannels(null);
                startActivity(intent);
                finish();
                // Called right after finish, this replaces the exit animation with a slide out to
                // the left and no enter animation.
                overridePendingTransition(0, R.anim.anim_slide_out_left);
            }
        });
        alertDlg.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        alertDlg.create().show();
    }

}
