/*
 * Gives each dialog type empty lifecycle and listener methods, so subclasses override only those
 * they support and callers can hold any dialog as BaseDialog.
 */
package com.welsalia.wifi.view.dialog;

import android.content.DialogInterface;
import android.view.View;

public abstract class BaseDialog {
    public void destroy() {

    }

    public void dismiss() {

    }

    public void setBackListener(IDialogBackClickListener listener) {

    }

    public void setCancelListener(DialogInterface.OnClickListener listener) {

    }

    public void setUpgradeListener(DialogInterface.OnClickListener listener) {

    }

    public void setCloseListener(View.OnClickListener listener) {

    }

    public void show() {

    }
}
