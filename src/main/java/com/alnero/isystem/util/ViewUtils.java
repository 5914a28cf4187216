/*
 * Static helpers for styled feedback UI and screen measures. The showSnackbar overloads restyle
 * the Snackbar's text and background before showing it. The showAlertDialog overloads build
 * non-cancelable dialogs in which a missing click listener falls back to a plain dismiss.
 * showConnectingDialog shows a non-cancelable spinner dialog and returns it, so the caller can
 * close it later. The remaining methods read the default display's size and convert dp to pixels.
 */
package com.alnero.isystem.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alnero.isystem.R;

public abstract class ViewUtils {

    public static void showSnackbar(View coordinatorLayout, String message, int duration) {
        // Delegates with a null callback, so the four-argument form is the only place the styling
        // lives.
        showSnackbar(coordinatorLayout, message, duration, null);
    }

    public static void showSnackbar(View coordinatorLayout, String message, int duration, Snackbar.Callback callback) {
        Snackbar snackbar = Snackbar.make(coordinatorLayout, message, duration);
        View snackbarView = snackbar.getView();

        // R.id.snackbar_text is the support library's id for the message view inside the Snackbar,
        // which is what lets the text be restyled here.
        TextView snackTextView = snackbarView.findViewById(R.id.snackbar_text);
        snackTextView.setTextColor(ContextCompat.getColor(coordinatorLayout.getContext(), R.color.black));
        snackTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        snackTextView.setTypeface(null, Typeface.ITALIC);
        snackbarView.setBackgroundColor(ContextCompat.getColor(coordinatorLayout.getContext(), R.color.colorAccent));

        // The three-argument overload passes null here.
        snackbar.addCallback(callback);

        snackbar.show();
    }

    public static void showAlertDialog(Context context, String message, int positiveButtonText,
                                       DialogInterface.OnClickListener positiveOnClickListener,
                                       int negativeButtonText, DialogInterface.OnClickListener negativeOnClickListener) {
        // Only AppCompatActivity contexts are checked: if that activity is finishing, nothing is
        // shown. Other contexts, including Activity types that are not AppCompatActivity, go
        // straight to building the dialog.
        if(context instanceof AppCompatActivity) {
            if(((Activity) context).isFinishing()) return;
        }

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setMessage(message);
        // Back presses and outside taps cannot close the dialog, so it ends only through one of
        // its buttons.
        dialogBuilder.setCancelable(false);

        // With a null listener the button gets a handler that only dismisses, so it still closes
        // the dialog. The label comes from a string resource id in either case.
        if (positiveOnClickListener != null) {
            dialogBuilder.setPositiveButton(context.getString(positiveButtonText), positiveOnClickListener);
        } else {
            dialogBuilder.setPositiveButton(context.getString(positiveButtonText), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }

        // The negative button follows the same rule: a null listener means dismiss only.
        if (negativeOnClickListener != null) {
            dialogBuilder.setNegativeButton(context.getString(negativeButtonText), negativeOnClickListener);
        } else {
            dialogBuilder.setNegativeButton(context.getString(negativeButtonText), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }

        AlertDialog dialog = dialogBuilder.create();
        dialog.show();
    }

    /**
     * Single-button form. Unlike the two-button form, it does not check whether the activity is
     * finishing before showing.
     */
    public static void showAlertDialog(Context context, String message, int positiveButtonText,
                                       DialogInterface.OnClickListener positiveOnClickListener) {

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setMessage(message);
        dialogBuilder.setCancelable(false);

        if (positiveOnClickListener != null) {
            dialogBuilder.setPositiveButton(context.getString(positiveButtonText), positiveOnClickListener);
        } else {
            dialogBuilder.setPositiveButton(context.getString(positiveButtonText), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }

        AlertDialog dialog = dialogBuilder.create();
        dialog.show();
    }

    /**
     * The caller owns the returned dialog and must dismiss it, because the user cannot cancel it.
     */
    public static AlertDialog showConnectingDialog(Activity activity){
        AlertDialog.Builder connectingDialogBuilder = new AlertDialog.Builder(activity);
        connectingDialogBuilder.setCancelable(false);

        LayoutInflater inflater = activity.getLayoutInflater();
        // The view is inflated with no parent because the dialog supplies the container once
        // setView is called.
        View connectingView = inflater.inflate(R.layout.layout_connecting, null);

        connectingDialogBuilder.setView(connectingView);

        ProgressBar progressBar = connectingView.findViewById(R.id.pb_connecting);
        // Tints the indeterminate spinner with colorAccent. SRC_IN keeps the drawable's shape and
        // replaces its color.
        progressBar.getIndeterminateDrawable().setColorFilter(
                ResourcesCompat.getColor(activity.getResources(), R.color.colorAccent, null),
                PorterDuff.Mode.SRC_IN);

        AlertDialog connectingDialog = connectingDialogBuilder.create();
        connectingDialog.show();

        return connectingDialog;
    }

    /**
     * Reads the default display through getSize, which can leave out system decoration areas such
     * as a navigation bar. getScreenWidth below does the same and returns x instead of y.
     */
    public static int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.y;
    }

    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.x;
    }

    public static int convertDpToPixel(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel. For example, at density
        // 2.625, 10 dp gives 26.25 + 0.5 = 26.75, which is cast to 26.
        return (int) ((dp * density) + 0.5f);
    }
}
