/*
 * Builds and shows title-less dialogs from layout resources: one variant has a single confirm
 * button, the other has confirm and cancel buttons. Both methods fill the message view only when
 * given non-empty text; otherwise the layout's own text stays. Every button runs the optional
 * callback and then dismisses the dialog.
 */
package vn.briveren.networkmonitor.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import vn.briveren.networkmonitor.R;

public class DialogUtils {
    public static void showDialogMessage(Context context, String message, boolean cancelAble, final View.OnClickListener callback) {
        final Dialog dialog = new Dialog(context);
        // Must come before setContentView, because Android rejects window feature requests once
        // content has been set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // With false, back press and outside taps do not close the dialog, so only the buttons
        // dismiss it.
        dialog.setCancelable(cancelAble);
        dialog.setContentView(R.layout.dialog_message_layout);
        RelativeLayout button = dialog.findViewById(R.id.rlButton);
        TextView text = dialog.findViewById(R.id.tvDialogMessage);
        if (message != null && !message.equals("")) {
            text.setText(message);
        }
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (callback != null) {
                    callback.onClick(v);
                }
                // Dismissing after the callback means the callback runs while the dialog is still
                // on screen.
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    public static void showDialogMessageOkCancel(Context context, String message, boolean cancelAble, final View.OnClickListener callback) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(cancelAble);
        dialog.setContentView(R.layout.dialog_message_ok_cancel_layout);
        RelativeLayout button = dialog.findViewById(R.id.rlButton);
        RelativeLayout btnCancel = dialog.findViewById(R.id.rlCancel);
        TextView text = dialog.findViewById(R.id.tvDialogMessage);
        if (message != null && !message.equals("")) {
            text.setText(message);
        }
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (callback != null) {
                    callback.onClick(v);
                }
                dialog.dismiss();
            }
        });

        // Cancel fires the same callback as OK, so a caller can only tell the two apart by the id
        // of the View passed in.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onClick(v);
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
