/*
 * Asks for a file name and a type and reports both through a Message supplied by the caller. Save
 * puts the text in obj and the spinner index in arg1, sends the message to its target Handler and
 * closes the dialog; Cancel closes it without sending anything.
 */
package com.solmevel.mp3cutter.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.solmevel.mp3cutter.R;
import com.solmevel.mp3cutter.model.AudioFile;

import java.util.ArrayList;
import java.util.List;

public class FileSaveDialog extends Dialog {
    private EditText nameInput;
    private Spinner typeSpinner;
    private Message resultMessage;

    /**
     * Ringtone is preselected, the whole name is selected so that typing replaces it, and the soft
     * keyboard is requested visible.
     */
    public FileSaveDialog(Context context, Resources res, String fileName, Message resultMessage) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_file_save);
        if (getWindow() != null)
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        // This order defines arg1 as one of AudioFile's TYPE_ constants.
        List<String> types = new ArrayList<>();
        types.add(res.getString(R.string.type_music));
        types.add(res.getString(R.string.type_alarm));
        types.add(res.getString(R.string.type_notification));
        types.add(res.getString(R.string.type_ringtone));

        nameInput = findViewById(R.id.filename);

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, types);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        typeSpinner = findViewById(R.id.ringtone_type);
        typeSpinner.setAdapter(dataAdapter);
        typeSpinner.setSelection(AudioFile.TYPE_RINGTONE);

        nameInput.setText(fileName);
        nameInput.setSelection(fileName.length());
        nameInput.selectAll();

        findViewById(R.id.save).setOnClickListener(v -> {
            // obj receives the Editable from getText rather than a String.
            this.resultMessage.obj = nameInput.getText();
            this.resultMessage.arg1 = typeSpinner.getSelectedItemPosition();
            this.resultMessage.sendToTarget();
            dismiss();

        });

        findViewById(R.id.cancel).setOnClickListener(v -> dismiss());

        // Assigned last; the save handler reads the field only on click, after the constructor has
        // returned.
        this.resultMessage = resultMessage;
    }
}
