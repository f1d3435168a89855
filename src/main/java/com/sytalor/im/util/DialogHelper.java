/*
 * Static helpers that build and show Android dialogs: standard AlertDialogs with one or two
 * buttons, a frameless password dialog and a class creation dialog inflated from layouts, and a
 * single-choice list. In the password flow, showPasswordDialog wires its confirm text to
 * PasswordConfirmListener, which shows a progress dialog and starts PasswordCheckTask. That task
 * posts the password, dismisses the progress dialog and, on a success code, dismisses the password
 * dialog and calls the caller's listener. Custom-layout buttons are wrapped in small listener
 * classes that pass fixed which values 0, 1 and 2 to DialogInterface callbacks.
 */
package com.sytalor.im.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sytalor.im.R;
import com.sytalor.im.sdk.api.ApiErrorCode;
import com.sytalor.im.sdk.image3.NetworkUtil;
import com.sytalor.im.sdk.image3.TaskExecutor;
import com.sytalor.im.ui.BaseActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DialogHelper {
  /**
   * One-button alert whose button only dismisses the dialog.
   */
  public static void showAlertDialog(Activity activity, String title, String msg, String btnLbl) {
    new AlertDialog.Builder(activity).setTitle(title).setMessage(msg)
            .setPositiveButton(btnLbl, new DismissOnClickListener()).create().show();
  }

  /**
   * 弹出对话框
   * 
   * @param title 标题
   * @param msg 内容
   * @param positiveMsg 按钮文字
   * @param positiveListener 按钮监听
   */
  public static void showPositiveDialog(Activity activity, String title, String msg,
          String positiveMsg, DialogInterface.OnClickListener positiveListener) {
    new AlertDialog.Builder(activity).setTitle(title).setMessage(msg)
            .setPositiveButton(positiveMsg, positiveListener).create().show();
  }

  /**
   * 弹出对话框
   * 
   * @param title 标题
   * @param msg 内容
   * @param positiveMsg 按钮文字
   * @param positiveListener 按钮监听
   */
  public static Dialog createPositiveDialog(Activity activity, String title, String msg,
          String positiveMsg, DialogInterface.OnClickListener positiveListener) {
    // Unlike showPositiveDialog, the shown dialog is returned so the caller can dismiss it later.
    Dialog dialog = new AlertDialog.Builder(activity).setTitle(title).setMessage(msg)
            .setPositiveButton(positiveMsg, positiveListener).create();
    dialog.show();
    return dialog;
  }

  /**
   * 弹出可取消的二个按钮对话框
   * 
   * @param title 标题
   * @param msg 内容
   * @param positiveMsg 按钮1文字
   * @param positiveListener 按钮1监听
   * @param negativeMsg 按钮2文字
   * @param negativeListener 按钮2监听
   * @param cancelable 可取消
   */
  public static void showCancelableTwoButtonDialog(Activity activity, String title, String msg,
          String positiveMsg, DialogInterface.OnClickListener positiveListener,
          String negativeMsg, DialogInterface.OnClickListener negativeListener, boolean cancelable) {
    // The first button is placed as the neutral button, so its listener receives
    // DialogInterface.BUTTON_NEUTRAL as which, not BUTTON_POSITIVE. AlertDialog buttons close the
    // dialog after their listener runs.
    Dialog dlg = new AlertDialog.Builder(activity).setTitle(title).setMessage(msg)
            .setNeutralButton(positiveMsg, positiveListener)
            .setNegativeButton(negativeMsg, negativeListener).create();
    // When false, the back key does not close the dialog, so one of the two buttons must be used.
    dlg.setCancelable(cancelable);
    dlg.show();
  }

  public static void showTwoButtonDialog(Activity activity, String title, String msg,
          String positiveMsg, DialogInterface.OnClickListener positiveListener,
          String negativeMsg, DialogInterface.OnClickListener negativeListener) {
    // Shorthand that leaves the dialog cancelable by the back key.
    showCancelableTwoButtonDialog(activity, title, msg, positiveMsg, positiveListener, negativeMsg,
            negativeListener, true);
  }

  /**
   * 弹出对话框
   * 
   * @param listener 确定点击事件
   */
  public static void showPasswordConfirmDialog(final BaseActivity context,
          final View.OnClickListener listener) {
    // Password prompt with the input shown as plain text, since masked is false.
    showPasswordDialog(context, listener, false);
  }

  public static void showPasswordDialog(final BaseActivity context,
          final View.OnClickListener listener, boolean masked) {
    LayoutInflater inflater = LayoutInflater.from(context);
    // Inflated without a parent; the dialog's window becomes the parent through setContentView.
    View dlgRoot = inflater.inflate(R.layout.personal_update_confirm, null);

    final Dialog dlg = new Dialog(context, R.style.no_frame_dialog_dim);
    // The no-title feature must be requested before setContentView, or Android throws an
    // AndroidRuntimeException.
    dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dlg.setContentView(dlgRoot);

    TextView titleTxt = (TextView) dlgRoot.findViewById(R.id.title_textView);
    TextView contentTxt = (TextView) dlgRoot.findViewById(R.id.content_textView);
    final EditText pwdEdit = (EditText) dlgRoot.findViewById(R.id.pwd_editText);
    if (masked) {
      // 以密码形式隐藏输入
      pwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
    }
    TextView cancelTxt = (TextView) dlgRoot.findViewById(R.id.cancel_textView);
    TextView confirmTxt = (TextView) dlgRoot.findViewById(R.id.confirm_textView);

    cancelTxt.setOnClickListener(new DismissDialogListener(dlg));
    // Confirm does not close the dialog itself; PasswordCheckTask dismisses it only when the
    // server reports success, so a failed check leaves it open for another try.
    confirmTxt.setOnClickListener(new PasswordConfirmListener(context, pwdEdit, listener, dlg));

    dlg.show();
  }

  /**
   * 创建班级对话框
   */
  public static void showCreateClassDialog(BaseActivity context, String title, String msg,
          String btn1Msg, DialogInterface.OnClickListener btn1Listener, String btn2Msg,
          DialogInterface.OnClickListener btn2Listener, String rightMsg,
          DialogInterface.OnClickListener rightListener) {
    LayoutInflater inflater = LayoutInflater.from(context);
    View dlgRoot = inflater.inflate(R.layout.class_create_dialog, null);

    // Touching outside does not close it, but the back key still can, since cancelable is left at
    // its default.
    final Dialog dlg = new Dialog(context, R.style.no_frame_dialog_dim);
    dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dlg.setContentView(dlgRoot);
    dlg.setCanceledOnTouchOutside(false);

    TextView titleTxtView = (TextView) dlgRoot.findViewById(R.id.title_textView);
    TextView contentTxtView = (TextView) dlgRoot.findViewById(R.id.content_textView);
    Button rightBtn = (Button) dlgRoot.findViewById(R.id.right_button);
    TextView firstBtn = (TextView) dlgRoot.findViewById(R.id.btn1_textView);
    TextView secondBtn = (TextView) dlgRoot.findViewById(R.id.btn2_textView);
    LinearLayout btnLayout = (LinearLayout) dlgRoot.findViewById(R.id.btn_layout);

    titleTxtView.setText(title);
    contentTxtView.setText(msg);

    // A null rightListener hides the right button; PositiveClickListener calls its listener
    // without a null check, so it is only attached when a listener exists.
    if (rightListener == null) {
      rightBtn.setVisibility(View.GONE);
    } else {
      rightBtn.setText(rightMsg);
      rightBtn.setOnClickListener(new PositiveClickListener(rightListener, dlg));
    }

    firstBtn.setText(btn1Msg);
    // These custom buttons do not dismiss the dialog; the listener gets the dialog and must
    // dismiss it itself. A null btn1Listener leaves the first button doing nothing.
    firstBtn.setOnClickListener(new NeutralClickListener(btn1Listener, dlg));

    if (btn2Listener == null) {
      // With the second button gone, the layout's weight sum drops to 1 for the remaining button.
      btnLayout.setWeightSum(1.0f);
      secondBtn.setVisibility(View.GONE);
    } else {
      secondBtn.setText(btn2Msg);
      secondBtn.setOnClickListener(new NegativeClickListener(btn2Listener, dlg));
    }

    dlg.show();
  }

  /**
   * 显示列表对话框
   * 
   * @param context Activity
   * @param title 标题
   * @param items 选项
   * @param checkedItem 默认选项
   * @param clickListener 事件监听
   */
  public static void showSingleChoiceDialog(Activity context, String title, String[] items,
          int checkedItem, DialogInterface.OnClickListener clickListener) {
    // The cancel button dismisses through CancelClickListener, and clickListener receives each
    // selection.
    TaskExecutor.createDialogBuilder(context).setTitle(title)
            .setSingleChoiceItems(items, checkedItem, clickListener)
            .setNegativeButton("取消", new CancelClickListener()).create().show();
  }

  /**
   * 密码验证异步线程
   */
  static class PasswordCheckTask extends AsyncTask<Integer, Integer, String> {
    private String password;
    private View.OnClickListener listener;
    /**
     * dialog is the password prompt, closed only on success; progressDialog is closed on every
     * path of onPostExecute.
     */
    private Dialog dialog;
    private Dialog progressDialog;

    public PasswordCheckTask(String password, View.OnClickListener listener, Dialog dialog,
            Dialog progressDialog) {
      this.password = password;
      this.listener = listener;
      this.dialog = dialog;
      this.progressDialog = progressDialog;
    }

    @Override
    protected String doInBackground(Integer... params) {
      String response = null;

      if (NetworkUtil.isNetworkAvailable()) {
        try {
          Map<String, String> postParams = new HashMap<String, String>();
          postParams.put("password", password);
          response = HttpRequestHelper.postRequest("https://api.messenger.example/api/1.0/user/check_password", postParams);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }

      return response;
    }

    @Override
    protected void onPostExecute(String result) {
      // Null covers both no network and a failed request, so both show the no-network toast, and
      // the password dialog stays open.
      if (result == null) {
        progressDialog.dismiss();
        ActivityNavigator.showToast("暂无网络，请检查网络");
      } else {
        try {
          JSONObject json = new JSONObject(result);
          // The progress dialog is dismissed here only after the JSON parses; a parse failure
          // dismisses it in the catch instead and leaves the password dialog open.
          progressDialog.dismiss();

          ApiErrorCode errorCode = ApiErrorCode.fromResponse(json);
          // On success the password dialog closes and the listener is called with a null View, so
          // it must not rely on its argument.
          if (errorCode == ApiErrorCode.SUCCESS) {
            dialog.dismiss();

            if (listener != null) {
              listener.onClick(null);
            }
          } else {
            // Any other code shows its own message and the password dialog stays open.
            errorCode.showToast();
          }
        } catch (JSONException e) {
          e.printStackTrace();
          progressDialog.dismiss();
        }
      }
    }
  }
}
