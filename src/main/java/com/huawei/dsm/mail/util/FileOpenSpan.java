/*
 * A clickable span over a file path: a tap checks that the file exists, then opens a chooser of
 * apps that can view it, using the type Util.getIntentType gives.
 */
package com.huawei.dsm.mail.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Toast;

import com.huawei.dsm.mail.R;

import java.io.File;

/**
 * A file named in a text ("[FILE]path[/FILE]"): a tap opens it in an app for its type.
 */
public class FileOpenSpan extends ClickableSpan {

    private final String mPath;

    public FileOpenSpan(String path) {
        mPath = path;
    }

    @Override
    public void onClick(View widget) {
        Context context = widget.getContext();
        // A null path and a missing file get the same toast as the case where no app can open the
        // file.
        if (mPath == null || !new File(mPath).exists()) {
            Toast.makeText(context, R.string.record_no_exist, Toast.LENGTH_LONG).show();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK is set on both intents because the widget's context need not be an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(new File(mPath)), Util.getIntentType(mPath, context));
        try {
            context.startActivity(Intent.createChooser(intent,
                    context.getString(R.string.please_choose)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string.record_no_exist, Toast.LENGTH_LONG).show();
        }
    }
}
