package com.huawei.dsm.mail.page.common;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.huawei.dsm.mail.R;

/**
 * Asks for the name of a finished recording, starting from a default name. Characters a file
 * name can't hold are dropped as they are typed and an empty name is refused, both with a toast.
 * The name goes to the handler as RecordActivity.RECORD_FINISH.
 */
public class RecordNameDialog extends AlertDialog {
    private static final String ILLEGAL_CHARACTERS = "/\\:*?\"<>|";

    private final Handler mHandler;

    private final EditText mNameEditText;

    public RecordNameDialog(Context context, Handler handler, String defaultName) {
        super(context);
        mHandler = handler;
        View view = LayoutInflater.from(context).inflate(R.layout.record_popup_name, null);
        mNameEditText = (EditText) view.findViewById(R.id.record_name_et);
        // The filter is set before setText, so the default name is filtered too, with a toast if
        // anything is dropped.
        mNameEditText.setFilters(new InputFilter[] {new NameFilter()});
        mNameEditText.setText(defaultName);
        // Selected so that typing replaces the default name.
        mNameEditText.selectAll();
        setView(view);
        setTitle(R.string.input_recards_name);
        // A null listener here; the real one can only be set in onCreate, once the button exists.
        setButton(BUTTON_POSITIVE, context.getString(R.string.confirm), (OnClickListener) null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the button's own listener, which would close the dialog on an empty name too.
        getButton(BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed, so a name of spaces only is refused like an empty one.
                String name = mNameEditText.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    Toast.makeText(getContext(), R.string.recoerd_name_null, Toast.LENGTH_SHORT).show();
                } else {
                    mHandler.obtainMessage(RecordActivity.RECORD_FINISH, name).sendToTarget();
                    dismiss();
                }
            }
        });
    }

    /**
     * Drops the characters that a file name can't hold.
     */
    private class NameFilter implements InputFilter {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            StringBuilder kept = new StringBuilder();
            for (int i = start; i < end; i++) {
                if (ILLEGAL_CHARACTERS.indexOf(source.charAt(i)) < 0) {
                    kept.append(source.charAt(i));
                }
            }
            // null keeps the typed text as it is. Otherwise the kept characters replace the typed
            // range.
            if (kept.length() == end - start) {
                return null;
            }
            Toast.makeText(getContext(), R.string.character_illegal, Toast.LENGTH_SHORT).show();
            return kept;
        }
    }
}
