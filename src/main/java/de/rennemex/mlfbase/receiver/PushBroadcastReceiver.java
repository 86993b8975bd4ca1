/*
 * Reacts to two push actions on whichever screen is visible: one shows a dialog for the newest
 * unseen push, the other toggles the mark on dashboard tiles. The dialog path saves the push
 * through its DAO twice, once when the dialog is shown and again when the user confirms. It then
 * reuses updateDashboard, so the mark is gone before the feature opens.
 */
package de.rennemex.mlfbase.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.PushModel;
import de.rennemex.mlfbase.access.AccessControlHelper;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.mlfbase.utility.PushUtils;
import de.rennemex.mlfbase.utility.alert_dialog.AlertDialogHelper;
import de.rennemex.mlfbase.utility.alert_dialog.DialogResult;
import de.rennemex.mlfbase.utility.config.AppConfig;

/**
 * Registered by every screen while it is visible (BaseAppCompatActivity), so the context is that
 * screen. Handles the two broadcasts of PushUtils.
 */
public class PushBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // An activity is needed both to host the dialog and to search its view tree; any other
        // context is ignored.
        if (!(context instanceof Activity)) {
            return;
        }
        if (PushUtils.ACTION_SHOW_PUSH_DIALOG.equals(intent.getAction())) {
            showPushDialog((Activity) context);
        } else if (PushUtils.ACTION_UPDATE_DASHBOARD.equals(intent.getAction())) {
            updateDashboard((Activity) context);
        }
    }

    /**
     * Shows the newest push not shown yet (marked shown at once). OK opens its feature and item,
     * which takes the feature's mark off the dashboard.
     */
    private void showPushDialog(final Activity activity) {
        final PushModel push = PushUtils.getPushForDialog();
        if (push == null) {
            return;
        }
        // Saved before the dialog appears, so the same push is not offered again even if the user
        // cancels or another broadcast arrives.
        push.setDialogOpened(true);
        App.getInstance().getDaoSession().getPushModelDao().update(push);

        AppConfig appConfig = new AppConfig();
        AlertDialogHelper.showDialog(activity, result -> {
            if (result == DialogResult.YES) {
                push.setModuleWithMarkOpened(true);
                App.getInstance().getDaoSession().getPushModelDao().update(push);
                // The marks are refreshed before navigating, so the screen being left already
                // reflects the opened push.
                updateDashboard(activity);
                new AccessControlHelper().startActivityWithCheckedAccess(activity, push.getFeatureName(), push.getFeatureParam());
            }
        }, push.getTitle(), push.getMessage(), appConfig.getOkButtonText(), appConfig.getCancelButtonText());
    }

    /** Shows the mark (image_overlay, tagged with the feature name) on the tiles of features with an open push. */
    private void updateDashboard(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // Overlays are found by a tag equal to the feature name; a screen without these tiles
        // finds none and nothing changes.
        for (String featureName : PEConfigReader.firstLevelModulesWithDashboardIcons) {
            View overlay = root.findViewWithTag(featureName);
            if (overlay != null) {
                overlay.setVisibility(PushUtils.hasOpenPush(featureName) ? View.VISIBLE : View.GONE);
            }
        }
    }
}
