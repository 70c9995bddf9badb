/*
 * Shows a modal text-input dialog with the soft keyboard open. On OK it passes the trimmed text to
 * the caller's listener. Cancel only closes the dialog and calls nothing.
 */
package com.solmevel.mp3cutter.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.solmevel.mp3cutter.R;

public class EditDialog {
    public interface OnInputListener {
        void onInput(String input);
    }

    public static void showEditDialog(Context context, String title, String initName, OnInputListener listener) {
        View view = View.inflate(context, R.layout.dialog_edit, null);
        final EditText editText = view.findViewById(R.id.edit_text);
        // A null or empty initName leaves the field blank. Otherwise selectAll runs after the
        // cursor is placed at the end, so typing replaces the whole prefilled name.
        if (!TextUtils.isEmpty(initName)) {
            editText.setText(initName);
            editText.setSelection(initName.length());
            editText.selectAll();
        }

        Dialog dialog = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle)
                .setTitle(title)
                .setView(view)
                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The text may be empty after trimming, and the listener still receives
                        // it.
                        String name = editText.getText().toString().trim();
                        listener.onInput(name);
                    }
                }).setNegativeButton(R.string.dialog_cancel, null).create();
        // getWindow can be null before the dialog is shown. The soft-input mode asks for the
        // keyboard to appear with the dialog.
        if(dialog.getWindow() != null) {
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
        dialog.show();
    }
}
