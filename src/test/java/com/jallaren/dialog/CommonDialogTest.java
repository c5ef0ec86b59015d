/*
 * Robolectric tests of CommonDialog. A two-button message dialog must report the clicked button to
 * its listener and then close. showLoading must reuse one loading dialog across calls until
 * dismissLoading hides it. The search key must be consumed by the dialogs that the helpers build.
 */
package com.jallaren.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CommonDialogTest {
    /**
     * One activity, created and resumed through setup, owns the window for every dialog in a test.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void showsDialogAndLoading() {
        // A one-element array lets the lambda record the button index, because captured locals
        // must be effectively final.
        final int[] clicked = {0};
        AlertDialog dialog = CommonDialog.messageDialogAssignButtonNameEx(activity, "Delete?", android.R.string.dialog_alert_title,
                android.R.string.ok, android.R.string.cancel, (d, which) -> clicked[0] = which, null);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work posted by the click, including the dismissal,
        // before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(DialogInterface.BUTTON_POSITIVE, clicked[0]);
        assertFalse(dialog.isShowing());

        CommonDialog.showLoading(activity, "Scan", "Scanning");
        Dialog loading = ShadowDialog.getLatestDialog();
        // A second showLoading while one is showing must not create a new dialog, so the latest
        // dialog is still the first.
        CommonDialog.showLoading(activity, "Update", "Updating");
        assertSame(loading, ShadowDialog.getLatestDialog());
        // dismissLoading takes no arguments, so it hides the shared loading dialog.
        CommonDialog.dismissLoading();
        assertFalse(loading.isShowing());
    }

    @Test
    public void searchKeyIsSwallowedUnlessKeyListenerReplaced() {
        KeyEvent search = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SEARCH);
        AlertDialog dialog = CommonDialog.getAlertMessageDialog(activity, android.R.string.ok, android.R.string.dialog_alert_title, android.R.string.ok);
        dialog.show();
        // true means the dialog consumed the search key.
        assertTrue(dialog.dispatchKeyEvent(search));
        CommonDialog.messageDialogOK(activity, "Done", android.R.string.dialog_alert_title, android.R.string.ok);
        // messageDialogOK returns no dialog, so the test reads the newest one from ShadowDialog.
        assertTrue(ShadowDialog.getLatestDialog().dispatchKeyEvent(search));
    }
}
