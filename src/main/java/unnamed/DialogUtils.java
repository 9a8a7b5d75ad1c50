/*
 * Shows alert, confirm and text-input dialogs. Each has an Async variant that posts the same call
 * to the main thread through ThreadUtils.runOnMainThread and drops the returned dialog. The direct
 * methods build an AlertDialog, attach show-time behavior such as focus or keyboard handling, then
 * show it. An exception from show() is printed rather than thrown.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public final class DialogUtils {
   public static void showInputDialogAsync(final Activity activity, final String title, final String message, final String text, final DialogUtils.InputValidator validator) {
      ThreadUtils.runOnMainThread(new Runnable() {
         public final void run() {
            DialogUtils.showInputDialog(activity, title, message, text, validator);
         }
      });
   }

   /**
    * Fills the field with text and trims the value before validating it. The caller learns of the
    * input only through the validator, which sees every OK press.
    */
   public static AlertDialog showInputDialog(final Activity activity, String title, String message, String text, final DialogUtils.InputValidator validator) {
      final EditText input = new EditText(activity);
      input.setText(text);
      // The positive button gets a null listener here and its real click handler after show(). The
      // default handler would dismiss the dialog on every press.
      final AlertDialog dialog = (new AlertDialog.Builder(activity)).setTitle(title).setMessage(message).setView(input).setCancelable(true).setNegativeButton("取消", (DialogInterface.OnClickListener)null).setPositiveButton("好的", (DialogInterface.OnClickListener)null).create();
      dialog.setOnShowListener(new DialogInterface.OnShowListener() {
         public final void onShow(DialogInterface dialogInterface) {
            // The keyboard opens once the dialog is visible and closes again on any dismissal: OK,
            // cancel or back.
            ViewUtils.showKeyboard(activity, input);
         }
      });
      dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
         public final void onDismiss(DialogInterface dialogInterface) {
            ViewUtils.hideKeyboardFromFocus(activity);
         }
      });

      try {
         dialog.show();
      } catch (Exception e) {
         e.printStackTrace();
      }

      // -1 is DialogInterface.BUTTON_POSITIVE. AlertDialog creates its buttons during show(), so
      // this lookup has to come after it.
      Button positiveButton = dialog.getButton(-1);
      // The dialog only closes when the entered text is accepted.
      positiveButton.setOnClickListener(new View.OnClickListener() {
         public final void onClick(View view) {
            String value = input.getText().toString().trim();
            // A null validator accepts any input.
            if(validator == null || validator.validate(value)) {
               dialog.dismiss();
            }

         }
      });
      return dialog;
   }

   /**
    * Shows a message with no title and a single OK button; the listener runs when that button is
    * pressed.
    */
   public static void showAlertDialogAsync(final Context context, final String message, final DialogInterface.OnClickListener listener) {
      ThreadUtils.runOnMainThread(new Runnable() {
         public final void run() {
            DialogUtils.showAlertDialog(context, null, message, listener);
         }
      });
   }

   public static AlertDialog showAlertDialog(Context context, String title, String message, DialogInterface.OnClickListener listener) {
      AlertDialog dialog = (new AlertDialog.Builder(context)).setTitle(title).setMessage(message).setPositiveButton("好的", listener).create();

      try {
         dialog.show();
      } catch (Exception e) {
         e.printStackTrace();
      }

      return dialog;
   }

   /**
    * Shows the two-button dialog with a null cancel listener, so the cancel button only closes the
    * dialog.
    */
   public static void showAlertDialogAsyncWithMessage(final Context context, final String title, final String message, final DialogInterface.OnClickListener positiveListener) {
      ThreadUtils.runOnMainThread(new Runnable() {
         public final void run() {
            DialogUtils.showTwoButtonDialog(context, title, message, (DialogInterface.OnClickListener)null, positiveListener);
         }
      });
   }

   public static AlertDialog showTwoButtonDialog(Context context, String title, String message, DialogInterface.OnClickListener negativeListener, DialogInterface.OnClickListener positiveListener) {
      final AlertDialog dialog = (new AlertDialog.Builder(context)).setTitle(title).setMessage(message).setNegativeButton("取消", negativeListener).setPositiveButton("好的", positiveListener).create();
      dialog.setOnShowListener(new DialogInterface.OnShowListener() {
         public final void onShow(DialogInterface dialogInterface) {
            // -2 is DialogInterface.BUTTON_NEGATIVE, so cancel rather than OK has focus when the
            // dialog opens.
            dialog.getButton(-2).requestFocus();
         }
      });

      try {
         dialog.show();
      } catch (Exception e) {
         e.printStackTrace();
      }

      return dialog;
   }

   public static void showTwoButtonDialogAsync(final Context context, final String title, final String message, final String negativeText, final DialogInterface.OnClickListener negativeListener, final String positiveText, final DialogInterface.OnClickListener positiveListener) {
      ThreadUtils.runOnMainThread(new Runnable() {
         public final void run() {
            // Passing a null focus index skips the show listener and leaves focus to the platform
            // default.
            DialogUtils.showTwoButtonDialogFocused(context, title, message, negativeText, negativeListener, positiveText, positiveListener, (Integer)null);
         }
      });
   }

   public static AlertDialog showTwoButtonDialogFocused(Context context, String title, String message, String negativeText, DialogInterface.OnClickListener negativeListener, String positiveText, DialogInterface.OnClickListener positiveListener, final Integer focusedButton) {
      final AlertDialog dialog = (new AlertDialog.Builder(context)).setTitle(title).setMessage(message).setNegativeButton(negativeText, negativeListener).setPositiveButton(positiveText, positiveListener).create();
      // focusedButton takes a DialogInterface button constant such as -1 (positive) or -2
      // (negative); null means no focus request.
      if(focusedButton != null) {
         dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            public final void onShow(DialogInterface dialogInterface) {
               dialog.getButton(focusedButton.intValue()).requestFocus();
            }
         });
      }

      try {
         dialog.show();
      } catch (Exception e) {
         e.printStackTrace();
      }

      return dialog;
   }

   public interface InputValidator {
      boolean validate(String value);
   }
}
