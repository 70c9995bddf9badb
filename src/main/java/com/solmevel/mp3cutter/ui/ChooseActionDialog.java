/*
 * Shows a dialog with five file actions (rename, delete, share, details and set as ringtone) and
 * forwards the tapped one to the target fragment, which must implement ActionListener. Each tap
 * closes the dialog after forwarding.
 */
package com.solmevel.mp3cutter.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.solmevel.mp3cutter.R;

public class ChooseActionDialog extends DialogFragment implements View.OnClickListener {

    /**
     * One callback per action, implemented by the fragment passed to newInstance.
     */
    public interface ActionListener {
        void onRename();

        void onDelete();

        void onShare();

        void onDetail();

        void onSetRingtone();
    }

    /**
     * The listener is the target fragment, which the fragment manager restores when the system
     * recreates the dialog.
     */
    static ChooseActionDialog newInstance(ActionListener listener) {
        ChooseActionDialog dialog = new ChooseActionDialog();
        // The cast requires the listener to be a Fragment; a listener that is not a Fragment
        // throws ClassCastException here.
        dialog.setTargetFragment((Fragment) listener, 0);
        return dialog;
    }

    @Override
    public void onClick(View v) {
        // The listener is read at click time rather than kept in a field.
        ActionListener listener = (ActionListener) getTargetFragment();
        switch (v.getId()) {
            case R.id.action_rename:
                listener.onRename();
                break;
            case R.id.action_delete:
                listener.onDelete();
                break;
            case R.id.action_share:
                listener.onShare();
                break;
            case R.id.action_detail:
                listener.onDetail();
                break;
            case R.id.action_set_ringtone:
                listener.onSetRingtone();
        }
        dismiss();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View contentView = requireActivity().getLayoutInflater().inflate(R.layout.dialog_choose_action, null);
        contentView.findViewById(R.id.action_rename).setOnClickListener(this);
        contentView.findViewById(R.id.action_delete).setOnClickListener(this);
        contentView.findViewById(R.id.action_share).setOnClickListener(this);
        contentView.findViewById(R.id.action_detail).setOnClickListener(this);
        contentView.findViewById(R.id.action_set_ringtone).setOnClickListener(this);

        // The dialog is styled with the app's AppCompatAlertDialogStyle and uses the inflated
        // action list as its whole content.
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity(), R.style.AppCompatAlertDialogStyle);
        builder.setView(contentView);
        return builder.create();
    }
}
