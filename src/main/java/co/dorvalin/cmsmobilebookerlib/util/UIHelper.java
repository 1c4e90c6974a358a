/*
 * Wraps one Activity to show, update and dismiss a single shared progress dialog, plus alert
 * dialogs, toasts and keyboard hiding. Most instance methods hand their work to runOnUiThread, so
 * the effect happens on the UI thread, possibly after the call returns, and they skip it when the
 * activity is null. The progress dialog field is the shared state: the show methods replace it,
 * updateLoadingDialog changes its text, the query methods read it on the caller's thread, and
 * close dismisses and clears it. The titled error dialog also dismisses the progress dialog when
 * OK is pressed.
 */
package co.dorvalin.cmsmobilebookerlib.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

public class UIHelper {

  String TAG = "com.dorvalin.cmsmobilebookerlib.util.UIHelper";

  Activity      activity;
  /**
   * Assigned only inside posted runnables, so right after a show call returns it can still be null
   * or hold the previous dialog, which a new show dismisses first.
   */
  ProgressDialog loadingDialog;

  /**
   * Null is accepted; methods that check the activity then do nothing.
   */
  public UIHelper(Activity activity) {
    this.activity = activity;
  }

  public void showLoadingDialog(final String message) {

    Log.d(TAG, "showLoadingDialog(" + message + ") Started");

    if (activity != null) {
      activity.runOnUiThread(new Runnable() {

        @Override
        public void run() {
          // Indeterminate and not cancelable, so the user cannot close it and every show needs a
          // matching dismiss. An earlier dialog is dismissed before the reference is replaced.
          if (loadingDialog != null) loadingDialog.dismiss();
          loadingDialog = ProgressDialog.show(activity, "", message, true, false);
        }

      });

    }

    Log.d(TAG, "showLoadingDialog(" + message + ") End");

  }

  /**
   * Follows the same replace-then-show rule as the one-argument version, but the caller picks the
   * title, indeterminate mode and cancelability; with cancelable true the user can close the
   * dialog and onCancel is called.
   */
  public void showLoadingDialog(final String message, final String title, final boolean indeterminate,
      final boolean cancelable, final DialogInterface.OnCancelListener onCancel) {
    if (activity != null) {
      activity.runOnUiThread(new Runnable() {

        @Override
        public void run() {
          if (loadingDialog != null) loadingDialog.dismiss();
          loadingDialog = ProgressDialog.show(activity, title, message, indeterminate, cancelable, onCancel);
        }

      });
    }
  }

  /**
   * Runnables from one thread run in order, so a message sent right after a show lands on the new
   * dialog; with no dialog yet the text is dropped.
   */
  public void updateLoadingDialog(final String message) {

    Log.d(TAG, "updateLoadingDialog(" + message + ") Started");

    if (activity != null) {

      activity.runOnUiThread(new Runnable() {

        @Override
        public void run() {

          if (loadingDialog != null) {
            loadingDialog.setMessage(message);
          }

        }

      });

    }

    Log.d(TAG, "updateLoadingDialog() End");

  }

  /**
   * Reads the field on the calling thread, so it answers false until a posted show has actually
   * run.
   */
  public boolean isDialogIndeterminate() {
    if (loadingDialog != null) return loadingDialog.isIndeterminate();
    return false;
  }

  /**
   * False both before the first posted show runs and once the dialog has been dismissed.
   */
  public boolean isDialogActive() {
    if (loadingDialog != null) return loadingDialog.isShowing();
    return false;
  }

  /**
   * Dismisses at once on the calling thread instead of posting, and keeps the reference, so the
   * dialog queries still see the dismissed dialog until close clears it.
   */
  public void dismissLoadingDialog() {
    if (activity != null) {

      if (loadingDialog != null) {
        loadingDialog.dismiss();
      }
    }

  }

  /**
   * Builds and shows the dialog right away on the calling thread; its OK button closes only this
   * dialog and leaves any progress dialog showing.
   */
  public void showErrorDialog(String erroMessage) {

    AlertDialog.Builder builder = new AlertDialog.Builder(activity);

    builder.setMessage(erroMessage).setTitle("Error")
           .setPositiveButton("OK", new DialogInterface.OnClickListener() {

      @Override
      public void onClick(DialogInterface dialog, int id) {
        dialog.dismiss();
      }

    });

    AlertDialog dialog = builder.create();
    dialog.show();

  }

  public void showErrorDialogOnGuiThread(final String errorTitle, final String errorMessage) {
    if (activity != null) {
      activity.runOnUiThread(new Runnable() {

        @Override
        public void run() {

          AlertDialog.Builder builder = new AlertDialog.Builder(activity);

          builder.setMessage(errorMessage).setTitle(errorTitle)
                 .setPositiveButton("OK", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int id) {
              dialog.dismiss();
              // Also closes the progress dialog, so one OK press clears both the error and the
              // loading indicator.
              dismissLoadingDialog();

            }

          });

          AlertDialog dialog = builder.create();
          dialog.show();

        }

      });
    }

  }

  public void showErrorDialogOnGuiThread(final String errorMessage, final DialogInterface.OnClickListener onClickListener) {

    if (activity != null) {
      activity.runOnUiThread(new Runnable() {

        @Override
        public void run() {
          AlertDialog.Builder builder = new AlertDialog.Builder(activity);

          builder.setMessage(errorMessage).setTitle("Error")
                 .setPositiveButton("OK", onClickListener);
          AlertDialog dialog = builder.create();
          dialog.show();

        }

      });
    }

  }

  public void showOKDialogOnGuiThread(final String message, final String title, final DialogInterface.OnClickListener onClickListener) {

    if (activity != null) {
      activity.runOnUiThread(new Runnable() {

        @Override
        public void run() {
          AlertDialog.Builder builder = new AlertDialog.Builder(activity);

          builder.setMessage(message).setTitle(title).setPositiveButton("OK", onClickListener);

          AlertDialog dialog = builder.create();
          dialog.show();

        }

      });
    }

  }

  /**
   * OK and Cancel call their own listeners; because the dialog is cancelable, the back key calls
   * the cancel listener instead.
   */
  public void showMsgDialogOnGuiThread(final String message, final String title,
      final DialogInterface.OnClickListener onPositiveButtonClickListener,
      final DialogInterface.OnClickListener onNegativeButtonClickListener,
      final DialogInterface.OnCancelListener onCancelButtonClickListener) {

    if (activity != null) {
      activity.runOnUiThread(new Runnable() {

        @Override
        public void run() {
          AlertDialog.Builder builder = new AlertDialog.Builder(activity);
          builder.setMessage(message).setTitle(title).setPositiveButton("OK", onPositiveButtonClickListener).setCancelable(true).setNegativeButton("Cancel", onNegativeButtonClickListener)
                 .setOnCancelListener(onCancelButtonClickListener);

          AlertDialog dialog = builder.create();
          dialog.show();

        }
      });
    }

  }

  public void close() {

    Log.d(TAG, "close() Started");

    // Only a dialog still showing is dismissed and cleared; a show still queued can set a new
    // dialog after close returns.
    if (isDialogActive()) {
      dismissLoadingDialog();

      loadingDialog = null;

    }

    Log.d(TAG, "close() End");

  }

  /**
   * The delay is passed as the Toast duration, such as Toast.LENGTH_SHORT or LENGTH_LONG; a null
   * or empty message shows nothing. This version can be called from any thread, while showToast
   * creates the Toast on the calling thread.
   */
  public static void showToastOnUIThread(final Activity activity, final String msg, final int delay) {
    if ((activity != null) && (!TextUtils.isEmpty(msg))) {

      activity.runOnUiThread(new Runnable() {

        @Override
        public void run() {

          Toast.makeText(activity.getApplicationContext(), msg, delay).show();

        }

      });
    }

  }

  public static void showToast(final Activity activity, final String msg, final int delay) {
    if ((activity != null) && (!TextUtils.isEmpty(msg))) {

      Toast.makeText(activity.getApplicationContext(), msg, delay).show();

    }

  }

  /**
   * The context is cast to Activity, so it must be one; the keyboard is hidden for the window that
   * owns its decor view.
   */
  public static void hideSoftInput(Context ctx) {
       InputMethodManager inputManager = (InputMethodManager) 
           ctx.getSystemService(Context.INPUT_METHOD_SERVICE); 

       inputManager.hideSoftInputFromWindow(
               ((Activity) ctx).getWindow().getDecorView().getWindowToken(), 0); 
  }
    
 

}
