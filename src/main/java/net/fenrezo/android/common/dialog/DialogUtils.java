/*
 * Creates AlertDialogs that stretch to the full display width once shown, with message and title
 * variants built on the basic factory, plus a dismiss helper that swallows exceptions.
 */
package net.fenrezo.android.common.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;

import net.fenrezo.android.common.tools.ScreenAdapter;
import net.fenrezo.android.core.http.ErrorReporter;

public class DialogUtils {


    /**
     * Any exception from dismiss is caught and dropped, so this call never throws to its caller.
     */
    public static void dismissQuietly(DialogInterface dialog) {
        try {
            dialog.dismiss();
        } catch (Exception e) {
            // ignored
        }
    }

    public static AlertDialog createDialog(Context context) {
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // The width is set in onShow, once the dialog's window is showing. Any failure is
                // reported through ErrorReporter instead of being thrown, and the dialog keeps its
                // default width.
                try {
                    WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
                    lp.width = ScreenAdapter.getDisplayWidth();
                    dialog.getWindow().setAttributes(lp);
                } catch (Exception e) {
                    ErrorReporter.getInstance().report(e);
                }
            }
        });
        return dialog;
    }


    public static AlertDialog createDialog(Context context, String message) {
        AlertDialog dialog = createDialog(context);
        dialog.setMessage(message);
        return dialog;
    }

    public static AlertDialog createDialog(Context context, String title, String message) {
        AlertDialog dialog = createDialog(context);
        dialog.setTitle(title);
        // A null message leaves the dialog with only a title.
        if (message != null) {
            dialog.setMessage(message);
        }
        return dialog;
    }


}
