/*
 * Static helpers for the mail client: copying, moving and writing files, string and file-name
 * parsing, date formatting, bitmap sizing, mapping file extensions to intent MIME types, map
 * links, an SD card check, dialogs, a background job behind a progress dialog, and device
 * identifiers kept in shared preferences. getIntentType reads its extension lists from resources
 * once and caches them in static fields of FusionCode, so later calls reuse the same arrays.
 * startBackgroundJob runs the job on a new thread and posts the cleanup back through the caller's
 * handler. getLocalUUID and getLocalMhid share one preferences file and create their value only on
 * the first call.
 */
package com.huawei.dsm.mail.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.huawei.dsm.mail.DSMMail;
import com.huawei.dsm.mail.R;
import com.huawei.termcloud.uniaccount.crypt.CryptUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

public class Util {
    /**
     * Preference keys under which getLocalMhid and getLocalUUID store their generated values, both
     * in the file named by SHAREDPREFERENCES_FILENAME.
     */
    private static final String KEY_MHID = "mhid";
    private static final String KEY_UUID = "uuid";
    private static final String SHAREDPREFERENCES_FILENAME = "upFlag";
    /**
     * Extensions that getIntentType checks one by one, ignoring case. It does so after the
     * resource-driven image, audio, video and text lists and before the app list.
     */
    private static final String ATTACH_FLASH = "swf";
    private static final String ATTACH_PPT = "ppt";
    private static final String ATTACH_RAR = "rar";
    private static final String ATTACH_WORD = "doc";
    private static final String ATTACH_PDF = "pdf";
    private static final String ATTACH_ZIP = "zip";
    private static final String ATTACH_APK = "apk";

    /**
     * Delegates with the default tag, so the logcat message reads "AicoMail msg" under the tag
     * "AicoMail".
     */
    public static void log(String msg) {
        log("AicoMail", msg);
    }

    /**
     * Nothing is written unless DSMMail.DEBUG is set. The passed tag is only prefixed to the
     * message while the logcat tag stays fixed, so filtering logcat by the passed tag finds
     * nothing.
     */
    public static void log(String tag, String msg) {
        if (DSMMail.DEBUG) {
            Log.d("AicoMail", tag + " " + msg);
        }
    }

    /*
	 * copy file
	 * 
	 * @param ownerFilePath
	 *            the source file path
	 * @param targetFilePath
	 *            the target file path
	 */
    public static void copyFile(String ownerFilePath, String targetFilePath) throws Exception {

        File ownerFile = new File(ownerFilePath);
        File targetFile = new File(targetFilePath);

        // An existing target is removed first, so the copy writes a fresh file rather than adding
        // to old content.
        if (targetFile.exists() || targetFile.isFile()) {
            targetFile.delete();
        }

        FileInputStream in = null;
        FileOutputStream out = null;
        try {
            // Parent directories are created only when the source is a regular file. If the parent
            // is still missing, createNewFile throws an IOException that reaches the caller.
            if (ownerFile.isFile()) {
                if (!targetFile.getParentFile().exists()) {
                    targetFile.getParentFile().mkdirs();
                }
            }
            targetFile.createNewFile();

            in = new FileInputStream(ownerFile);
            out = new FileOutputStream(targetFile);
            // Copies in 5120-byte chunks. len is the count the last read filled, so a short final
            // read writes only that many bytes.
            byte[] b = new byte[1024 * 5];
            int len = -1;
            while ((len = in.read(b)) != -1) {
                out.write(b, 0, len);
            }
            out.flush();
        } catch (FileNotFoundException e) {
            throw e;
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            // Output is closed before input. Close failures are only printed, so they never
            // replace the copy's own exception.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
	 * @param source String source string to be replace
	 * @param oldString String to be replaced
	 * @param newString String to replace it with
	 * @return String after replace oldString with newString in source string
	 */
    public static String replaceStr(String source, String oldString, String newString) {
        // Scans left to right, copying the text between matches, writing newString for each match
        // and resuming just after it, so inserted text is never searched again. Example: "a.b.c"
        // with "." replaced by "--" takes matches at 1 and 3 and yields "a--b--c".
        StringBuffer output = new StringBuffer();

        int lengthOfSource = source.length(); // 源字符串长度
        int lengthOfOld = oldString.length(); // 老字符串长度

        int posStart = 0; // 开始搜索位置
        int pos; // 搜索到老字符串的位置

        while ((pos = source.indexOf(oldString, posStart)) >= 0) {
            output.append(source.substring(posStart, pos));

            output.append(newString);
            posStart = pos + lengthOfOld;
        }

        // Appends the tail after the last match. When the source ends with a match, posStart
        // equals the length and nothing is added.
        if (posStart < lengthOfSource) {
            output.append(source.substring(posStart));
        }

        return output.toString();
    }

    /**
     * Returns the text after the last dot, so "report.final.PDF" gives "PDF". A name ending in a
     * dot gives an empty string; a name with no dot, or an empty or null name, gives null.
     */
    public static String getFileType(String str) {
        if (!TextUtils.isEmpty(str) && str.lastIndexOf(".") != -1)
            return str.substring(str.lastIndexOf(".") + 1, str.length());
        else
            return null;
    }

    /**
     * Returns what follows the last slash, so "/sdcard/a/b.txt" gives "b.txt". A name with no
     * slash returns null rather than the whole string, and a null argument throws.
     */
    public static String getFileName(String str) {
        int i = str.lastIndexOf("/");

        if (i != -1)
            return str.substring(i + 1, str.length());
        else
            return null;
    }

    /**
	 * @param pattern - such as "yyyy-MM-dd HH:mm:ss.SSS"
	 */
    public static String getCurrentTime(String pattern) {
        Date date = new Date();
        // Builds a new formatter on each call, with the default locale and time zone. An invalid
        // pattern throws IllegalArgumentException here.
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
        return dateFormat.format(date);
    }

    /**
	 * 得到日期字符串格式如下：今天 HH:mm/今年 MM-dd HH:mm/其他 yyyy-MM-dd HH:mm
	 */
    public static String formatTimeInMillis(long time) {
        // Both calendars use the default time zone, so "today" is judged by the device's local
        // date.
        Calendar targetCal = Calendar.getInstance();
        targetCal.setTimeInMillis(time);

        int targetYear = targetCal.get(Calendar.YEAR);
        int targetMonth = targetCal.get(Calendar.MONTH);
        int targetDay = targetCal.get(Calendar.DAY_OF_MONTH);

        Calendar nowCal = Calendar.getInstance();
        nowCal.setTimeInMillis(System.currentTimeMillis());

        int currentYear = nowCal.get(Calendar.YEAR);
        int currentMonth = nowCal.get(Calendar.MONTH);
        int currentDay = nowCal.get(Calendar.DAY_OF_MONTH);

        String pattern;
        // A different year gives the full date. The same year plus the same month and day gives
        // only the time, and any other day this year gives month, day and time.
        if (currentYear != targetYear) {
            pattern = "yyyy-MM-dd HH:mm";
        }
        else if (currentMonth == targetMonth && currentDay == targetDay) {
            pattern = "HH:mm";
        }
        else {
            pattern = "MM-dd HH:mm";
        }

        // The long is boxed to a Number, which DateFormat.format accepts and reads as epoch
        // milliseconds.
        return new SimpleDateFormat(pattern).format(time);
    }

    /**
     * Returns true only when this call created the directory. An already existing directory also
     * yields false, so false does not mean the directory is missing.
     */
    public static boolean makeDir(String dirPath) {
        boolean isComplete = false;
        File dir = new File(dirPath);
        if (dir != null && !dir.exists()) {
            isComplete = dir.mkdirs();
        }

        return isComplete;
    }

    /**
     * Decodes twice: a bounds-only pass reads the image size without allocating pixels, then a
     * second pass decodes with a sample size derived from that size.
     */
    public static Bitmap getBitmap(String path, int newWidth, int newHeight) {
        Bitmap oldBitmap = null;

        if (!TextUtils.isEmpty(path)) {
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;

                BitmapFactory.decodeFile(path, options);

                int w = options.outWidth;
                int h = options.outHeight;
                // Integer division truncates, so scale is the whole number of times the image
                // exceeds the target along its larger axis. Example: a 1000x600 image with a
                // 300x300 target gives scaleX 3, scaleY 2 and scale 3, so the computed size is
                // 333x200.
                int scaleX = w / newWidth;
                int scaleY = h / newHeight;
                int scale = Math.max(scaleX, scaleY);

                // When the image is smaller than the target on both axes, scale is 0 and the
                // original dimensions are kept.
                if (scale < 1) {
                    newWidth = w;
                }
                else {
                    newWidth = w / scale;
                }

                if (scale < 1) {
                    newHeight = h;
                }
                else {
                    newHeight = h / scale;
                }

                BitmapFactory.Options opts = new BitmapFactory.Options();
                // The decoder treats sample sizes below 1 as 1, so a scale of 0 or 1 decodes at
                // full size.
                opts.inSampleSize = scale;
                opts.inJustDecodeBounds = false;
                opts.outHeight = newHeight;
                opts.outWidth = newWidth;

                oldBitmap = BitmapFactory.decodeFile(path, opts);
            }
            catch (Throwable ex) {
                ex.printStackTrace();
                Util.log("[getBitmap]:outofMemoryError.");
            }
        }

        return oldBitmap;
    }

    /**
     * Runs the same size computation as getBitmap without the second decode and returns {width,
     * height}. Both entries stay 0 if the path is empty or the computation throws.
     */
    public static int[] getBitmapWidthAndHeight(String path, int newWidth, int newHeight) {
        int[] widthAndHeight = new int[2];

        if (!TextUtils.isEmpty(path)) {
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;

                BitmapFactory.decodeFile(path, options);

                int w = options.outWidth;
                int h = options.outHeight;
                int scaleX = w / newWidth;
                int scaleY = h / newHeight;
                int scale = Math.max(scaleX, scaleY);

                if (scale < 1) {
                    newWidth = w;
                }
                else {
                    newWidth = w / scale;
                }

                if (scale < 1) {
                    newHeight = h;
                }
                else {
                    newHeight = h / scale;
                }

                widthAndHeight[0] = newWidth;
                widthAndHeight[1] = newHeight;
            }
            catch (Throwable ex) {
                ex.printStackTrace();
                Util.log("[getBitmap]:outofMemoryError.");
            }
        }

        return widthAndHeight;
    }

    /**
     * Loads the resource array on first use and keeps it in a static field of FusionCode. Later
     * calls ignore the context and return the same array instance; the getters below follow the
     * same pattern.
     */
    private static String[] getImageTypes(Context context) {
        if (FusionCode.imageTypes == null) {
            FusionCode.imageTypes = context.getResources().getStringArray(R.array.image_type);
        }

        return FusionCode.imageTypes;
    }

    private static String[] getAudioTypes(Context context) {
        if (FusionCode.audioTypes == null) {
            FusionCode.audioTypes = context.getResources().getStringArray(R.array.audio_type);
        }

        return FusionCode.audioTypes;
    }

    private static String[] getVideoTypes(Context context) {
        if (FusionCode.videoTypes == null) {
            FusionCode.videoTypes = context.getResources().getStringArray(R.array.video_type);
        }

        return FusionCode.videoTypes;
    }

    private static String[] getTextTypes(Context context) {
        if (FusionCode.textTypes == null) {
            FusionCode.textTypes = context.getResources().getStringArray(R.array.text_type);
        }

        return FusionCode.textTypes;
    }

    private static String[] getAppTypes(Context context) {
        if (FusionCode.appTypes == null) {
            FusionCode.appTypes = context.getResources().getStringArray(R.array.app_type);
        }

        return FusionCode.appTypes;
    }

    /**
     * Order decides ties: the image, audio, video and text lists are tried first, then the fixed
     * extensions, then the app list, so an extension found in two places resolves to the earlier
     * one. Example: if no earlier list holds "ppt", "Slides.PPT" returns the PowerPoint type,
     * since every comparison ignores case.
     */
    public static String getIntentType(String str, Context context) {
        String type = getFileType(str);
        // No extension, including a null or empty name, falls back to the wildcard type.
        if (TextUtils.isEmpty(type)) {
            return "*/*";
        }

        // image
        String[] tmpTypes = getImageTypes(context);
        for (String tmpType : tmpTypes) {
            if (tmpType.equalsIgnoreCase(type)) {
                return "image/*";
            }
        }

        // audio
        tmpTypes = getAudioTypes(context);
        for (String tmpType : tmpTypes) {
            if (tmpType.equalsIgnoreCase(type)) {
                return "audio/*";
            }
        }

        // video
        tmpTypes = getVideoTypes(context);
        for (String tmpType : tmpTypes) {
            if (tmpType.equalsIgnoreCase(type)) {
                return "video/*";
            }
        }

        // text
        tmpTypes = getTextTypes(context);
        for (String tmpType : tmpTypes) {
            if (tmpType.equalsIgnoreCase(type)) {
                return "text/*";
            }
        }

        // ppt
        if (type.equalsIgnoreCase(ATTACH_PPT)) {
            return "application/vnd.ms-powerpoint";
        }

        // flash
        if (type.equalsIgnoreCase(ATTACH_FLASH)) {
            return "application/x-shockwave-flash";
        }

        // rar
        if (type.equalsIgnoreCase(ATTACH_RAR)) {
            return "application/x-rar-compressed";
        }

        // doc
        if (type.equalsIgnoreCase(ATTACH_WORD)) {
            return "application/msword";
        }

        // pdf
        if (type.equalsIgnoreCase(ATTACH_PDF)) {
            return "application/pdf";
        }

        // zip
        if (type.equalsIgnoreCase(ATTACH_ZIP)) {
            return "application/zip";
        }

        // apk
        if (type.equalsIgnoreCase(ATTACH_APK)) {
            return "application/vnd.android.package-archive";
        }

        tmpTypes = getAppTypes(context);
        for (String tmpType : tmpTypes) {
            if (tmpType.equalsIgnoreCase(type)) {
                return "application/*";
            }
        }

        // Unmatched extensions get the same wildcard as a missing one.
        return "*/*";
    }

    /**
     * Moves by copying and then deleting. The source is removed only when copyFile returns
     * normally, and any failure is printed and swallowed, so callers get no signal.
     */
    public static void cutFile(File source, File dest) {
        try {
            Util.copyFile(source.getAbsolutePath(), dest.getAbsolutePath());
            source.delete();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the text does not match the pattern. A null dateStr or an invalid pattern
     * throws instead, since only ParseException is caught.
     */
    public static Date parseTime(String dateStr, String pattern) {
        Date date = null;
        try {
            date = new SimpleDateFormat(pattern).parse(dateStr);
        }
        catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    public static String formatTime(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }

    /**
     * Wraps the epoch milliseconds in a Date and delegates to the Date overload.
     */
    public static String formatTime(long time, String pattern) {
        Date date = new Date();
        date.setTime(time);

        return formatTime(date, pattern);
    }

    public static void setBackground(String bgPath, View parent, Context cxt) throws Exception {
        Util.log("setPageBg: " + bgPath);
        // An empty or null path clears the background. Any other value is opened relative to the
        // app's assets, not the file system.
        if (TextUtils.isEmpty(bgPath)) {
            parent.setBackgroundDrawable(null);
        }
        else {
            InputStream in = cxt.getAssets().open(bgPath);
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // inPurgeable lets the system reclaim the decoded pixels under memory pressure and
            // decode them again when they are needed.
            opts.inPurgeable = true;
            Bitmap bm = BitmapFactory.decodeStream(in, null, opts);
            parent.setBackgroundDrawable(new BitmapDrawable(bm));
            in.close();
        }
    }

    public static void openGps(String latitude, String longitude, Context cxt) {
        Intent addressIntent = new Intent(Intent.ACTION_VIEW);

        // The coordinates are inserted exactly as given, with no encoding, and form the same map
        // query URL that getGpsUrl returns.
        String addString = "loc:" + latitude + "," + longitude;
        Util.log("openGps", "Address: " + addString);

        String geoUri = "http://maps.google.com/maps?q=" + addString;
        addressIntent.setData(Uri.parse(geoUri));
        addressIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        cxt.startActivity(Intent.createChooser(addressIntent,
                cxt.getString(R.string.please_choose)));
    }

    /**
     * Builds the same URL as openGps and returns it after parsing, without starting anything.
     */
    public static String getGpsUrl(String latitude, String longitude) {
        String addString = "loc:" + latitude + "," + longitude;
        Util.log("getGpsUrl", "Address: " + addString);

        String geoUri = "http://maps.google.com/maps?q=" + addString;

        return Uri.parse(geoUri).toString();
    }

    /**
	 * 检查SD卡是否已挂载，未挂载时提示用户
	 */
    public static boolean checkSDCard(Context context) {
        boolean hasSdcard = true;
        String state = Environment.getExternalStorageState();
        // Any state other than mounted, including mounted read-only, counts as missing and shows a
        // short toast, so call this where a toast can be displayed.
        if (!state.equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(context, context.getString(R.string.sdcard_none), Toast.LENGTH_SHORT).show();
            hasSdcard = false;
        }

        return hasSdcard;
    }

    public static void startBackgroundJob(Context context, String title, String message,
            Runnable job, OnBgJobDoneListener callback, Handler handler) {
        // Shows an indeterminate, non-cancelable progress dialog, then starts the job on a new
        // thread. The dialog stays up until BackgroundJob posts its cleanup.
        ProgressDialog dialog = ProgressDialog.show(context, title, message, true, false);
        new Thread(new BackgroundJob(job, dialog, callback, handler)).start();
    }

    /**
     * Runs the job on the worker thread and hands dismissal and the callback to the handler's
     * thread.
     */
    static class BackgroundJob implements Runnable {
        ProgressDialog mDialog;
        OnBgJobDoneListener mCallback;
        private Runnable mJob;
        private Handler mHandler;

        /**
         * Runs on the handler's thread. The window check skips dismissing a dialog that no longer
         * has a window, and the callback, which may be null, runs after the dismissal.
         */
        private final Runnable mCleanupRunner = new Runnable() {
            public void run() {
                if (mDialog.getWindow() != null) {
                    mDialog.dismiss();
                }

                if (mCallback != null) {
                    mCallback.onJobDone();
                }
            }
        };

        public BackgroundJob(Runnable job, ProgressDialog dialog, OnBgJobDoneListener callback,
                Handler handler) {
            mDialog = dialog;
            mJob = job;
            mCallback = callback;
            mHandler = handler;
        }

        public void run() {
            try {
                mJob.run();
            }
            finally {
                // The finally block posts cleanup whether the job returns or throws, so the dialog
                // does not stay up after a failed job. The exception still ends this worker
                // thread.
                mHandler.post(mCleanupRunner);
            }
        }
    }

    /**
     * Called on the handler's thread after the progress dialog has been dismissed.
     */
    public interface OnBgJobDoneListener {
        public void onJobDone();
    }

    /**
	 * get the path which saved the file when use "save as"
	 * 
	 * @param cxt
	 * @return String path of file
	 */
    public static String checkSaveAsDir(Context cxt) {
        // Returns null when storage is not mounted, after checkSDCard's toast. Otherwise it
        // returns the fixed save-as folder under external storage, created if needed; the path is
        // returned even if makeDir reports false.
        String dir = null;
        if (checkSDCard(cxt)) {
            dir = Environment.getExternalStorageDirectory() + "/notepad/save_as";
            makeDir(dir);
        }

        return dir;
    }

    public static boolean isLeapYear(long time) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        int year = cal.get(Calendar.YEAR);

        // Gregorian rule applied to the calendar year in the default zone: 2000 is leap (divisible
        // by 400), 1900 is not (divisible by 100 but not 400), and 1996 is (divisible by 4 only).
        if ((year % 400 == 0) || (year % 4 == 0 && year % 100 != 0)) { return true; }

        return false;
    }

    /**
     * Overwrites the file with the string's bytes in the platform default charset. A null content
     * or file does nothing, and errors are printed, not thrown.
     */
    public static void writeToFile(String fileContent, File file) {
        if (fileContent != null && file != null) {
            FileOutputStream fos = null;
            BufferedOutputStream bos = null;
            try {
                if (!file.exists()) {
                    file.createNewFile();
                }

                byte[] bys = fileContent.getBytes();
                fos = new FileOutputStream(file);
                bos = new BufferedOutputStream(fos);
                bos.write(bys);
                bos.flush();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            finally {
                try {
                    // Closing the buffered stream also closes fos, so the second close has no
                    // further effect.
                    if (bos != null) {
                        bos.close();
                    }
                    if (fos != null) {
                        fos.close();
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * A null stream only deletes any old target and creates nothing. Otherwise the method copies
     * in 5120-byte chunks and closes the passed stream in the finally block, so the caller should
     * not reuse it.
     */
    public static void copyFileByStream(InputStream ins, String targetFilePath) throws Exception {
        File targetFile = new File(targetFilePath);

        if (targetFile.exists() || targetFile.isFile()) {
            targetFile.delete();
        }

        InputStream in = null;
        FileOutputStream out = null;
        try {
            if (ins != null) {
                if (!targetFile.createNewFile())
                    return;
                in = ins;
                out = new FileOutputStream(targetFile);
                byte[] b = new byte[1024 * 5];
                int len = -1;
                while ((len = in.read(b)) != -1) {
                    out.write(b, 0, len);
                }
                out.flush();
            }

        }
        catch (FileNotFoundException e) {
            throw e;
        }
        catch (IOException e) {
            throw e;
        }
        finally {
            if (out != null) {
                try {
                    out.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (in != null) {
                try {
                    in.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static Dialog confirmDialog(Context context, String title, String message,
            DialogInterface.OnClickListener onClickListener) {
        // Builds a single-button dialog but does not show it; the caller must call show.
        AlertDialog alertDialog = new AlertDialog.Builder(context).setTitle(title)
                .setMessage(message)
                .setPositiveButton(context.getResources().getString(R.string.alert_dialog_confirm),
                        onClickListener)
                .create();
        return alertDialog;
    }
    
    public static Dialog optionDialog(Context context, String title, String message,
            DialogInterface.OnClickListener onClickListener) {
        // Both buttons share one listener, so it must tell them apart by the which argument,
        // BUTTON_POSITIVE or BUTTON_NEGATIVE.
        AlertDialog alertDialog = new AlertDialog.Builder(context).setTitle(title)
                .setMessage(message)
                .setPositiveButton(
                        context.getResources().getString(R.string.okay_action),
                        onClickListener)
                .setNegativeButton(
                        context.getResources().getString(R.string.cancel_action),
                        onClickListener).create();
        return alertDialog;
    }

    public static boolean hasSim(Context context) {
        TelephonyManager telMgr = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        // A SIM counts as present when a non-empty subscriber ID can be read. The Boolean
        // constants unbox to the primitive return.
        return (telMgr != null && !TextUtils.isEmpty(telMgr.getSubscriberId())) ? Boolean.TRUE
                : Boolean.FALSE;
    }

    public static String returnPlmn(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Takes the first five digits of the subscriber ID: the three-digit country code plus a
        // two-digit network code. Nothing is checked here, so call it only after hasSim returns
        // true, or a null ID throws.
        return tm.getSubscriberId().substring(0, 5);
    }

    /**
     * Generates a random UUID on the first call, commits it and reads it back. Every later call
     * returns the same string until the app's preferences are cleared.
     */
    public static String getLocalUUID(Context context) {
        SharedPreferences sp = context.getSharedPreferences(Util.SHAREDPREFERENCES_FILENAME,
                Context.MODE_PRIVATE);
        String uuidValue = sp.getString(KEY_UUID, null);
        if (TextUtils.isEmpty(uuidValue)) {
            UUID uuid = UUID.randomUUID();
            sp.edit().putString(KEY_UUID, uuid.toString()).commit();
            uuidValue = sp.getString(KEY_UUID, null);
        }
        return uuidValue;
    }

    public static String getLocalMhid(Context context) {
        SharedPreferences sp = context.getSharedPreferences(Util.SHAREDPREFERENCES_FILENAME,
                Context.MODE_PRIVATE);
        String mhidValue = sp.getString(KEY_MHID, null);
        if (TextUtils.isEmpty(mhidValue)) {
            // The Wi-Fi MAC address is joined with a fixed suffix and hashed through CryptUtil, so
            // the stored ID stays the same for the same adapter without storing the address
            // itself.
            String md5KeyString = getMacAddress(context) + ":erpouesx";
            sp.edit().putString(KEY_MHID, CryptUtil.getMD5HexString(md5KeyString)).commit();
            mhidValue = sp.getString(KEY_MHID, null);
        }
        return mhidValue;
    }

    public static String getMacAddress(Context context) {
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // Reads the address from the current Wi-Fi connection info. A missing Wi-Fi service would
        // make this throw.
        WifiInfo info = wifi.getConnectionInfo();
        return info.getMacAddress();
    }
}
