/*
 * Supplies the image grid for the finger-paint adornment picker from bundled assets. The
 * constructor lists four asset folders once into separate path lists. One of the copy methods then
 * clears the shown list and refills it from one category, also setting the two public static flags
 * that getView and other code read. getView scales each asset down through getBitmap, which reads
 * the file twice: once for its size, once to decode at a reduced sample rate. Until a copy method
 * runs, the adapter shows nothing.
 */
package com.huawei.dsm.mail.page.fingerpaint;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.huawei.dsm.mail.R;
import com.huawei.dsm.mail.util.Util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class AdornmentAdapter extends BaseAdapter {

    /**
     * Shared by every instance and changed only through the copy methods; true while bubble images
     * are the shown category.
     */
    public static boolean isText_bubbles = false;// 是否是气泡标识位
    // 点击后是否显示张表情的标识位
    public static boolean isExpression = false;

    private static final String IMAGE_DECORATION = "image/decoration";

    private static final String IMAGE_SPOOF = "image/spoof";

    private static final String IMAGE_TEXT_BUBBLES = "image/text_bubbles";

    private static final String IMAGE_EXPRESSION = "image/expression";// 表情包assets下文件夹名称

    /**
     * Filled once in the constructor with asset-relative paths made of the folder name, a
     * separator and the file name, so each can be passed straight to AssetManager.open.
     */
    private final ArrayList<String> mDecorationPaths, mSpoofPaths,
                    mBubblesPaths, mExpressionPaths;// 各类绘制类型路径

    /**
     * The list the adapter actually shows; it starts empty, so getCount is 0 until a copy method
     * fills it.
     */
    private final ArrayList<String> mAdornmentPaths;// 根据选择进行赋值的路径

    private Context mContext;// 上下文环境

    public AdornmentAdapter(Context context) {

        mDecorationPaths = new ArrayList<String>();
        mSpoofPaths = new ArrayList<String>();
        mBubblesPaths = new ArrayList<String>();
        mExpressionPaths = new ArrayList<String>();
        mAdornmentPaths = new ArrayList<String>();

        mContext = context;

        // An exception while listing ends the block, so folders after the failing one stay empty,
        // but the adapter is still built.
        try
        {
            String[] decorationFiles = mContext.getAssets().list(
                            IMAGE_DECORATION);
            for (String filename : decorationFiles) {
                mDecorationPaths.add(IMAGE_DECORATION + File.separator
                                + filename);
            }

            String[] spoofFiles = mContext.getAssets().list(IMAGE_SPOOF);
            for (String filename : spoofFiles) {
                mSpoofPaths.add(IMAGE_SPOOF + File.separator + filename);
            }

            String[] bubblesFiles = mContext.getAssets().list(
                            IMAGE_TEXT_BUBBLES);
            for (String filename : bubblesFiles) {
                mBubblesPaths.add(IMAGE_TEXT_BUBBLES + File.separator
                                + filename);
            }

            String[] expressionFiles = mContext.getAssets().list(
                            IMAGE_EXPRESSION);
            for (String filename : expressionFiles) {
                mExpressionPaths.add(IMAGE_EXPRESSION + File.separator
                                + filename);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getCount() {
        return mAdornmentPaths.size();
    }

    @Override
    public Object getItem(int position) {
        return mAdornmentPaths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        int iconWidth, iconHeight;
        // Icon sizes are given in dp and converted to pixels with rounding: at density 1.5, 41 dp
        // gives (int)(61.5 + 0.5) = 62 px, and the 58 x 45 dp cell gives 87 x 68 px.
        float scale = mContext.getResources().getDisplayMetrics().density;

        if (isExpression) {
            iconHeight = (int) (41 * scale + 0.5f);
            iconWidth = iconHeight;
        } else {
            iconHeight = (int) (45 * scale + 0.5f);
            iconWidth = (int) (58 * scale + 0.5f);
        }

        ImageView imageView;
        // A recycled view already carries its layout and padding, so only its bitmap and
        // background are set again below.
        if (convertView == null) {
            imageView = new ImageView(mContext);

            imageView.setLayoutParams(new AbsListView.LayoutParams(iconWidth,
                            iconWidth));
            imageView.setScaleType(ImageView.ScaleType.CENTER);
            imageView.setPadding(5, 5, 5, 5);
        } else {
            imageView = (ImageView) convertView;
        }

        // A failing asset read is caught here, leaving the view with the image it already had,
        // which is none for a new view.
        try {
            Util.log("position: " + position);
            Bitmap bitmap = getBitmap(mAdornmentPaths.get(position), iconHeight,
                            iconHeight);
            imageView.setImageBitmap(bitmap);

            // 点击时选择器更换背景图
            imageView.setBackgroundDrawable(mContext.getResources().getDrawable(
                            R.drawable.adornment_bg_selector));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return imageView;
    }

    /**
     * Returns the asset path at the given position, or null when the position is outside the
     * current list, for example -1.
     */
    public String getSelectedPhoto(int selectedPosition) {
        String selectdPhotoPath = null;
        int size = mAdornmentPaths.size();
        if (selectedPosition >= 0 && selectedPosition < size) {
            selectdPhotoPath = mAdornmentPaths.get(selectedPosition);
        }
        return selectdPhotoPath;
    }

    /**
     * 得到图片
     */
    public Bitmap getBitmap(String filePath, int pictureWidth,
                    int pictureHeight) throws IOException {
        // The first decode only fills outWidth and outHeight without allocating pixels; the stream
        // is closed and reopened below because that pass has consumed it.
        InputStream in = mContext.getAssets().open(filePath);

        // 判断选中图片的宽高，以便对图片进行压缩
        BitmapFactory.Options option = new BitmapFactory.Options();
        option.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(in, null, option);
        in.close();

        // 进行图片大小压缩参数的计算
        int outWidth = option.outWidth;
        int outHeight = option.outHeight;
        // The sample size is the larger whole-number ratio of source to target: a 200 x 150 asset
        // with a 62 x 62 target gives max(3, 2) = 3, for an expected size of 66 x 50. A source
        // smaller than the target gives 0, and the size is left unchanged.
        int inSampleSize = Math.max(outWidth / pictureWidth, outHeight
                        / pictureHeight);
        outWidth = inSampleSize < 1 ? outWidth : outWidth / inSampleSize;
        outHeight = inSampleSize < 1 ? outHeight : outHeight / inSampleSize;

        // 对图片进行压缩
        option = new BitmapFactory.Options();
        option.inSampleSize = inSampleSize;
        option.inJustDecodeBounds = false;
        option.outHeight = outHeight;
        option.outWidth = outWidth;
        in = mContext.getAssets().open(filePath);
        // This pass decodes the pixels at the chosen sample size and returns null if the asset
        // cannot be decoded.
        Bitmap destBitmap = BitmapFactory.decodeStream(in, null, option);
        in.close();
        return destBitmap;
    }

    /**
     * 将装饰类图片拷贝给mAdornmentPaths
     */
    public void copyDecorationTomAdornmentPaths() {

        // Each copy method sets both flags before swapping the list, so getView sizes icons for
        // the new category. None of them calls notifyDataSetChanged.
        setIsTextBubbles(false);
        setIsExpression(false);

        mAdornmentPaths.clear();// 清空原有值
        mAdornmentPaths.addAll(mDecorationPaths);
    }

    /**
     * 将涂鸦类图片拷贝给mAdornmentPaths
     */
    public void copySpoofPathsTomAdornmentPaths() {

        setIsTextBubbles(false);
        setIsExpression(false);

        mAdornmentPaths.clear();
        mAdornmentPaths.addAll(mSpoofPaths);

    }

    /**
     * 将气泡类图片拷贝给mAdornmentPaths
     */
    public void copyBubblesPathsTomAdornmentPaths() {

        // Bubbles are the one category that sets isText_bubbles; this adapter's own getView reads
        // only isExpression.
        setIsTextBubbles(true);
        setIsExpression(false);

        mAdornmentPaths.clear();
        mAdornmentPaths.addAll(mBubblesPaths);

    }

    /**
     * 将表情类图片拷贝给mAdornmentPaths
     */
    public void copyExpressionPathsTomAdornmentPaths() {

        setIsTextBubbles(false);
        // Setting isExpression makes getView use square 41 dp icons instead of 58 x 45 dp ones.
        setIsExpression(true);

        mAdornmentPaths.clear();
        mAdornmentPaths.addAll(mExpressionPaths);

    }

    /**
     * 设置是否为气泡类型
     */
    private static void setIsTextBubbles(boolean state) {

        isText_bubbles = state;

    }

    /**
     * 设置是否为表情类型
     */
    private static void setIsExpression(boolean state) {

        isExpression = state;

    }

}
