/*
 * Runs the finger-paint editor for one account. onCreate picks the store folder for the mode,
 * resets the static painting singletons, points PageManager at this layout's Page, loads it from
 * its XML file and routes every toolbar button to onClick. Tool clicks act through the PageManager
 * singleton, which holds the page's layers and undo history. Without a selected colored element,
 * pen colour, width, mask and alpha go to PaintUtil's shared paint and are mirrored into
 * PageManager; with one, only that element changes. Picked and photographed pictures come back
 * through onActivityResult, and save ends the session in a way that depends on the mode.
 */
package com.huawei.dsm.mail.page.fingerpaint;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.huawei.dsm.mail.BaseAccount;
import com.huawei.dsm.mail.R;
import com.huawei.dsm.mail.activity.K9Activity;
import com.huawei.dsm.mail.activity.MessagePreview;
import com.huawei.dsm.mail.element.ColoredElement;
import com.huawei.dsm.mail.element.IElement;
import com.huawei.dsm.mail.element.Text;
import com.huawei.dsm.mail.layer.Layer;
import com.huawei.dsm.mail.manager.fingerpaint.FileManager;
import com.huawei.dsm.mail.manager.fingerpaint.PageManager;
import com.huawei.dsm.mail.manager.fingerpaint.command.CommandManager;
import com.huawei.dsm.mail.manager.fingerpaint.operator.HandwritingTextOperator;
import com.huawei.dsm.mail.manager.fingerpaint.operator.LayerOperator;
import com.huawei.dsm.mail.manager.fingerpaint.operator.OperateManager;
import com.huawei.dsm.mail.page.fingerpaint.handwrite.Handwriter;
import com.huawei.dsm.mail.storage.PageHelper;
import com.huawei.dsm.mail.util.CustomDialogBuilder;
import com.huawei.dsm.mail.util.PaintUtil;
import com.huawei.dsm.mail.util.Util;

import java.io.File;
import java.util.ArrayList;

/**
 * The finger-paint editor: a page of layers drawn on with the pen, shapes, texts, handwriting,
 * adornments and pictures, with undo and redo. It edits either an account's handwritten
 * signature (its first element is the handwritten text that becomes the signature picture) or a
 * new drawing for a mail, whose saved page picture is handed back as the result.
 */
public class FingerpaintActivity extends K9Activity implements View.OnClickListener {

    /**
     * The folder the page and its files are stored in; element paths are relative to it.
     */
    public static String mFingerPaintStorePath;

    /**
     * Carries only the account's uuid, which onCreate reads back with getStringExtra.
     */
    private static final String EXTRA_ACCOUNT = "account";

    private static final String EXTRA_MAIL_DRAWING = "mail_drawing";

    /**
     * Keys under which onSaveInstanceState keeps the store folder and the pending photo path, so a
     * recreated editor still finds both.
     */
    private static final String STATE_STORE_PATH = "store_path";

    private static final String STATE_CAPTURE_PATH = "capture_path";

    /**
     * Request codes that tell onActivityResult whether a gallery pick or a camera shot returned.
     */
    private static final int REQUEST_PICTURE = 1;

    private static final int REQUEST_CAMERA = 2;

    /**
     * onCreate sets this activity as the click listener of each id here, so each must exist in the
     * fingerpaint layout; otherwise findViewById returns null and onCreate throws.
     */
    private static final int[] TOOLS = { R.id.curve, R.id.eraser, R.id.handwrite, R.id.text,
            R.id.shape, R.id.color, R.id.paint_width, R.id.paint_mode, R.id.adornment,
            R.id.insert_picture, R.id.camera, R.id.new_layer, R.id.edit_layer, R.id.undo,
            R.id.redo, R.id.delete, R.id.clear, R.id.save };

    /**
     * Tabs of the adornment dialog, in the order the kinds array is filled. The first is clicked
     * when the dialog opens, and its id falls to the default branch of the kind switch, so
     * decorations show first.
     */
    private static final int[] ADORNMENT_KINDS = { R.id.ador_decoration, R.id.ador_spoof,
            R.id.ador_bubbles, R.id.ador_expression };

    private Page mPage;

    /**
     * True for a new mail drawing, false for the account's signature; decides the store folder,
     * the XML name, the back behaviour and what save does.
     */
    private boolean mMailDrawing;

    private String mAccountUuid;

    /**
     * Where the camera was told to write the last photo; survives recreation through the saved
     * state so onActivityResult can still insert it.
     */
    private String mCapturePath;

    /**
     * Opens the editor on the account's signature (mailDrawing false) or on a new drawing for a
     * mail (true).
     */
    public static void actionView(Context context, boolean mailDrawing, BaseAccount account) {
        context.startActivity(viewIntent(context, mailDrawing, account));
    }

    /**
     * Opens the editor on a new drawing for a mail; the drawing's picture comes back as the
     * result's data.
     */
    public static void actionViewForResult(Activity activity, BaseAccount account,
            int requestCode) {
        activity.startActivityForResult(viewIntent(activity, true, account), requestCode);
    }

    /**
     * Both launchers pass only the uuid; account must be non-null because getUuid is called on it.
     */
    private static Intent viewIntent(Context context, boolean mailDrawing, BaseAccount account) {
        Intent intent = new Intent(context, FingerpaintActivity.class);
        intent.putExtra(EXTRA_MAIL_DRAWING, mailDrawing);
        intent.putExtra(EXTRA_ACCOUNT, account.getUuid());
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra gives false, so the editor opens in signature mode.
        mMailDrawing = getIntent().getBooleanExtra(EXTRA_MAIL_DRAWING, false);
        mAccountUuid = getIntent().getStringExtra(EXTRA_ACCOUNT);
        mFingerPaintStorePath = mMailDrawing ? FileManager.genMailDir(mAccountUuid)
                : FileManager.genMailSignatureDir(mAccountUuid);
        // A null folder from the store helpers is reported with the sdcard_none toast, and the
        // editor closes before any layout or singleton is touched.
        if (mFingerPaintStorePath == null) {
            Toast.makeText(this, R.string.sdcard_none, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        if (savedInstanceState != null) {
            // A mail drawing's store is named by the time it was made, so a recreated editor
            // keeps the store that a photo being taken goes to.
            mFingerPaintStorePath = savedInstanceState.getString(STATE_STORE_PATH);
            mCapturePath = savedInstanceState.getString(STATE_CAPTURE_PATH);
        }
        // The editor's state lives in these singletons: start from none.
        PageManager.clearInstance();
        // A fresh default paint with no mask filter, so the previous session's pen settings do not
        // carry over into this one.
        PaintUtil.globalPaint().set(PaintUtil.newPaint());
        PaintUtil.setMaskFilter(0);
        OperateManager.cleanInstance();
        LayerOperator.clearInstance();
        CommandManager.clear();
        FileManager.clearFileHistory();

        setContentView(R.layout.fingerpaint);
        mPage = (Page) findViewById(R.id.page);
        // Registered before loading because each PageManager call made by the tools acts on this
        // page.
        PageManager.getInstance().setPage(mPage);
        // The XML name depends on the mode; loadPage fills the layers from it, and showBackground
        // then applies any background path the page now holds.
        mPage.setXmlPath(mMailDrawing ? FileManager.genPageXml(mFingerPaintStorePath, this)
                : FileManager.genSignatureXml(mFingerPaintStorePath, this));
        PageHelper.loadPage(mPage);
        showBackground();

        // The operator comes from the OperateManager just reset above, so it has to be handed this
        // layout's handwriter view and toolbar again.
        HandwritingTextOperator handwriting = OperateManager.getInstance().getHandwritingTextOperator();
        handwriting.setHandwriter((Handwriter) findViewById(R.id.handwriter));
        handwriting.setHandwriteToolbar((ViewGroup) findViewById(R.id.handwrite_toolbar));
        for (int id : TOOLS) {
            findViewById(id).setOnClickListener(this);
        }
        // Signature mode opens straight on the signature text for writing.
        if (!mMailDrawing) {
            startSignature();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_STORE_PATH, mFingerPaintStorePath);
        outState.putString(STATE_CAPTURE_PATH, mCapturePath);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the static instances so they stop referring to this activity's Page and views
        // after it is gone.
        PageManager.clearInstance();
        OperateManager.cleanInstance();
        LayerOperator.clearInstance();
    }

    /**
     * Leaving without saving drops what this session added.
     */
    @Override
    public void onBackPressed() {
        // A mail drawing's folder belongs to this session alone, so all of it is deleted. The
        // signature folder also holds earlier saves, so it goes to FileManager.unSavePage instead.
        if (mMailDrawing) {
            FileManager.deleteDirectory(mFingerPaintStorePath);
        } else {
            FileManager.unSavePage(null);
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        final PageManager pageManager = PageManager.getInstance();
        switch (v.getId()) {
        case R.id.curve:
        case R.id.eraser:
            // Pen and eraser share one drawing session, so the eraser wipes the strokes just drawn;
            // the active tool's button turns it off.
            boolean eraser = v.getId() == R.id.eraser;
            // Pen and eraser cases: not drawing and pen clicked, toDrawCurves starts a session and
            // clear mode stays off. Drawing as pen and pen clicked, clear mode false equals eraser
            // false, so toDrawCurves toggles and its result becomes the drawing state. Drawing as
            // pen and eraser clicked, false differs from true, so the session goes on and clear
            // mode turns on.
            boolean drawing = isDrawingCurves();
            if (!drawing || PaintUtil.isClearMode() == eraser) {
                drawing = pageManager.toDrawCurves();
            }
            PaintUtil.setClearMode(eraser && drawing);
            break;
        case R.id.handwrite:
            // editLastElement relies on the insert having appended the new element to the end of
            // the top layer.
            pageManager.insertHandwriteText();
            editLastElement();
            break;
        case R.id.text:
            pageManager.insertText("");
            editLastElement();
            break;
        case R.id.shape:
            // The dialog answers later, so the callback refreshes the pen buttons itself; the
            // refresh at the end of onClick runs before a shape is chosen.
            new ShapeSelecter(this, new ShapeSelecter.onShapeSelectListener() {
                @Override
                public void onShapeSelect(int shapeType) {
                    pageManager.toDrawShape(shapeType);
                    updatePenButtons();
                }
            }).show();
            break;
        case R.id.color:
            // The screen size is passed to the colour picker along with the selected element,
            // which may be null.
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            new NPColorPickerDialog(this, pageManager.getSelectedColoredElement(),
                    new NPColorPickerDialog.OnColorChangedListener() {
                        @Override
                        public void colorChanged(ColoredElement element, int color) {
                            // A selected element gets only the new colour; -1 is passed for the
                            // width, mask and alpha this dialog does not set.
                            if (element != null) {
                                pageManager.setColoredElementAttr(element, color, -1, -1, -1);
                            } else {
                                PaintUtil.globalPaint().setColor(color);
                                pageManager.setGlobleColor(color);
                                // Android's setColor also sets the paint's alpha from the colour,
                                // so a stored global alpha is put back afterwards; a stored alpha
                                // of 0 is skipped.
                                if (pageManager.getGlobleAlpha() != 0) {
                                    PaintUtil.globalPaint().setAlpha(pageManager.getGlobleAlpha());
                                }
                            }
                        }
                    }, metrics.widthPixels, metrics.heightPixels).show();
            break;
        case R.id.paint_width:
            new PaintWidthSetting(this, pageManager.getSelectedColoredElement(),
                    new PaintWidthSetting.PaintSizePickerCallBack() {
                        @Override
                        public void onSet(ColoredElement element, int paintSize) {
                            if (element != null) {
                                pageManager.setColoredElementAttr(element, -1, paintSize, -1, -1);
                            } else {
                                PaintUtil.globalPaint().setStrokeWidth(paintSize);
                                pageManager.setGlobleWidth(paintSize);
                            }
                        }
                    }).show();
            break;
        case R.id.paint_mode:
            new PaintModeSetting(this, pageManager.getSelectedColoredElement(),
                    new PaintModeSetting.OnPaintChangedListener() {
                        @Override
                        public void onPaintChanged(ColoredElement element, int maskfilter, int alpha) {
                            if (element != null) {
                                pageManager.setColoredElementAttr(element, -1, -1, maskfilter, alpha);
                            } else {
                                PaintUtil.setMaskFilter(maskfilter);
                                PaintUtil.globalPaint().setAlpha(alpha);
                                pageManager.setGlobleMaskFilter(maskfilter);
                                pageManager.setGlobleAlpha(alpha);
                            }
                        }
                    }).show();
            break;
        case R.id.adornment:
            showAdornments();
            break;
        case R.id.insert_picture:
            // The system picker returns a content or file URI, which onActivityResult resolves to
            // a path through filePath.
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_PICTURE);
            break;
        case R.id.camera:
            // The photo is taken straight into the store, where insertCapture expects it.
            String imageDir = mFingerPaintStorePath + FileManager.IMAGE_PATH;
            // The image folder is created before launching the camera so the camera app can write
            // the photo at mCapturePath.
            Util.makeDir(imageDir);
            mCapturePath = imageDir + File.separator + FileManager.currentDate() + FileManager.JPG_SUFFIX;
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(
                    MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mCapturePath))), REQUEST_CAMERA);
            break;
        case R.id.new_layer:
            pageManager.newLayer();
            break;
        case R.id.edit_layer:
            new LayerAdjustmentDialog(this, pageManager.getLayerThumbnails(),
                    new LayerAdjustmentDialog.OnAdjustLayers() {
                        @Override
                        public void adjustLayers(ArrayList<Integer> layerIndexs, int action) {
                            // Any action other than sort or merge is taken as deleting the listed
                            // layers.
                            if (action == LayerAdjustmentDialog.SORT_LAYERS) {
                                pageManager.sortLayers(layerIndexs);
                            } else if (action == LayerAdjustmentDialog.MERGE_LAYERS) {
                                pageManager.mergeLayers(layerIndexs);
                            } else {
                                pageManager.deleteLayers(layerIndexs);
                            }
                        }
                    }).show(null);
            break;
        case R.id.undo:
            pageManager.undo();
            break;
        case R.id.redo:
            pageManager.redo();
            break;
        case R.id.delete:
            pageManager.delete();
            break;
        case R.id.clear:
            // Only a confirmed clear empties the page. In signature mode the signature text is
            // made again, since signatureText would otherwise find none, and the pen buttons are
            // refreshed inside the callback because the dialog answers later.
            new CustomDialogBuilder(this).setTitle(R.string.clear_page_dialog_title)
                    .setMessage(R.string.clear_page_dialog_message)
                    .setPositiveButton(R.string.confirm, new View.OnClickListener() {
                        @Override
                        public void onClick(View button) {
                            pageManager.clear();
                            if (!mMailDrawing) {
                                startSignature();
                            }
                            updatePenButtons();
                        }
                    }).setNegativeButton(R.string.cancel, null).create().show();
            break;
        case R.id.save:
            save();
            break;
        default:
            break;
        }
        // Runs after every click so the pen and eraser marks follow the drawing state; dialog
        // tools repeat it in their callbacks.
        updatePenButtons();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed pick or shot changes nothing, and any pending capture path is
        // simply left as it is.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_CAMERA) {
            // The camera returns no data to read: the photo is already at the path chosen before
            // launch.
            PageManager.getInstance().insertCapture(mCapturePath);
        } else if (requestCode == REQUEST_PICTURE && data != null && data.getData() != null) {
            // A pick that resolves to no path, for example a media row with no file, is ignored.
            String path = filePath(data.getData());
            if (path != null) {
                PageManager.getInstance().insertPic(path);
            }
        }
    }

    /**
     * Saves the page: a signature also becomes the account's signature picture, shown next in the
     * preview; a mail drawing hands back its page picture.
     */
    private void save() {
        PageManager pageManager = PageManager.getInstance();
        if (mMailDrawing) {
            // A mail drawing saves its page and then waits for the next layout pass before it
            // takes the picture.
            pageManager.saveCurrentPage(false);
            // Ending the writing lays the page out anew: the picture is taken after that pass.
            mPage.post(new Runnable() {
                @Override
                public void run() {
                    // A null thumbnail leaves the result unset, so the caller gets Android's
                    // default RESULT_CANCELED.
                    String thumbnail = FileManager.savePageThumbnail(mPage);
                    if (thumbnail != null) {
                        setResult(RESULT_OK, new Intent().setData(Uri.fromFile(new File(thumbnail))));
                    }
                    finish();
                }
            });
            // Returns before the final finish, so the activity stays open until the posted pass
            // has taken the picture and finished it.
            return;
        } else {
            pageManager.saveCurrentPage(true);
            Text signature = signatureText();
            // Only a signature text holding the [IMG] marker becomes the account's signature
            // picture. Without it the toast is shown, but the page is still saved and the preview
            // still opens.
            if (signature != null && signature.getText().contains("[IMG]")) {
                FileManager.saveSignature(mPage, mAccountUuid);
            } else {
                Toast.makeText(this, R.string.no_signature_to_save, Toast.LENGTH_SHORT).show();
            }
            // The word pictures kept are those that the page's texts use.
            StringBuilder words = new StringBuilder();
            for (Layer layer : mPage.getLayers()) {
                for (IElement element : layer.getElements()) {
                    // Non-text elements add nothing, and the texts are joined with no separator.
                    words.append(element instanceof Text ? ((Text) element).getText() : "");
                }
            }
            // The joined text is stored in the static Text.TEXT before deleteUselessWords is
            // called.
            Text.TEXT = words.toString();
            FileManager.deleteUselessWords();
            MessagePreview.actionView(this, mAccountUuid);
        }
        finish();
    }

    /**
     * The signature is the page's first element, a handwritten text: made if the page has none,
     * then opened for writing.
     */
    private void startSignature() {
        PageManager pageManager = PageManager.getInstance();
        // A page with no handwritten text as element 0 of layer 0, after a clear for example, gets
        // one inserted.
        if (signatureText() == null) {
            pageManager.insertHandwriteText();
            // Making the signature text is not an edit to undo.
            CommandManager.clear();
        }
        // Opens element 0 of layer 0 for writing, the same slot signatureText checks.
        PageManager.getInstance().editElement(mPage.getLayer(0), mPage.getLayer(0).getElements().get(0));
    }

    private Text signatureText() {
        Layer first = mPage.getLayer(0);
        // A missing first layer, an empty one or a first element that is not a handwriting Text
        // all give null.
        IElement element = first == null || first.getElements().isEmpty() ? null : first.getElements().get(0);
        return element instanceof Text && ((Text) element).isHandwritingText() ? (Text) element : null;
    }

    private void editLastElement() {
        ArrayList<Layer> layers = mPage.getLayers();
        // Precondition: the page has a layer and the top one has an element, which holds right
        // after an insert; otherwise get throws.
        Layer top = layers.get(layers.size() - 1);
        PageManager.getInstance().editElement(top, top.getElements().get(top.getElements().size() - 1));
    }

    private boolean isDrawingCurves() {
        for (Layer layer : mPage.getLayers()) {
            // The page counts as drawing curves if any layer is in the DRAWING_CURVE state.
            if (layer.getState() == Layer.DRAWING_CURVE) {
                return true;
            }
        }
        return false;
    }

    /**
     * Marks the pen or the eraser button while it draws; out of drawing the pen stops erasing.
     */
    private void updatePenButtons() {
        boolean drawing = isDrawingCurves();
        // Clear mode is reset once drawing stops, so the next pen session starts as pen and not as
        // eraser.
        if (!drawing) {
            PaintUtil.setClearMode(false);
        }
        findViewById(R.id.curve).setSelected(drawing && !PaintUtil.isClearMode());
        findViewById(R.id.eraser).setSelected(drawing && PaintUtil.isClearMode());
    }

    private void showAdornments() {
        View view = getLayoutInflater().inflate(R.layout.adornment, null);
        final AdornmentAdapter adapter = new AdornmentAdapter(this);
        final GridView grid = (GridView) view.findViewById(R.id.adornment_gridview);
        grid.setAdapter(adapter);
        final Dialog dialog = new CustomDialogBuilder(this).setTitle(R.string.adornment_title)
                .setView(view).setNegativeButton(R.string.cancel, null).create();
        // The listener reads this array, which the loop below fills before the first click is
        // made.
        final View[] kinds = new View[ADORNMENT_KINDS.length];
        View.OnClickListener kindListener = new View.OnClickListener() {
            @Override
            public void onClick(View kind) {
                switch (kind.getId()) {
                case R.id.ador_spoof:
                    adapter.copySpoofPathsTomAdornmentPaths();
                    break;
                case R.id.ador_bubbles:
                    adapter.copyBubblesPathsTomAdornmentPaths();
                    break;
                case R.id.ador_expression:
                    adapter.copyExpressionPathsTomAdornmentPaths();
                    break;
                default:
                    adapter.copyDecorationTomAdornmentPaths();
                    break;
                }
                // Only the clicked tab is marked; the adapter's list was switched just above, and
                // notifyDataSetChanged redraws the grid.
                for (View other : kinds) {
                    other.setSelected(other == kind);
                }
                adapter.notifyDataSetChanged();
            }
        };
        for (int i = 0; i < kinds.length; i++) {
            kinds[i] = view.findViewById(ADORNMENT_KINDS[i]);
            kinds[i].setOnClickListener(kindListener);
        }
        // A click made in code on the first tab fills the grid before the dialog shows.
        kindListener.onClick(kinds[0]);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View item, int position, long id) {
                dialog.dismiss();
                // The dialog is closed first, then the picked asset is added by its kind.
                addAdornment(adapter.getSelectedPhoto(position));
            }
        });
        dialog.show();
    }

    /**
     * A bubble becomes a text bubble, a face a picture copied into the store, and the other kinds
     * the page's background.
     */
    private void addAdornment(String assetPath) {
        PageManager pageManager = PageManager.getInstance();
        // The adapter's static flags, not the position, decide the kind of adornment.
        if (AdornmentAdapter.isText_bubbles) {
            pageManager.insertTextBubbles("", assetPath);
            editLastElement();
        } else if (AdornmentAdapter.isExpression) {
            String imageDir = mFingerPaintStorePath + FileManager.IMAGE_PATH;
            Util.makeDir(imageDir);
            // The copy keeps the asset's extension: an asset such as faces/smile.png gives the
            // current date plus .png in the image folder. The asset path must contain a dot, or
            // substring throws.
            String path = imageDir + File.separator + FileManager.currentDate()
                    + assetPath.substring(assetPath.lastIndexOf('.'));
            try {
                // The asset is copied into the store because insertCapture takes a file path
                // there. A failed copy is only logged and nothing is inserted.
                Util.copyFileByStream(getAssets().open(assetPath), path);
                pageManager.insertCapture(path);
            } catch (Exception e) {
                Util.log("FingerpaintActivity: " + e);
            }
        } else {
            // The chosen asset path becomes the page's background and is drawn at once.
            mPage.setBgPath(assetPath);
            showBackground();
        }
    }

    private void showBackground() {
        // A page without a background path is left as it is; a failure to apply one is only
        // logged.
        if (mPage.getBgPath() != null) {
            try {
                Util.setBackground(mPage.getBgPath(), mPage, this);
            } catch (Exception e) {
                Util.log("FingerpaintActivity: " + e);
            }
        }
    }

    /**
     * The file behind a picked picture: a file URI's path or the media store's file.
     */
    private String filePath(Uri uri) {
        // A file URI already holds the path. Any other URI is looked up in the media store's DATA
        // column; only the first row is read, and the cursor is always closed.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA },
                null, null, null);
        String path = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
            cursor.close();
        }
        return path;
    }
}
