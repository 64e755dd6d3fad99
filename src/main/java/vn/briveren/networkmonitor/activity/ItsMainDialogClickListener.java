/*
 * Dialog button listener keeping the ItsMainActivity it was built with; its onClick is empty, so
 * the button only dismisses the dialog.
 */
package vn.briveren.networkmonitor.activity;

import android.content.DialogInterface;

class ItsMainDialogClickListener implements DialogInterface.OnClickListener {

    final ItsMainActivity activity;

    ItsMainDialogClickListener(ItsMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
