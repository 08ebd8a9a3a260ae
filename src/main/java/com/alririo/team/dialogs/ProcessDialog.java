package com.alririo.team.dialogs;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * A progress dialog the user can't cancel, shown while an ad loads.
 */
public class ProcessDialog extends ProgressDialog {

    public ProcessDialog(Context context) {
        super(context);
        setMessage("Please wait...");
        setCancelable(false);
    }

}
