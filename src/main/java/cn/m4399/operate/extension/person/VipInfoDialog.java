/*
 * Shows an editable form for the user's VIP personal info: real name, birthday, QQ account and
 * phone. The form keeps two models: savedInfo is the last version confirmed by the server, and
 * editingInfo is kept in step with the fields by text watchers. setupContent wires the navigation
 * bar and the four fields. setupButtons creates an empty editingInfo and then fetches the stored
 * info; on success it replaces both models and fills the fields. The submit tool button runs
 * validateAndSubmit, and the back key and return button run confirmDiscard. Both paths end in
 * submitInfo, which closes the dialog when the server accepts the data.
 */
package cn.m4399.operate.extension.person;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import cn.m4399.operate.AppContext;
import cn.m4399.operate.AuthResponse;
import cn.m4399.operate.EmptyChecker;
import cn.m4399.operate.PayCallback;
import cn.m4399.operate.Result;
import cn.m4399.operate.ResUtils;
import cn.m4399.operate.ToastUtils;
import cn.m4399.operate.aga.anti.view.ConstraintEditText;
import cn.m4399.operate.aga.anti.view.InputConstraint;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.ConfirmDialog;
import cn.m4399.operate.support.app.DialogBuilder;
import cn.m4399.operate.support.component.SimpleTextWatcher;

public class VipInfoDialog extends BasePersonalDialog {
  /**
   * Stays null until the fetch succeeds. isSameInfo(null, editingInfo) is false, so closing before
   * the load finishes asks for confirmation.
   */
  public VipInfoModel savedInfo;
  /**
   * Must be non-null before the field init methods run, because they read it to set each cleaner's
   * first visibility.
   */
  public VipInfoModel editingInfo;

  /**
   * Created in setupButtons and later used by submitInfo.
   */
  public VipInfoApi infoApi;

  public VipInfoDialog(Activity activity) {
    super(activity,
      new AbsDialog.DialogParams().setLayoutRes(ResUtils.getLayoutId("m4399_ope_uc_vip_info_dialog")));
  }

  /**
   * Uses the nickname when it is non-empty and falls back to the user name, then formats it
   * together with the uid.
   */
  private void initNickName() {
    String nick = !TextUtils.isEmpty(AppContext.getInstance().getUserInfo().nick)
      ? AppContext.getInstance().getUserInfo().nick
      : AppContext.getInstance().getUserInfo().userName;
    nick = ResUtils.format(ResUtils.getStringId("m4399_ope_vip_fmt_display_nick"),
      new Object[] {nick, AppContext.getInstance().getUserInfo().uid});

    setText(ResUtils.getId("m4399_ope_id_tv_vip_nick_name"), nick);
  }

  private void initRealNameField() {
    final ViewGroup fieldRow = bindFieldRow(ResUtils.getId("m4399_ope_id_vip_real_name_container"),
      ResUtils.getStringId("m4399_ope_vip_info_name"),
      ResUtils.getStringId("m4399_ope_vip_info_name_hint"));
    final ConstraintEditText nameField = fieldRow.findViewById(ResUtils.getId(
      "m4399_ope_id_vip_item_editor"));
    final View cleaner = fieldRow.findViewById(ResUtils.getId("m4399_ope_id_vip_item_cleaner"));
    // Sets the visibility from the model at init time; after that, the text watcher updates it.
    cleaner.setVisibility(getCleanerVisibility(editingInfo.realName));

    cleaner.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Clearing the text fires the watcher, which empties realName and hides the cleaner.
        nameField.setText("");
      }
    });

    // Every text change, including ones from setFieldText, is written back into editingInfo.
    nameField.addTextChangedListener(new SimpleTextWatcher() {
      @Override
      public void afterTextChanged(Editable s) {
        editingInfo.realName = s.toString();
        cleaner.setVisibility(getCleanerVisibility(s));
      }
    });
  }

  private void initBirthdayField() {
    final ViewGroup fieldRow = bindFieldRow(ResUtils.getId("m4399_ope_id_vip_birthday_container"),
      ResUtils.getStringId("m4399_ope_vip_info_birthday"),
      ResUtils.getStringId("m4399_ope_vip_info_birthday_hint"));
    final EditText birthdayField = fieldRow.findViewById(ResUtils.getId(
      "m4399_ope_id_vip_item_editor"));

    // With touch focus off, a tap does not start editing and reaches the click listener that opens
    // the date picker.
    birthdayField.setFocusableInTouchMode(false);
    birthdayField.setTextColor(ResUtils.getColor(ResUtils.getColorId("m4399_color_primary")));

    birthdayField.setOnClickListener(new BirthdayPickerListener(this, birthdayField));

    birthdayField.addTextChangedListener(new SimpleTextWatcher() {
      @Override
      public void afterTextChanged(Editable s) {
        // The birthday row has no cleaner; only the model is updated.
        editingInfo.birthday = s.toString();
      }
    });
  }

  private void initQqField() {
    final ViewGroup fieldRow = bindFieldRow(ResUtils.getId("m4399_ope_id_vip_qq_account_container"),
      ResUtils.getStringId("m4399_ope_vip_info_qq"),
      ResUtils.getStringId("m4399_ope_vip_info_qq_hint"));
    final ConstraintEditText qqField = fieldRow.findViewById(ResUtils.getId(
      "m4399_ope_id_vip_item_editor"));
    final View cleaner = fieldRow.findViewById(ResUtils.getId("m4399_ope_id_vip_item_cleaner"));
    cleaner.setVisibility(getCleanerVisibility(editingInfo.qqAccount));

    cleaner.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        qqField.setText("");
      }
    });
    // Returns a message when the added text fails the pattern and an empty string when it passes.
    qqField.setConstraints(new InputConstraint() {
      @Override
      public String check(Editable s, int start, String added) {
        if (!EmptyChecker.matches(added, "[0-9a-z@\\\\.]+")) {
          return ResUtils.getString(ResUtils.getStringId("m4399_ope_vip_qq_wrong"));
        }
        return "";
      }
    });

    qqField.addTextChangedListener(new SimpleTextWatcher() {
      @Override
      public void afterTextChanged(Editable s) {
        editingInfo.qqAccount = s.toString();
        cleaner.setVisibility(getCleanerVisibility(s));
      }
    });
  }

  private void initPhoneField() {
    final ViewGroup fieldRow = bindFieldRow(ResUtils.getId("m4399_ope_id_vip_phone_no_container"),
      ResUtils.getStringId("m4399_ope_vip_info_phone"),
      ResUtils.getStringId("m4399_ope_vip_info_phone_hint"));
    final ConstraintEditText phoneField =
      fieldRow.findViewById(ResUtils.getId("m4399_ope_id_vip_item_editor"));
    final View cleaner = fieldRow.findViewById(ResUtils.getId("m4399_ope_id_vip_item_cleaner"));
    cleaner.setVisibility(getCleanerVisibility(editingInfo.phoneNo));

    cleaner.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        phoneField.setText("");
      }
    });
    // The phone keypad and a digits-only pattern together limit what can be added.
    phoneField.setInputType(InputType.TYPE_CLASS_PHONE);
    phoneField.setConstraints(new InputConstraint() {
      @Override
      public String check(Editable s, int start, String added) {
        if (!EmptyChecker.matches(added, "[0-9]+")) {
          return ResUtils.getString(ResUtils.getStringId("m4399_ope_vip_info_phone_length_wrong"));
        }
        return "";
      }
    });

    phoneField.addTextChangedListener(new SimpleTextWatcher() {
      @Override
      public void afterTextChanged(Editable s) {
        editingInfo.phoneNo = s.toString();
        cleaner.setVisibility(getCleanerVisibility(s));
      }
    });
  }

  /**
   * Closes at once when nothing has changed. Otherwise it asks whether to discard the changes
   * (negative button) or submit them (positive button).
   */
  private void confirmDiscard() {
    if (VipInfoModel.isSameInfo(savedInfo, editingInfo)) {
      dismiss();
    } else {
      new ConfirmDialog(getOwnerActivity(), new AbsDialog.DialogParams().setCancelable(true)
        .setTitleRes(ResUtils.getStringId("m4399_ope_vip_info_dialog"))
        .setNegativeButton(ResUtils.getStringId("m4399_ope_vip_discard_submit"),
          new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              dialog.dismiss();
              // Closes the confirmation first and then this dialog.
              dismiss();
            }
          })
        .setPositiveButton(ResUtils.getStringId("m4399_ope_vip_info_submit"),
          new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              // This path runs validate but not the isEmpty check. On failure, the early return
              // leaves the confirmation open.
              final int tipsRes = editingInfo.validate();
              if (tipsRes != 0) {
                ToastUtils.show(tipsRes);
                return;
              }

              // The submit is asynchronous. The confirmation closes right away, while this dialog
              // stays open until submitInfo's result arrives.
              submitInfo();

              dialog.dismiss();
            }
          })
          ).show();
    }
  }

  /**
   * Checks run in this order: empty, then validate, then unchanged. For example, with all four
   * fields empty the user gets "nothing to submit" and validate is never reached.
   */
  private void validateAndSubmit() {
    if (editingInfo.isEmpty()) {
      ToastUtils.show(ResUtils.getStringId("m4399_ope_vip_info_nothing_to_submit"));
      return;
    }

    final int tipsRes = editingInfo.validate();
    if (tipsRes != 0) {
      ToastUtils.show(tipsRes);
      return;
    }

    // Valid data that matches the loaded data is not sent again.
    if (VipInfoModel.isSameInfo(savedInfo, editingInfo)) {
      ToastUtils.show(ResUtils.getStringId("m4399_ope_vip_info_nothing_to_submit"));
      return;
    }

    submitInfo();
  }

  // Submit the currently user info.
  private void submitInfo() {
    // The button is disabled so it cannot be pressed again while the request is in flight, and it
    // is re-enabled for any result.
    final View submitBtn = findViewById(ResUtils.getId("m4399_operate_nav_right"));
    submitBtn.setEnabled(false);

    infoApi.submitInfo(editingInfo, new PayCallback<AuthResponse>() {
      @Override
      public void onResult(Result<AuthResponse> result) {
        submitBtn.setEnabled(true);
        if (result.isSuccess()) {
          // On success, the submitted model becomes the saved one and the dialog closes. On
          // failure, the edits stay in place, and VipInfoApi has already shown a toast.
          savedInfo = editingInfo;

          dismiss();
        }
      }
    });
  }

  @Override public void setupButtons() {
    super.setupButtons();

    // Gives the fields and watchers a model to use before the fetch returns.
    editingInfo = new VipInfoModel();

    infoApi = new VipInfoApi();
    infoApi.fetchInfo(new PayCallback<VipInfoModel>() {
      @Override
      public void onResult(Result<VipInfoModel> result) {
        if (result.isSuccess()) {
          savedInfo = result.getData();
          // editingInfo gets its own copy so edits do not change savedInfo. A shallow copy is
          // enough because every field is an immutable String.
          editingInfo = savedInfo.copy();

          // Fill in current info
          setFieldText(ResUtils.getId("m4399_ope_id_vip_real_name_container"), savedInfo.realName);
          // These setText calls fire the watchers, which write the same values back into
          // editingInfo and update each row's cleaner.
          setFieldText(ResUtils.getId("m4399_ope_id_vip_birthday_container"), savedInfo.birthday);
          setFieldText(ResUtils.getId("m4399_ope_id_vip_qq_account_container"), savedInfo.qqAccount);
          setFieldText(ResUtils.getId("m4399_ope_id_vip_phone_no_container"), savedInfo.phoneNo);
        }
      }
    });
  }

  @Override public void setupContent() {
    super.setupContent();

    // The return button leads to confirmDiscard, and the single text tool leads to
    // validateAndSubmit; the right-hand nav view is then labelled as submit.
    new DialogBuilder(findViewById(ResUtils.getId("m4399_ope_id_ll_container")))
      .setTitle(ResUtils.getStringId("m4399_ope_vip_info_title"))
      .setReturnListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          confirmDiscard();
        }
      }).setToolClickListener(ResUtils.getLayoutId("m4399_ope_extension_nav_tools_single_text"), new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        validateAndSubmit();
      }
    });
    ((TextView) findViewById(ResUtils.getId("m4399_operate_nav_right"))).setText(
      ResUtils.getStringId("m4399_ope_vip_info_submit"));

    // Fills the nickname header and then binds the four field rows.
    initNickName();

    initRealNameField();
    initBirthdayField();
    initQqField();
    initPhoneField();
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Acts on key press, and consumes the event so the dialog is not closed directly.
    if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
      confirmDiscard();
      return true;
    }

    return super.onKeyDown(keyCode, event);
  }

  /////////////////////////////////////// Helper ///////////////////////////////////////

  private int getCleanerVisibility(CharSequence s) {
    // Any non-empty text makes the cleaner visible. Empty text makes it INVISIBLE, which keeps its
    // layout space. s must be non-null.
    return s.toString().length() > 0 ? View.VISIBLE : View.INVISIBLE;
  }

  /**
   * Every row uses the same child ids for its label and editor, so lookups are scoped to the row.
   * The row is returned for further lookups.
   */
  private ViewGroup bindFieldRow(int rowId, int nameId, int hintId) {
    final ViewGroup fieldRow = (ViewGroup) findViewById(rowId);
    final TextView fieldName =
      fieldRow.findViewById(ResUtils.getId("m4399_ope_id_vip_item_name"));
    fieldName.setText(nameId);

    final EditText fieldEditor =
      fieldRow.findViewById(ResUtils.getId("m4399_ope_id_vip_item_editor"));
    fieldEditor.setHint(hintId);

    return fieldRow;
  }

  private void setFieldText(int rowId, String text) {
    final ViewGroup fieldRow = (ViewGroup) findViewById(rowId);
    final EditText fieldEditor =
      fieldRow.findViewById(ResUtils.getId("m4399_ope_id_vip_item_editor"));
    // Setting the text fires the row's watcher, so the model follows.
    fieldEditor.setText(text);
  }

  /////////////////////////////////////// BirthdayPickerListener ///////////////////////////////////////

  public static class BirthdayPickerListener implements View.OnClickListener {
    /**
     * Holds the dialog so each click reads editingInfo as it is at that moment, not as it was at
     * bind time.
     */
    public final VipInfoDialog dialog;
    public final EditText birthdayField;

    public BirthdayPickerListener(VipInfoDialog dialog, EditText birthdayField) {
      this.dialog = dialog;
      this.birthdayField = birthdayField;
    }

    @Override
    public void onClick(View v) {
      // Returns today's date when no birthday is set; otherwise it returns the stored date with a
      // zero-based month, as DatePickerDialog expects.
      int[] ymd = dialog.editingInfo.getBirthdayParts();

      // No picker is shown if the dialog has no owner activity.
      if (dialog.getOwnerActivity() != null) {
        new DatePickerDialog(dialog.getOwnerActivity(), new DateSetListener(this),
          ymd[0], ymd[1], ymd[2]).show();
      }
    }

    public static class DateSetListener implements DatePickerDialog.OnDateSetListener {
      public final BirthdayPickerListener picker;

      public DateSetListener(BirthdayPickerListener picker) {
        this.picker = picker;
      }

      @Override public void onDateSet(DatePicker view, int year, int month, int day) {
        // setBirthday turns the zero-based month back into text: 2000, 0, 5 gives "2000-01-05".
        // The field then shows it, and its watcher stores the same value.
        picker.dialog.editingInfo.setBirthday(year, month, day);
        picker.birthdayField.setText(picker.dialog.editingInfo.birthday);
      }
    }
  }
}
