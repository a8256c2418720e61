/*
 * Composes and sends a mail from one account. onCreate finds the account from the intent's uuid,
 * or the default account, fills the editors from the intent's extras, and on first creation may
 * open an insert screen at once. Insert buttons start other screens with request codes, and
 * onActivityResult turns each returned file into a tag in the text, with a span that displays it.
 * The send button checks the recipients, and sendMessage builds a MIME message whose attachments
 * are the files named by tags in the text, hands it to MessagingController and closes without
 * waiting. mMailDir is the per-mail folder the files are written into, and mVideoPath has to
 * survive recreation between starting the camera and getting its result.
 */
package com.huawei.dsm.mail.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.util.Rfc822Tokenizer;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.Toast;

import com.huawei.dsm.mail.LocalEmailAddrAdapter;
import com.huawei.dsm.mail.contacts.activity.ContactPickActivity;
import com.huawei.dsm.mail.contacts.bean.Group;
import com.huawei.dsm.mail.contacts.bean.ListItems;
import com.huawei.dsm.mail.contacts.db.DSMMailDatabaseUtil;
import com.huawei.dsm.mail.Account;
import com.huawei.dsm.mail.DSMMail;
import com.huawei.dsm.mail.Identity;
import com.huawei.dsm.mail.Preferences;
import com.huawei.dsm.mail.R;
import com.huawei.dsm.mail.controller.MessagingController;
import com.huawei.dsm.mail.mail.Address;
import com.huawei.dsm.mail.mail.Message;
import com.huawei.dsm.mail.mail.internet.BinaryTempFileBody;
import com.huawei.dsm.mail.mail.internet.MimeBodyPart;
import com.huawei.dsm.mail.mail.internet.MimeMessage;
import com.huawei.dsm.mail.mail.internet.MimeMultipart;
import com.huawei.dsm.mail.mail.internet.TextBody;
import com.huawei.dsm.mail.manager.fingerpaint.FileManager;
import com.huawei.dsm.mail.page.common.CommonBookLogic;
import com.huawei.dsm.mail.page.common.CommonEditText;
import com.huawei.dsm.mail.page.common.FaceSpan;
import com.huawei.dsm.mail.page.common.FacesGridViewAdapter;
import com.huawei.dsm.mail.page.common.ImageClickSpan;
import com.huawei.dsm.mail.page.common.ImageHandleActivity;
import com.huawei.dsm.mail.page.common.MediaPlaySpan;
import com.huawei.dsm.mail.page.common.RecordActivity;
import com.huawei.dsm.mail.page.fingerpaint.FingerpaintActivity;
import com.huawei.dsm.mail.util.FacesConstant;
import com.huawei.dsm.mail.util.FileOpenSpan;
import com.huawei.dsm.mail.util.FusionField;
import com.huawei.dsm.mail.util.ImageUtil;
import com.huawei.dsm.mail.util.Util;

import jakarta.mail.internet.MailDateFormat;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Writes a mail (recipients, subject, text) and sends it from an account through its outgoing
 * server. The recipients, subject and text can come with the intent as EXTRA_EMAIL,
 * EXTRA_SUBJECT and EXTRA_TEXT. The text can hold pictures, recordings, videos, drawings, files
 * and faces, each as its tag ("[IMAGE]path[/IMAGE]", "[face_1]"...) shown as its picture; the
 * files go with the mail as attachments, and the account's handwritten signature after the
 * text.
 */
public class MessageCompose extends K9Activity implements View.OnClickListener {

    /** A face tag in a text. */
    public static final Pattern FACE_PATTERN = Pattern.compile("\\[face_[0-9]+?\\]");

    /** A picture tag in a text. */
    public static final Pattern IMAGE_PATTERN = Pattern.compile("\\[IMAGE\\][\\s\\S]*?\\[/IMAGE\\]");

    /** An emoticon of FacesConstant.SEQ_MAP in a text. */
    public static final Pattern SEQ_PATTERN;

    static {
        // Builds one alternation of all SEQ_MAP keys, each quoted so regex characters in an
        // emoticon match literally; keys ":)" and ":(" give \Q:)\E|\Q:(\E. Alternatives are tried
        // in the map's key order, so when one key is a prefix of another, the one listed first
        // wins at a position.
        StringBuilder seqs = new StringBuilder();
        for (String seq : FacesConstant.SEQ_MAP.keySet()) {
            seqs.append(seqs.length() == 0 ? "" : "|").append(Pattern.quote(seq));
        }
        SEQ_PATTERN = Pattern.compile(seqs.toString());
    }

    /** A file tag in a text: its kind and its path. */
    private static final Pattern FILE_TAG_PATTERN = Pattern
            .compile("\\[(IMAGE|RECORD|VIDEO|FILE)\\]([\\s\\S]*?)\\[/\\1\\]");

    /**
     * Request codes that onActivityResult dispatches on, so they must stay distinct. PHOTO and
     * CAMERA both return a picture path in FLAG_BITMAP_PATH and are handled alike.
     */
    private static final int REQUEST_PHOTO = 1;

    private static final int REQUEST_CAMERA = 2;

    private static final int REQUEST_RECORD = 3;

    private static final int REQUEST_VIDEO = 4;

    private static final int REQUEST_DRAWING = 5;

    /**
     * Any file from a system picker; it is used in place if it has a readable local path,
     * otherwise it is copied into the mail folder.
     */
    private static final int REQUEST_FILE = 6;

    /**
     * Contacts and groups picked in ContactPickActivity, which are added to To.
     */
    private static final int REQUEST_PICK_CONTACTS = 7;

    private static final String TAG = "MessageCompose";

    /**
     * Intent action that makes onCreate send the password mail and finish before any layout is
     * set.
     */
    private static final String ACTION_COMPOSE_PASSWORD = "com.huawei.dsm.mail.intent.action.COMPOSE_PASSWORD";

    /**
     * Holds the account uuid; when it is absent, the default account is used.
     */
    private static final String EXTRA_ACCOUNT = "account";

    /**
     * Holds one of the MODE_ values; 0 or absent opens no insert screen.
     */
    private static final String EXTRA_MODE = "mode";

    private static final String STATE_VIDEO_PATH = "videoPath";

    /** Compose modes: each opens its insert screen at once. */
    public static final int MODE_PHOTO = 1;

    public static final int MODE_VOICE = 2;

    public static final int MODE_VIDEO = 3;

    /**
     * Opens the same finger-paint screen as MODE_HAND_DRAWING.
     */
    public static final int MODE_HAND_WRITE = 4;

    public static final int MODE_HAND_DRAWING = 5;

    /**
     * Null only until onCreate resolves it, and onCreate stops at the setup dialog when no account
     * is found.
     */
    private Account mAccount;

    /**
     * Cast to MultiAutoCompleteTextView in onCreate for address completion, so the layout's view
     * must be one.
     */
    private EditText mToView;

    private EditText mSubjectView;

    /**
     * Holds the text with its tags; the spans set by insertSpan show each tag as a picture or a
     * player.
     */
    private CommonEditText mMessageContentView;

    /**
     * Face picker, toggled by the sequence button and hidden after a face is picked.
     */
    private GridView mFacesView;

    /** Where the pictures, recordings and videos of this mail are kept. */
    private String mMailDir;

    /** The file the camera records a video into. */
    private String mVideoPath;

    /**
     * Sends the app-lock password to the default account's own address. No screen shows it, so
     * the app stays locked.
     */
    public static void actionComposePassword(Context context) {
        Intent intent = new Intent(context, MessageCompose.class);
        intent.setAction(ACTION_COMPOSE_PASSWORD);
        context.startActivity(intent);
    }

    /**
     * Opens the compose screen from the account (the default account for null) to the
     * recipients (addresses separated by commas).
     */
    public static void actionCompose(Context context, Account account, String recipients) {
        context.startActivity(composeIntent(context, account, recipients));
    }

    /**
     * Opens the compose screen with an invitation to the app for the recipients.
     */
    public static void actionComposeInvite(Context context, Account account, String recipients) {
        // Same intent as actionCompose, with the subject and text filled in from resources.
        Intent intent = composeIntent(context, account, recipients);
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.recommend_to_friends_subject));
        intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.recommend_to_friends_content));
        context.startActivity(intent);
    }

    /**
     * Opens the compose screen in a mode (MODE_PHOTO, MODE_VOICE, MODE_VIDEO, MODE_HAND_WRITE,
     * MODE_HAND_DRAWING), which starts its insert screen at once.
     */
    public static void actionCompose(Context context, Account account, int mode) {
        // No recipients are given; onCreate reads the mode only on first creation.
        Intent intent = composeIntent(context, account, null);
        intent.putExtra(EXTRA_MODE, mode);
        context.startActivity(intent);
    }

    private static Intent composeIntent(Context context, Account account, String recipients) {
        // The recipients go as a one-element array holding the whole comma string, which onCreate
        // joins back unchanged.
        Intent intent = new Intent(context, MessageCompose.class);
        if (account != null) {
            intent.putExtra(EXTRA_ACCOUNT, account.getUuid());
        }
        if (!TextUtils.isEmpty(recipients)) {
            intent.putExtra(Intent.EXTRA_EMAIL, new String[] { recipients });
        }
        return intent;
    }

    /**
     * The screen that replies from the account to the sender of a message, and with replyAll to
     * its other recipients too (not to the account's own address).
     *
     * @param messageBody the text to start with, or null
     */
    public static Intent getReplyIntent(Context context, Account account, Message message,
            boolean replyAll, String messageBody) {
        // The sender comes first so it heads the To line; with replyAll, the To and Cc recipients
        // follow in that order.
        List<Address> addresses = new ArrayList<Address>(Arrays.asList(message.getFrom()));
        if (replyAll) {
            addresses.addAll(Arrays.asList(message.getRecipients(Message.RecipientType.TO)));
            addresses.addAll(Arrays.asList(message.getRecipients(Message.RecipientType.CC)));
        }
        ArrayList<String> to = new ArrayList<String>();
        // Drops the account's own address, compared case-insensitively, and drops duplicates by
        // exact string form, keeping the first one.
        for (Address address : addresses) {
            if (!address.getAddress().equalsIgnoreCase(account.getEmail())
                    && !to.contains(address.toString())) {
                to.add(address.toString());
            }
        }
        // A subject that already starts with re: in any case is kept; "hi" becomes "Re: hi", and a
        // null subject becomes "Re: ".
        String subject = message.getSubject() == null ? "" : message.getSubject();
        Intent intent = new Intent(context, MessageCompose.class);
        intent.putExtra(EXTRA_ACCOUNT, account.getUuid());
        intent.putExtra(Intent.EXTRA_EMAIL, to.toArray(new String[to.size()]));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject.toLowerCase().startsWith("re:") ? subject
                : "Re: " + subject);
        intent.putExtra(Intent.EXTRA_TEXT, messageBody);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Preferences prefs = Preferences.getPreferences(this);
        String uuid = intent.getStringExtra(EXTRA_ACCOUNT);
        // Resolved before the action check because the password mail also needs an account; an
        // unknown uuid leaves it null.
        mAccount = uuid != null ? prefs.getAccount(uuid) : prefs.getDefaultAccount();
        // Sends to the account's own address and finishes without setting a layout; with no
        // account, nothing is sent.
        if (ACTION_COMPOSE_PASSWORD.equals(intent.getAction())) {
            if (mAccount != null) {
                sendMessage(mAccount.getEmail(), getString(R.string.password_mail_subject),
                        getString(R.string.password_mail_text, DSMMail.getCryptoPassword()));
            }
            finish();
            return;
        }
        // No view is set, so the dialog shows over an empty screen, and each of its buttons
        // finishes this activity.
        if (mAccount == null) {
            offerAccountSetup();
            return;
        }
        setTitle(R.string.compose_title);
        setContentView(R.layout.message_compose);
        // Registered only once; onDestroy removes it.
        if (!FusionField.mRunningAccountActivitiesList.contains(this)) {
            FusionField.mRunningAccountActivitiesList.add(this);
        }
        mToView = (EditText) findViewById(R.id.to);
        ((MultiAutoCompleteTextView) mToView).setAdapter(LocalEmailAddrAdapter.getInstance(this));
        ((MultiAutoCompleteTextView) mToView).setTokenizer(new Rfc822Tokenizer());
        mSubjectView = (EditText) findViewById(R.id.subject);
        mMessageContentView = (CommonEditText) findViewById(R.id.message_content);
        mMessageContentView.setActivity(this);
        mFacesView = (GridView) findViewById(R.id.common_faces);
        mFacesView.setAdapter(new FacesGridViewAdapter(this));
        // Each face cell inserts its tag text with a face span at the cursor; position picks the
        // tag and id picks the picture.
        mFacesView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                insertSpan(FacesConstant.faceTag(position), new FaceSpan(MessageCompose.this,
                        (int) id));
                mFacesView.setVisibility(View.GONE);
            }
        });
        mMessageContentView.setControlFaceView(mFacesView);
        // All these buttons share onClick; send is the only one its switch does not handle, so it
        // alone reaches the send path.
        for (int id : new int[] { R.id.send, R.id.add_attachment_image, R.id.common_choose_camera,
                R.id.common_choose_record, R.id.add_attachment_video, R.id.common_drawing,
                R.id.common_choose_sequence, R.id.add_attachment, R.id.pick_contacts }) {
            findViewById(id).setOnClickListener(this);
        }
        // Falls back to a fresh folder under the app's files dir, named by the current time, such
        // as files/mail/<millis>.
        mMailDir = FileManager.genMailDir(mAccount.getUuid());
        if (mMailDir == null) {
            mMailDir = new File(getFilesDir(), "mail" + File.separator + System.currentTimeMillis())
                    .getPath();
        }

        // Filled in from the intent; replies and invites carry these extras.
        String[] to = intent.getStringArrayExtra(Intent.EXTRA_EMAIL);
        if (to != null) {
            mToView.setText(TextUtils.join(", ", to));
        }
        mSubjectView.setText(intent.getStringExtra(Intent.EXTRA_SUBJECT));
        mMessageContentView.setText(intent.getStringExtra(Intent.EXTRA_TEXT));
        // The insert screen opens only on first creation, so a rotation does not open it again; on
        // recreation, mVideoPath is restored instead so a pending camera result can find its file.
        if (savedInstanceState == null) {
            startInsert(intent.getIntExtra(EXTRA_MODE, 0));
        } else {
            mVideoPath = savedInstanceState.getString(STATE_VIDEO_PATH);
        }
    }

    /** The camera's video file outlives a recreation while the camera runs. */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_VIDEO_PATH, mVideoPath);
    }

    /**
     * With no account to send from: says so and offers to add one.
     */
    private void offerAccountSetup() {
        new AlertDialog.Builder(this).setMessage(R.string.compose_no_account)
                .setPositiveButton(R.string.add_account_action,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // This screen finishes after starting setup, so it is gone from
                                // the back stack.
                                startActivity(new Intent(MessageCompose.this, AccountSetup.class));
                                finish();
                            }
                        })
                .setNegativeButton(R.string.cancel_action, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        finish();
                    }
                }).show();
    }

    /**
     * Opens the insert screen of a compose mode.
     */
    private void startInsert(int mode) {
        // 0 and unknown modes fall to default and open nothing.
        switch (mode) {
            case MODE_PHOTO:
                // The camera: ImageHandleActivity is given the mail's image folder and returns the
                // picture path.
                startImageHandle(ImageHandleActivity.INTENT_PUBLISH_BLOG_ACTION, REQUEST_CAMERA);
                break;
            case MODE_VOICE:
                Intent record = new Intent(this, RecordActivity.class);
                record.putExtra(RecordActivity.RECORDS_PATH, mailDir(FileManager.AUDIO_PATH));
                startActivityForResult(record, REQUEST_RECORD);
                break;
            case MODE_VIDEO:
                // The file is chosen before the camera starts and is kept in mVideoPath, because
                // onActivityResult reads the path from there.
                mVideoPath = mailDir(FileManager.VIDEO_PATH) + File.separator
                        + System.currentTimeMillis() + FileManager.THREEGP_SUFFIX;
                Intent video = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                video.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mVideoPath)));
                startActivityForResult(video, REQUEST_VIDEO);
                break;
            case MODE_HAND_WRITE:
            case MODE_HAND_DRAWING:
                // Both hand modes open the same finger-paint screen; its result comes back as a
                // uri.
                FingerpaintActivity.actionViewForResult(this, mAccount, REQUEST_DRAWING);
                break;
            default:
                break;
        }
    }

    private void startImageHandle(String action, int requestCode) {
        Intent intent = new Intent(this, ImageHandleActivity.class);
        intent.setAction(action);
        // The target folder is passed under the extra key "mailPath".
        intent.putExtra("mailPath", mailDir(FileManager.IMAGE_PATH));
        startActivityForResult(intent, requestCode);
    }

    /** A folder of this mail's files, made if missing. */
    private String mailDir(String sub) {
        // sub is appended as it is, with no separator added, and any missing parent folders are
        // made too.
        File dir = new File(mMailDir + sub);
        dir.mkdirs();
        return dir.getPath();
    }

    public void onClick(View v) {
        // Picker and insert buttons return here; only send falls through to the code after the
        // switch.
        switch (v.getId()) {
            case R.id.add_attachment_image:
                startImageHandle(ImageHandleActivity.INTENT_SELECT_FROM_PHOTOGRATH_ACTION,
                        REQUEST_PHOTO);
                return;
            case R.id.common_choose_camera:
                startInsert(MODE_PHOTO);
                return;
            case R.id.common_choose_record:
                startInsert(MODE_VOICE);
                return;
            case R.id.add_attachment_video:
                startInsert(MODE_VIDEO);
                return;
            case R.id.common_drawing:
                startInsert(MODE_HAND_DRAWING);
                return;
            case R.id.common_choose_sequence:
                mFacesView.setVisibility(mFacesView.getVisibility() == View.VISIBLE ? View.GONE
                        : View.VISIBLE);
                return;
            case R.id.add_attachment:
                // Any type is allowed, but only openable content, so copyToMail can stream it.
                Intent file = new Intent(Intent.ACTION_GET_CONTENT);
                file.setType("*/*");
                file.addCategory(Intent.CATEGORY_OPENABLE);
                startActivityForResult(Intent.createChooser(file, getString(R.string.please_choose)),
                        REQUEST_FILE);
                return;
            case R.id.pick_contacts:
                Intent pick = new Intent(this, ContactPickActivity.class);
                pick.putExtra(ContactPickActivity.ACTION, ContactPickActivity.PICK_CONTACTS);
                startActivityForResult(pick, REQUEST_PICK_CONTACTS);
                return;
            default:
                break;
        }
        // A bad recipient keeps the screen open with a toast, and nothing is sent.
        String to = mToView.getText().toString();
        if (!hasValidRecipient(to)) {
            Toast.makeText(this, R.string.message_compose_error_no_recipients, Toast.LENGTH_LONG)
                    .show();
            return;
        }
        // Finishes at once; sending goes on in the background, and a failure is shown from the
        // application context.
        sendMessage(to, mSubjectView.getText().toString(), mMessageContentView.getText()
                .toString());
        finish();
    }

    /**
     * Whether the recipients hold an address with an @ and all of them are whole addresses.
     */
    private static boolean hasValidRecipient(String to) {
        Address[] addresses = Address.parse(to);
        for (Address address : addresses) {
            String email = address.getAddress();
            int at = email == null ? -1 : email.indexOf('@');
            if (at <= 0 || at == email.length() - 1) {
                return false;
            }
        }
        // False when parse yields no address at all.
        return addresses.length > 0;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Canceled or failed screens insert nothing.
        if (resultCode != RESULT_OK) {
            return;
        }
        String path = null;
        if (requestCode == REQUEST_PHOTO || requestCode == REQUEST_CAMERA) {
            path = data == null ? null : data.getStringExtra(ImageHandleActivity.FLAG_BITMAP_PATH);
            insertImage(path);
        } else if (requestCode == REQUEST_DRAWING) {
            // Finger-paint returns a uri, which filterPath turns into a file path.
            insertImage(data == null ? null : ImageUtil.filterPath(this, data.getData()));
        } else if (requestCode == REQUEST_RECORD) {
            path = data == null ? null : ImageUtil.filterPath(this, data.getData());
            insertMedia(CommonBookLogic.TAG_RECORD_BEGIN, CommonBookLogic.TAG_RECORD_END, path);
        } else if (requestCode == REQUEST_VIDEO) {
            // Prefers the file the camera was told to write; the returned uri is used only when
            // that file does not exist.
            path = mVideoPath;
            if (data != null && data.getData() != null && !new File(mVideoPath).exists()) {
                path = ImageUtil.filterPath(this, data.getData());
            }
            insertMedia(CommonBookLogic.TAG_VIDEO_BEGIN, CommonBookLogic.TAG_VIDEO_END, path);
        } else if (requestCode == REQUEST_PICK_CONTACTS && data != null) {
            // These two branches need data, unlike the insert results above, whose helpers handle
            // a null path.
            addRecipients(data.<ListItems>getParcelableArrayListExtra(ContactPickActivity.SELECTED));
        } else if (requestCode == REQUEST_FILE && data != null) {
            // Only a readable file gets a tag; otherwise nothing is inserted and only a log line
            // is written.
            path = copyToMail(data.getData());
            if (path != null) {
                insertSpan(CommonBookLogic.TAG_FILE_BEGIN + path + CommonBookLogic.TAG_FILE_END,
                        new FileOpenSpan(path));
            }
        }
    }

    /** Adds the picked contacts, and the members of the picked groups, to To. */
    private void addRecipients(List<ListItems> picked) {
        DSMMailDatabaseUtil contacts = new DSMMailDatabaseUtil(this);
        StringBuilder to = new StringBuilder(mToView.getText().toString().trim());
        // Groups expand to their members from the contacts database; other items are added
        // themselves, in their string form.
        for (ListItems item : picked) {
            List<ListItems> members = item instanceof Group
                    ? contacts.queryContactsByGroupId(((Group) item).getGroupId())
                    : Collections.singletonList(item);
            for (ListItems member : members) {
                if (to.length() > 0 && !to.toString().endsWith(",")) {
                    to.append(",");
                }
                to.append(to.length() > 0 ? " " : "").append(member);
            }
        }
        mToView.setText(to);
        // Closed after all groups have been read.
        contacts.closeDatabase();
    }

    private void insertImage(String path) {
        // Decoded at the width that fits the editor; a null path or a file that can't be decoded
        // shows a toast and inserts nothing.
        Bitmap bitmap = path == null ? null : ImageUtil.getBitmapByWidth(null,
                CommonEditText.getFitScaleWidth(), path);
        if (bitmap == null) {
            Toast.makeText(this, R.string.publishblog_load_pic_fail, Toast.LENGTH_LONG).show();
            return;
        }
        ImageClickSpan span = new ImageClickSpan(bitmap);
        span.init(this, path, 0, Util.getFileName(path));
        // The tag carries the path so sendMessage can attach the file, and the span draws the
        // picture over the tag text.
        insertSpan(CommonBookLogic.TAG_IMAGE_BEGIN + path + CommonBookLogic.TAG_IMAGE_END, span);
    }

    private void insertMedia(String begin, String end, String path) {
        // The recording or video has to exist on disk; otherwise a toast is shown and nothing is
        // inserted.
        if (path == null || !new File(path).exists()) {
            Toast.makeText(this, R.string.record_no_exist, Toast.LENGTH_LONG).show();
            return;
        }
        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.record_play);
        // Shown as a play icon; the span gets the file's intent type so it can open the file.
        insertSpan(begin + path + end, new MediaPlaySpan(icon, this, path,
                Util.getIntentType(path, this)));
    }

    /** A picked file (content or file uri) copied into this mail's folder; null if unreadable. */
    private String copyToMail(Uri uri) {
        if (uri == null) {
            return null;
        }
        String path = ImageUtil.filterPath(this, uri);
        // A uri that already maps to an existing local file is used in place, not copied.
        if (path != null && new File(path).exists()) {
            return path;
        }
        // Otherwise the stream is copied into the attachment folder under the name of the uri's
        // last segment, or "file" when it has none.
        String name = uri.getLastPathSegment() == null ? "file" : new File(
                uri.getLastPathSegment()).getName();
        String target = mailDir(FileManager.ATTACHMENT_PATH) + File.separator + name;
        try {
            InputStream in = getContentResolver().openInputStream(uri);
            Util.copyFileByStream(in, target);
            return target;
        } catch (Exception e) {
            Log.e(TAG, "Unable to read " + uri, e);
            return null;
        }
    }

    /** Puts the text with its span where the cursor is, and a line break after it. */
    private void insertSpan(String text, Object span) {
        SpannableString spanned = new SpannableString(text);
        // EXCLUSIVE_EXCLUSIVE, so text typed right before or after the tag does not become part of
        // the span.
        spanned.setSpan(span, 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        Editable body = mMessageContentView.getText();
        // With no selection the cursor values are negative, so max clamps them to 0; the tag
        // replaces any selected text. Example: a selection of 3..5 and a 20-character tag leave
        // the cursor at 23.
        int start = Math.max(0, mMessageContentView.getSelectionStart());
        int end = Math.max(start, mMessageContentView.getSelectionEnd());
        body.replace(start, end, spanned);
        mMessageContentView.setSelection(start + text.length());
    }

    /**
     * Sends a mail from the account's first identity, in the background: the text, the files
     * its tags name as attachments, and the account's handwritten signature after the text.
     * A failure is shown.
     *
     * @param to the recipients, separated by commas
     */
    private void sendMessage(String to, String subject, String text) {
        // From is taken from identity 0, with its name as the display name.
        Identity identity = mAccount.getIdentity(0);
        MimeMessage message = new MimeMessage();
        message.setFrom(new Address(identity.getEmail(), identity.getName()));
        // To is built from the addresses parsed out of the comma string.
        message.setHeader("To", Address.toHeader(Address.parse(to)));
        try {
            // MimeUtility turns a non-ASCII subject into a UTF-8 encoded word, choosing the
            // encoding itself; plain ASCII stays as it is.
            message.setHeader("Subject", jakarta.mail.internet.MimeUtility.encodeText(subject,
                    "UTF-8", null));
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "UTF-8 missing", e);
        }
        // MailDateFormat writes the RFC 822 date form that mail headers use.
        message.setHeader("Date", new MailDateFormat().format(new Date()));
        // Parts go in this order: the text, then an inline signature picture if there is one, then
        // one attachment per file tag.
        MimeMultipart multipart = new MimeMultipart("mixed");
        // The signature picture is <signature dir>/words/<email>signature.png; without it, the
        // text goes as plain text.
        File signature = new File(FileManager.genMailSignatureDir(mAccount.getUuid())
                + "/words/" + mAccount.getEmail() + "signature.png");
        if (FileManager.genMailSignatureDir(mAccount.getUuid()) != null && signature.exists()) {
            // laid out as the signature preview shows it: the picture on the right, then the
            // default signature
            String html = Html.escapeHtml(text).replace("&#10;", "<br>")
                    + "<br><div align=\"right\"><img src=\"cid:signature\"></div><br>"
                    + Html.escapeHtml(getString(R.string.default_signature));
            // Html.escapeHtml writes each line feed as &#10;, which the replace above turns into
            // <br>, so "a\nb" becomes "a<br>b"; cid:signature points at the part whose Content-ID
            // is <signature>.
            multipart.addBodyPart(new MimeBodyPart(new TextBody(html), "text/html; charset=utf-8"));
            MimeBodyPart part = filePart(signature);
            // A signature picture that can't be read adds no part.
            if (part != null) {
                part.setHeader("Content-ID", "<signature>");
                part.setHeader("Content-Disposition", "inline; filename=\"signature.png\"");
                multipart.addBodyPart(part);
            }
        } else {
            multipart.addBodyPart(new MimeBodyPart(new TextBody(text), "text/plain; charset=utf-8"));
        }
        // Each tag matched by FILE_TAG_PATTERN adds its file, and the backreference requires the
        // end tag to match the kind, so [IMAGE]p[/FILE] is not a tag. A file tagged twice is
        // attached twice, unreadable files are skipped, and the tags stay in the sent text.
        Matcher m = FILE_TAG_PATTERN.matcher(text);
        while (m.find()) {
            MimeBodyPart part = filePart(new File(m.group(2)));
            if (part != null) {
                multipart.addBodyPart(part);
            }
        }
        // With no signature and no attachments, the only part is the plain text, so the body is
        // that text alone rather than a one-part multipart.
        message.setBody(multipart.getCount() == 1 && multipart.getBodyPart(0).getContentType()
                .startsWith("text/plain") ? new TextBody(text) : multipart);
        final Context context = getApplicationContext();
        // Runs in the background; this listener only handles failures.
        MessagingController.getInstance(getApplication()).sendMessage(mAccount, message,
                new ActivityListener() {
                    @Override
                    public void sendMessageFailed(Account account, Message message,
                            final Throwable t) {
                        // The post puts the toast on the main thread whatever thread reports the
                        // failure, and the application context stays valid after this screen has
                        // finished.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            public void run() {
                                Toast.makeText(context, failureText(context, t),
                                        Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                });
    }

    /** An attachment part of a file; null if it can't be read. */
    private static MimeBodyPart filePart(File file) {
        try {
            InputStream in = new FileInputStream(file);
            try {
                String name = file.getName();
                // The type is guessed from the file name, so a.png gives image/png; an unknown
                // extension gives application/octet-stream.
                String type = java.net.URLConnection.guessContentTypeFromName(name);
                MimeBodyPart part = new MimeBodyPart(new BinaryTempFileBody(in),
                        (type == null ? "application/octet-stream" : type) + "; name=\"" + name
                                + "\"");
                part.setHeader("Content-Disposition", "attachment; filename=\"" + name + "\"");
                return part;
            } finally {
                // The stream is closed once the part is built, whether building it succeeded or
                // failed.
                in.close();
            }
        } catch (Exception e) {
            // Any failure to open the file or build the part yields null, and callers skip that
            // part.
            Log.e(TAG, "Unable to attach " + file, e);
            return null;
        }
    }

    @Override
    protected void onDestroy() {
        // Undoes the registration made in onCreate.
        FusionField.mRunningAccountActivitiesList.remove(this);
        super.onDestroy();
    }
}
