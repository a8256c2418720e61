/*
 * Robolectric tests with native graphics that drive FingerpaintActivity through synthetic touches
 * on its Page and clicks on its toolbar, then check the page's elements, layers, rendered pixels
 * and saved files. setUp saves an account, and open() has FingerpaintActivity.actionView start the
 * editor from a plain caller activity. start() then builds that intent and stores the controller,
 * activity and page in fields that every later helper reads, so each test must call open() first.
 * drag(), tap() and touch() feed MotionEvents to the page, pixel() renders it into a bitmap, and
 * elements() flattens all layers in order. Dialog helpers find views in the latest dialog's
 * window.
 */
package com.huawei.dsm.mail.page.fingerpaint;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.SeekBar;

import com.huawei.dsm.mail.Account;
import com.huawei.dsm.mail.Preferences;
import com.huawei.dsm.mail.R;
import com.huawei.dsm.mail.activity.MessagePreview;
import com.huawei.dsm.mail.element.ColoredElement;
import com.huawei.dsm.mail.element.IElement;
import com.huawei.dsm.mail.element.Picture;
import com.huawei.dsm.mail.element.Rectangle;
import com.huawei.dsm.mail.element.Text;
import com.huawei.dsm.mail.element.TextBubbles;
import com.huawei.dsm.mail.layer.Layer;
import com.huawei.dsm.mail.page.fingerpaint.handwrite.HandwriteEditText;
import com.huawei.dsm.mail.page.fingerpaint.handwrite.Handwriter;
import com.huawei.dsm.mail.stubs.MediaStoreStandIn;
import com.huawei.dsm.mail.util.PaintUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FingerpaintActivityTest {

    /**
     * Saved in setUp; actionView receives it, and its email appears in the signature file name
     * asserted later.
     */
    private Account account;

    /**
     * Set by start(); kept so a test can recreate the editor.
     */
    private ActivityController<FingerpaintActivity> controller;

    private FingerpaintActivity editor;

    private Page page;

    @Before
    public void setUp() {
        // Set before each test so the editor always sees mounted external storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Preferences prefs = Preferences.getPreferences(RuntimeEnvironment.getApplication());
        account = prefs.newAccount();
        account.setEmail("ann@example.com");
        account.save(prefs);
    }

    /**
     * true opens a mail drawing; false opens the signature editor, whose page starts with an
     * editing Text, as the signature tests show.
     */
    private void open(boolean mailDrawing) {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        FingerpaintActivity.actionView(caller, mailDrawing, account);
        start(shadowOf(caller).getNextStartedActivity());
    }

    private void start(Intent intent) {
        // visible() attaches the window so the page is laid out; pixel() and the tall-page test
        // rely on its real width and height.
        controller = Robolectric.buildActivity(FingerpaintActivity.class, intent).setup().visible();
        editor = controller.get();
        page = (Page) editor.findViewById(R.id.page);
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        editor.findViewById(id).performClick();
        idle();
    }

    /** A finger going down on the first point, through the others in small steps, up on the last. */
    private void drag(float... xy) {
        // Example: drag(40, 100, 280, 100) goes down at (40, 100), moves through x = 64, 88, … 280
        // in ten equal steps at y = 100, and lifts at (280, 100). With a single point the loop is
        // skipped, leaving down and up only, which tap() uses.
        touch(MotionEvent.ACTION_DOWN, xy[0], xy[1]);
        for (int i = 2; i < xy.length; i += 2) {
            for (int step = 1; step <= 10; step++) {
                touch(MotionEvent.ACTION_MOVE, xy[i - 2] + (xy[i] - xy[i - 2]) * step / 10,
                        xy[i - 1] + (xy[i + 1] - xy[i - 1]) * step / 10);
            }
        }
        touch(MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1]);
        idle();
    }

    private void tap(float x, float y) {
        drag(x, y);
    }

    private void touch(int action, float x, float y) {
        // Down time and event time are the same instant, and the meta state is 0.
        long now = SystemClock.uptimeMillis();
        page.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** Waits out the writing pause after which the strokes become a word of the text. */
    private void awaitWord(Text text) throws InterruptedException {
        // The text's EditText is found by its tag, which is the Text element itself.
        EditText words = (EditText) page.getLayer(0).findViewWithTag(text);
        // Polls at most 50 times, 100 ms apart, which is about 5 s; it returns quietly if no word
        // appears, and the caller's assertions then fail.
        for (int i = 0; i < 50 && words.getText().length() == 0; i++) {
            Thread.sleep(100);
            idle();
        }
    }

    private int pixel(int x, int y) {
        // A fresh bitmap the size of the page is drawn on each call, so a pixel shows the page as
        // it stands after the last idle().
        Bitmap bitmap = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
        page.draw(new Canvas(bitmap));
        return bitmap.getPixel(x, y);
    }

    private ArrayList<IElement> elements() {
        ArrayList<IElement> all = new ArrayList<IElement>();
        for (Layer layer : page.getLayers()) {
            all.addAll(layer.getElements());
        }
        return all;
    }

    private IElement last() {
        ArrayList<IElement> all = elements();
        return all.get(all.size() - 1);
    }

    /**
     * Depth-first over the tree in child order; returns the first view of the type, or null if
     * there is none.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View dialogView() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    private static void pickItem(AbsListView list, int position) {
        // The row view is built fresh, and the position serves as the item id too.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    private static void confirmDialog() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * The list position chooses the shape; eachShapeIsDrawnAndUndone shows positions 0 to 4 giving
     * element types 3, 2, 1, 9 and 10.
     */
    private void drawShape(int position, float... xy) {
        click(R.id.shape);
        pickItem(find(dialogView(), AbsListView.class), position);
        drag(xy);
    }

    /**
     * Writes a 100 × 60 PNG of one solid colour, creating the parent directories first.
     */
    private static File png(File file, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(100, 60, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    @Test
    public void penAndEraserStrokesAreUndoneRedoneAndSaved() {
        open(true);
        click(R.id.curve);
        assertTrue(editor.findViewById(R.id.curve).isSelected());
        // A horizontal pen line at y = 100, which the eraser then crosses upright at x = 160,
        // whitening (160, 100) and leaving (100, 100) drawn.
        drag(40, 100, 280, 100);
        click(R.id.eraser);
        drag(160, 60, 160, 140);
        assertNotEquals(Color.WHITE, pixel(100, 100));
        assertEquals(Color.WHITE, pixel(160, 100));
        // Stroke by stroke while drawing; undo and redo keep the eraser on.
        click(R.id.undo);
        assertNotEquals(Color.WHITE, pixel(160, 100));
        // Undo brings back the erased pixels but leaves the eraser mode on.
        assertTrue(PaintUtil.isClearMode());
        click(R.id.redo);
        assertEquals(Color.WHITE, pixel(160, 100));

        // Leaving the eraser turns both strokes into one Picture element, so the next undo removes
        // all drawing at once and leaves no elements.
        click(R.id.eraser);
        assertFalse(editor.findViewById(R.id.eraser).isSelected());
        assertTrue(last() instanceof Picture);
        assertNotEquals(Color.WHITE, pixel(100, 100));
        click(R.id.undo);
        assertEquals(0, elements().size());
        assertEquals(Color.WHITE, pixel(100, 100));
        click(R.id.redo);
        assertNotEquals(Color.WHITE, pixel(100, 100));

        click(R.id.save);
        ShadowActivity shadow = shadowOf(editor);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // The result Uri names the saved PNG, which keeps both the line and the gap the eraser
        // cut.
        Bitmap saved = BitmapFactory.decodeFile(shadow.getResultIntent().getData().getPath());
        assertNotEquals(Color.WHITE, saved.getPixel(100, 100));
        assertEquals(Color.WHITE, saved.getPixel(160, 100));
        assertTrue(editor.isFinishing());
    }

    @Test
    @Config(qualifiers = "w360dp-h1100dp")
    public void aPenStrokeDownATallPageIsKept() {
        open(true);
        // The pen starts on a layer not laid out yet, which draws in a buffer 854 px square.
        click(R.id.curve);
        // The stroke runs to 20 px above the bottom of a page made tall by the 1100dp height
        // qualifier.
        drag(100, 100, 100, page.getHeight() - 20);
        click(R.id.curve);
        assertEquals(1, elements().size());
        assertTrue(last() instanceof Picture);
    }

    @Test
    public void eachShapeIsDrawnAndUndone() {
        open(true);
        for (int i = 0; i < 5; i++) {
            // Shapes sit in columns 62 px apart; for i = 4 the drag spans (258, 50) to (308, 100),
            // and the checked pixel (283, 100) lies on its lower edge.
            drawShape(i, 10 + 62 * i, 50, 60 + 62 * i, 100);
            assertNotEquals(Color.WHITE, pixel(35 + 62 * i, 100));
        }
        int[] types = new int[5];
        for (int i = 0; i < 5; i++) {
            types[i] = elements().get(i).getType();
        }
        assertEquals("[3, 2, 1, 9, 10]", Arrays.toString(types));
        click(R.id.undo);
        assertEquals(4, elements().size());
        assertEquals(Color.WHITE, pixel(35 + 62 * 4, 100));
        click(R.id.redo);
        assertEquals(5, elements().size());
    }

    @Test
    public void penSettingsGoToNewElementsAndASelectedElementsColourIsUndoable() {
        open(true);
        click(R.id.color);
        // 0.75 of the radius to the right of the ring's centre gives red here; -0.75 to the left
        // gives cyan below.
        pickColour(0.75f);
        click(R.id.paint_width);
        ((SeekBar) dialogView().findViewById(R.id.paint_size_picker)).setProgress(12);
        confirmDialog();
        click(R.id.paint_mode);
        ((RadioButton) dialogView().findViewById(R.id.maskfilter_fuzzy)).setChecked(true);
        ((SeekBar) dialogView().findViewById(R.id.paint_alpha_seekbar)).setProgress(55);
        confirmDialog();

        drawShape(2, 60, 60, 200, 160);
        ColoredElement rectangle = (ColoredElement) last();
        assertEquals(0xFF0000, rectangle.getColor() & 0xFFFFFF);
        assertEquals(12, rectangle.getStrokeWidth(), 0);
        assertEquals(2, rectangle.getMaskFilter());
        assertEquals(200, rectangle.getAlpha());

        // The tap lands inside the rectangle, spanning (60, 60) to (200, 160), and selects it, so
        // the colour picked next changes that element rather than only new ones.
        tap(130, 110);
        click(R.id.color);
        pickColour(-0.75f);
        assertEquals(0x00FFFF, rectangle.getColor() & 0xFFFFFF);
        // The colour change on an existing element is one undo step that restores red.
        click(R.id.undo);
        assertEquals(0xFF0000, rectangle.getColor() & 0xFFFFFF);
    }

    /** A touch on the colour ring at the given share of the radius, then a tap on the centre. */
    private static void pickColour(float share) {
        View wheel = ((ViewGroup) dialogView().findViewById(android.R.id.custom)).getChildAt(0);
        float centre = wheel.getWidth() / 2f;
        long now = SystemClock.uptimeMillis();
        // A down and up on the ring picks the colour; the down and up at the centre that follow
        // accept it. x is centre × (1 + share), while y stays at the centre.
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, centre + centre * share, centre, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, centre + centre * share, centre, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, centre, centre, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, centre, centre, 0));
        idle();
    }

    @Test
    public void typedAndHandwrittenTextsAreWritten() throws Exception {
        open(true);
        click(R.id.text);
        // The text button adds a Text element whose EditText is tagged with it; a tap elsewhere on
        // the page copies the typed words into the element.
        Text typed = (Text) last();
        ((EditText) page.getLayer(0).findViewWithTag(typed)).setText("Hello");
        tap(300, 380);
        assertEquals("Hello", typed.getText());
        click(R.id.undo);
        assertEquals("", typed.getText());
        click(R.id.redo);
        assertEquals("Hello", typed.getText());

        click(R.id.handwrite);
        Text handwritten = (Text) last();
        assertTrue(handwritten.isHandwritingText());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.handwrite_toolbar).getVisibility());
        // A V-shaped stroke; after the writing pause the handwriting becomes a word picture in the
        // text.
        drag(40, 220, 70, 300, 100, 220);
        awaitWord(handwritten);
        String words = ((HandwriteEditText) page.getLayer(0).findViewWithTag(handwritten)).getText().toString();
        // substring(5, length - 6) strips the 5-character "[IMG]" and the 6-character "[/IMG]",
        // leaving the word picture's path relative to mFingerPaintStorePath.
        assertTrue(words, words.matches("\\[IMG\\]/word/word\\w*\\.png\\[/IMG\\]"));
        assertTrue(new File(FingerpaintActivity.mFingerPaintStorePath + words.substring(5, words.length() - 6)).isFile());
        // A tap off the text ends the writing.
        tap(300, 380);
        assertFalse(handwritten.isEditing());
        assertEquals(words, handwritten.getText());
        assertEquals(View.GONE, editor.findViewById(R.id.handwrite_toolbar).getVisibility());
    }

    @Test
    public void aMailDrawingSavedWhileWritingIsPicturedAsThePageShowsIt() throws Exception {
        open(true);
        click(R.id.handwrite);
        drag(40, 220, 70, 300, 100, 220);
        awaitWord((Text) last());
        click(R.id.save);
        Bitmap saved = BitmapFactory.decodeFile(shadowOf(editor).getResultIntent().getData().getPath());
        int width = page.getWidth();
        int[] shown = new int[width * page.getHeight()];
        // The clone only gives a zeroed array of the same size to read the saved bitmap into.
        int[] pictured = shown.clone();
        Bitmap drawn = Bitmap.createBitmap(width, page.getHeight(), Bitmap.Config.ARGB_8888);
        page.draw(new Canvas(drawn));
        drawn.getPixels(shown, 0, width, 0, 0, width, page.getHeight());
        saved.getPixels(pictured, 0, width, 0, 0, width, page.getHeight());
        // Every pixel of the saved image equals the page as drawn, word pictures included.
        assertArrayEquals(shown, pictured);
    }

    @Test
    public void adornmentsBecomeBubblesPicturesAndBackgrounds() {
        open(true);
        click(R.id.adornment);
        // The bubbles tab's first item adds a TextBubbles element with that asset as its
        // background.
        dialogView().findViewById(R.id.ador_bubbles).performClick();
        pickItem(find(dialogView(), AbsListView.class), 0);
        assertEquals("image/text_bubbles/text_bubble01.png", ((TextBubbles) last()).getBackGround());

        click(R.id.adornment);
        View dialog = dialogView();
        dialog.findViewById(R.id.ador_expression).performClick();
        pickItem(find(dialog, AbsListView.class), 0);
        Picture face = (Picture) last();
        // An expression is stored as a Picture whose file lies under the store path.
        assertTrue(new File(FingerpaintActivity.mFingerPaintStorePath + face.getFilePath()).isFile());

        click(R.id.adornment);
        // With no tab chosen, the first item sets the page background, and its colour shows at
        // (300, 380).
        pickItem(find(dialogView(), AbsListView.class), 0);
        assertEquals("image/decoration/decoration01.png", page.getBgPath());
        assertEquals(0xFFBBDEFB, pixel(300, 380));
    }

    @Test
    public void picturesAreInsertedMovedZoomedRotatedAndDeleted() throws Exception {
        open(true);
        click(R.id.insert_picture);
        ShadowActivity shadow = shadowOf(editor);
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File photo = png(new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png"), Color.RED);
        // The picker's result is a file Uri; the picture is copied into the store, which is why
        // its path begins with "/image/".
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        idle();
        Picture picture = (Picture) last();
        assertTrue(picture.getFilePath().startsWith("/image/"));
        assertEquals(Color.RED, pixel((int) (picture.getLeft() + picture.getRight()) / 2, (int) picture.getTop() + 5));

        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(
                png(new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo2.png"), Color.BLUE))));
        idle();
        Picture photoTaken = (Picture) last();
        assertEquals(2, elements().size());

        float left = photoTaken.getLeft();
        float top = photoTaken.getTop();
        drag(left + 50, top + 30, left + 90, top + 60);
        // Dragging from inside the picture moves it by the drag, here 90 − 50 = 40 px to the
        // right, within 1 px.
        assertEquals(left + 40, photoTaken.getLeft(), 1);
        pixel(0, 0);
        float centre = (photoTaken.getLeft() + photoTaken.getRight()) / 2;
        float width = photoTaken.getWidth();
        // Taps just below the picture hit its controls: 50 px left of centre zooms it by 10 %, and
        // 50 px right turns it 90°.
        tap(centre - 50, photoTaken.getBottom() + 20);
        assertEquals(width * 1.1f, photoTaken.getWidth(), 2);
        tap(centre + 50, photoTaken.getBottom() + 20);
        assertEquals(90, photoTaken.getDegree());
        // Undo reverts the turn and sets the angle back to 0.
        click(R.id.undo);
        assertEquals(0, photoTaken.getDegree());

        // Touching near its top selects the picture, so delete removes it; undo then puts back the
        // same object, not a copy.
        tap(centre, photoTaken.getTop() + 10);
        click(R.id.delete);
        assertEquals(1, elements().size());
        click(R.id.undo);
        assertSame(photoTaken, last());
    }

    @Test
    public void aPhotoTakenWhileTheEditorIsRecreatedIsInserted() throws Exception {
        MediaStoreStandIn media = MediaStoreStandIn.install();
        open(true);
        click(R.id.camera);
        Intent capture = shadowOf(editor).getNextStartedActivityForResult().intent;
        // The photo file is written where the capture intent's EXTRA_OUTPUT Uri points, before the
        // editor is recreated.
        png(media.fileOf((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)), Color.RED);
        // The mail drawing's store is named by the second the editor starts in.
        Thread.sleep(1000);
        editor = controller.recreate().get();
        page = (Page) editor.findViewById(R.id.page);
        idle();
        // The result carries no data, so the photo can be found only through the output Uri saved
        // before recreation.
        shadowOf(editor).receiveResult(capture, Activity.RESULT_OK, null);
        idle();
        Picture photo = (Picture) last();
        assertEquals(Color.RED, pixel((int) (photo.getLeft() + photo.getRight()) / 2, (int) photo.getTop() + 5));
    }

    @Test
    public void layersAreAddedReorderedMergedAndDeleted() {
        open(true);
        drawShape(2, 20, 20, 100, 100);
        // The rectangle stays on layer 0, and the next shape goes onto the new layer 1.
        click(R.id.new_layer);
        drawShape(1, 150, 150, 250, 250);
        Layer bottom = page.getLayer(0);
        Layer top = page.getLayer(1);

        click(R.id.edit_layer);
        View dialog = dialogView();
        AbsListView grid = (AbsListView) dialog.findViewById(R.id.layer_grid);
        pickItem(grid, 0);
        // Moving layer 0 to the top makes it both layer 1 and child 1 of the page, while the
        // Handwriter stays the child above all layers.
        dialog.findViewById(R.id.move_to_top).performClick();
        confirmDialog();
        assertSame(bottom, page.getLayer(1));
        assertSame(bottom, page.getChildAt(1));
        assertTrue(page.getChildAt(2) instanceof Handwriter);
        click(R.id.undo);
        assertSame(top, page.getLayer(1));
        click(R.id.redo);
        assertSame(bottom, page.getLayer(1));

        click(R.id.edit_layer);
        dialog = dialogView();
        grid = (AbsListView) dialog.findViewById(R.id.layer_grid);
        pickItem(grid, 0);
        pickItem(grid, 1);
        // With two layers selected, move_up only shows the one-layer toast, while merge_layers
        // accepts both.
        dialog.findViewById(R.id.move_up).performClick();
        assertEquals(editor.getString(R.string.only_one_layer_supported), ShadowToast.getTextOfLatestToast());
        dialog.findViewById(R.id.merge_layers).performClick();
        idle();
        assertEquals(1, page.getLayers().size());
        // The merged layer holds both shapes, and one undo splits them into two layers again.
        assertEquals(2, page.getLayer(0).getElements().size());
        click(R.id.undo);
        assertEquals(2, page.getLayers().size());

        click(R.id.edit_layer);
        dialog = dialogView();
        pickItem((AbsListView) dialog.findViewById(R.id.layer_grid), 1);
        dialog.findViewById(R.id.delete_layers).performClick();
        idle();
        assertEquals(1, page.getLayers().size());
        click(R.id.undo);
        assertEquals(2, page.getLayers().size());
    }

    @Test
    public void clearEmptiesThePageAndLeavesUndoWorking() {
        open(true);
        click(R.id.text);
        click(R.id.clear);
        confirmDialog();
        // Clear removes every layer, yet a shape drawn afterwards still appears and undoes to an
        // empty page.
        assertEquals(0, page.getLayers().size());
        drawShape(2, 20, 20, 100, 100);
        click(R.id.undo);
        assertEquals(0, elements().size());
    }

    @Test
    public void signatureIsSavedPreviewedAndOpenedAgain() throws Exception {
        open(false);
        // The signature editor opens with an editing Text first on layer 0, so the first strokes
        // write into it without a button click.
        Text signature = (Text) page.getLayer(0).getElements().get(0);
        assertTrue(signature.isEditing());
        drag(40, 40, 70, 120, 100, 40);
        awaitWord(signature);
        click(R.id.handwrite);
        Text other = (Text) last();
        drag(140, 40, 170, 120, 200, 40);
        awaitWord(other);
        drawShape(2, 60, 220, 200, 300);
        IElement rectangle = last();
        click(R.id.save);

        // The signature PNG is named from the account's email followed by "signature".
        File png = new File(FingerpaintActivity.mFingerPaintStorePath + "/words/ann@example.comsignature.png");
        assertTrue(png.isFile());
        // The other handwritten text keeps its word pictures.
        String words = other.getText();
        assertTrue(words, new File(FingerpaintActivity.mFingerPaintStorePath + words.substring(5, words.length() - 6)).isFile());
        // Saving a signature starts MessagePreview, whose web view shows the signature PNG in an
        // img tag.
        Intent preview = shadowOf(editor).getNextStartedActivity();
        MessagePreview previewer = Robolectric.buildActivity(MessagePreview.class, preview).setup().get();
        String html = shadowOf((WebView) previewer.findViewById(R.id.message_content))
                .getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("<img src=\"file://" + png.getPath() + "\">"));
        previewer.findViewById(R.id.cancel).performClick();
        assertTrue(previewer.isFinishing());

        // Cancelling the preview starts the editor again, with the signature text and the
        // rectangle's attributes restored.
        start(shadowOf(previewer).getNextStartedActivity());
        Text reopened = (Text) page.getLayer(0).getElements().get(0);
        assertEquals(signature.getText(), reopened.getText());
        assertTrue(reopened.isEditing());
        IElement shape = last();
        assertTrue(shape instanceof Rectangle);
        assertEquals(rectangle.getAttributes(), shape.getAttributes());
    }

    @Test
    public void anEmptySignatureSaveKeepsThePageAndTheSignatureReopensUnderATypedText() {
        open(false);
        Intent intent = editor.getIntent();
        drawShape(2, 60, 220, 200, 300);
        click(R.id.text);
        ((EditText) page.getLayer(0).findViewWithTag(last())).setText("Hi");
        click(R.id.save);
        // Without handwriting in the signature, saving only shows a toast, and the page stays as
        // it was.
        assertEquals(editor.getString(R.string.no_signature_to_save), ShadowToast.getTextOfLatestToast());

        start(intent);
        // Restarting with the same intent keeps three elements: the editing signature text first,
        // the rectangle, and last the typed "Hi".
        assertEquals(3, elements().size());
        assertEquals("Hi", ((Text) last()).getText());
        assertTrue(((Text) page.getLayer(0).getElements().get(0)).isEditing());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.handwrite_toolbar).getVisibility());
    }
}
