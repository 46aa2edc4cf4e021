/*
 * Gathers small UI and request helpers used across screens. These show or hide a dialog only when
 * its state needs changing, build the token header map that requests send, and show a one-button
 * alert. The stored context is used only for reading shared preferences in setHeader.
 */
package in.evsatra.zaloonzcustomer.common;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import java.util.HashMap;
import java.util.Map;

public class CommonUtility {

    private Context mContext;

    public CommonUtility(Context context) {
        this.mContext = context;
    }

    /**
     * Ignores a null dialog and one that is already showing, so repeated calls never stack or
     * throw.
     */
    public void showDialog(Dialog pDialog) {
        if (pDialog != null && !pDialog.isShowing())
            pDialog.show();
    }

    /**
     * Dismisses only a dialog that is showing, so calling this twice, or on null, does nothing.
     */
    public void hideDialog(Dialog pDialog) {
        if (pDialog != null && pDialog.isShowing())
            pDialog.dismiss();
    }

    /**
     * Alias for showDialog; hidepDialog below likewise forwards to hideDialog.
     */
    public void showpDialog(Dialog pDialog) {
        showDialog(pDialog);
    }

    public void hidepDialog(Dialog pDialog) {
        hideDialog(pDialog);
    }

    /**
     * Sends back the TOKEN that the last response left in prefs.
     */
    public Map<String, String> setHeader() {
        Map<String, String> headers = new HashMap<>();
        headers.put("TOKEN", new SharedPrefManager(mContext).getToken());
        return headers;
    }

    /**
     * Uses the context passed here, not mContext, so the alert attaches to the caller's screen.
     * The OK button only dismisses the alert.
     */
    public void infoShowDialog(Context context, String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }
}
