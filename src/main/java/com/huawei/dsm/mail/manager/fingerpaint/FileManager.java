/*
 * Keeps the finger-paint editor's files on external storage. It builds timestamped paths for line
 * bitmaps, page XML, thumbnails, backups and mail folders, writes bitmaps as PNG, and deletes
 * single files, whole directories or unreferenced word images. Most paths are joined to
 * FingerpaintActivity.mFingerPaintStorePath, which must be set before these methods run. Two
 * static lists record file elements added or removed during one edit. savePage commits an edit by
 * deleting the removed files, and unSavePage rolls it back by deleting the added files and the
 * thumbnail. Both then clear the lists. Names from currentDate() change only once per second, so
 * two saves within the same second get the same name.
 */
package com.huawei.dsm.mail.manager.fingerpaint;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import com.huawei.dsm.mail.DSMMail;
import com.huawei.dsm.mail.Preferences;
import com.huawei.dsm.mail.R;
import com.huawei.dsm.mail.element.FileElement;
import com.huawei.dsm.mail.element.IElement;
import com.huawei.dsm.mail.element.Text;
import com.huawei.dsm.mail.page.fingerpaint.FingerpaintActivity;
import com.huawei.dsm.mail.page.fingerpaint.Page;
import com.huawei.dsm.mail.page.fingerpaint.handwrite.HandwriteEditText;
import com.huawei.dsm.mail.util.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * FileManager for the file path.
 * 
 */
public class FileManager {
	/**
	 * Joined directly after the external storage root; the leading and trailing slashes give the
	 * separators around it, so account names follow without another separator.
	 */
	private static final String MAIL_SOURCE = "/aico_mail/";
	
	/**
	 * Directory of line bitmaps.
	 */
	private static final String LINE_BITMAP_PATH = File.separator + "line";

	/**
	 * Path of page.
	 */
	private static final String PAGE_XML_PATH = File.separator + "page_xml";

	/**
	 * Directory of signature word bitmaps.
	 */
	private static final String WORDS_BITMAP_PATH = File.separator + "words";
	
	/**
	 * Path of page thumbnail.
	 */
	private static final String PAGE_THUMBNAIL_PATH = File.separator + "image";
	
	/**
	 * Holds the temporary word bitmaps made by genTempWord, which deleteDrawFiles and
	 * deleteUselessWords clean up; the merged signature goes to the separate WORDS_BITMAP_PATH
	 * directory instead.
	 */
	private static final String WORD_BITMAP_PATH = File.separator + "word";
	/**
	 * Prefix for File.createTempFile, which needs at least three characters.
	 */
	private static final String WORD_PREFIX = "word";
	
	/**
	 * Video path.
	 */
	public static final String VIDEO_PATH = File.separator + "video";
	
	/**
	 * Audio path.
	 */
	public static final String AUDIO_PATH = File.separator + "audio";
	
	/**
	 * Attachment path.
	 */
	public static final String ATTACHMENT_PATH = File.separator + "attachment";
	
	/**
	 * Picture path.
	 */
	public static final String IMAGE_PATH = File.separator + "image";

	/**
	 * Temporary directory address.
	 */
	private static final String TEMP_FILE_PATH = "/mail/temp";
	
	/**
	 * Appended to the timestamp or fixed name of page and signature XML files.
	 */
	private static final String XML_SUFFIX = ".xml";

	/**
	 * Video file suffix.
	 */
	public static final String THREEGP_SUFFIX = ".3gp";
	
	/**
	 * Picture file suffix.
	 */
	public static final String PNG_SUFFIX = ".png";
	public static final String JPG_SUFFIX = ".jpg";
	
	/**
	 * Mail folders are named like "mail_yyyy-MM-dd--HH-mm-ss" by genMailDir.
	 */
	private static final String MAIL_PREFIX = "mail_";
    
	/**
	 * Tags enclosing the paths of pictures saved in text.
	 */
	private static final String TAG_IMG_BEGIN = "[IMG]";
	/**
	 * Tag lengths are used to cut the path out of a match: the path starts at
	 * TAG_IMG_BEGIN.length() (5) and ends where TAG_IMG_END begins.
	 */
	private static final String TAG_IMG_END = "[/IMG]";
	/**
	 * The lazy quantifier makes two tags in one string give two matches instead of one spanning
	 * from the first [IMG] to the last [/IMG], and [\s\S] also matches line breaks. Example:
	 * "a[IMG]/word/x.png[/IMG]b" gives the match "[IMG]/word/x.png[/IMG]", from which
	 * "/word/x.png" is cut.
	 */
	private static final Pattern IMG_PATTERN = Pattern.compile("\\[IMG\\][\\s\\S]*?\\[/IMG\\]");
	
	/**
	 * Type of files.
	 */
	public static final int TYPE_IMAGE = 1;
	/**
	 * getFilePathByType maps these values to directories; any other value gives null.
	 */
	public static final int TYPE_AUDIO = 2;
	public static final int TYPE_VIDEO = 3;
	public static final int TYPE_ATTACHMENT = 4;
	
	// The list of files that will be added during the current editing.
    private static ArrayList<FileElement> sAddedFileElement = new ArrayList<FileElement>();
    // The list of files that will be deleted during the current editing.
    private static ArrayList<FileElement> sDeletedFileElement = new ArrayList<FileElement>();
	
	/**
	 * save bitmap of lines.
	 * 
	 * @param filePath
	 *            Store directory.
	 * @param bitmap
	 *            Draw bitmap.
	 * @param context
	 *            Application context
	 * @return path Relative path of saved picture.
	 */
	public static String saveLinesBitmap(String filePath, Bitmap bitmap,
			Context context) {
		// A null bitmap returns null, the same result as a write failure.
		if (bitmap == null) {
			return null;
		}
		FileOutputStream fos = null;
		try {
			// If a file with the same second-resolution name exists, createNewFile is skipped and
			// FileOutputStream truncates it, so the new drawing replaces the old one.
			String linesName = currentDate() + PNG_SUFFIX;
			// Example: filePath "/sdcard/p" writes "/sdcard/p/line/<ts>.png" and returns
			// "/line/<ts>.png". Callers join this relative path to their store path again.
			String linesRelative = LINE_BITMAP_PATH + File.separator + linesName;
			String linesAbsolute = filePath + linesRelative;

			// The directory must exist before createNewFile, which throws IOException when the
			// parent is missing.
			File lineDir = new File(filePath + LINE_BITMAP_PATH);
			if (!lineDir.exists()) {
				lineDir.mkdirs();
			}

			File linesFile = new File(linesAbsolute);
			if (!linesFile.exists()) {
				linesFile.createNewFile();
			}
			fos = new FileOutputStream(linesFile);
			// PNG is lossless, so the quality argument has no effect.
			bitmap.compress(CompressFormat.PNG, 100, fos);

			Util.log("Save lines to picture success, picture path: "
					+ linesAbsolute);
			return linesRelative;

		} catch (FileNotFoundException e) {
			Util.log(e.toString());
			e.printStackTrace();
		} catch (IOException e) {
			Util.log(e.toString());
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					Util.log(e.toString());
					e.printStackTrace();
				}
			}
		}
		// Reached only after an exception; the finally block has already closed the stream.
		return null;
	}
	
	/**
	 * currentDate for xml or picture name.
	 * 
	 * @return CurrentDate Current time.
	 */
	public static String currentDate() {
		Date date = new Date();
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd--HH-mm-ss");
		return dateFormat.format(date);
	}

	/**
	 * gen page xml.
	 * 
	 * @param path the store path of fingerpaint
	 * @param context the Context
	 * @return page xml file name (relative path)
	 */
	public static String genPageXml(String path, Context context) {
		// Example: path "/s" creates an empty "/s/page_xml/<ts>.xml". The relative name is
		// returned even if creation failed.
		String pageXmlRelative = PAGE_XML_PATH + File.separator + currentDate() + XML_SUFFIX;
		createXMLFile(path, pageXmlRelative, context);
		return pageXmlRelative;
	}
	
	/**
	 * Generate the signature of the XML file name
	 * @param path the store path of fingerpaint
	 * @param context the Context 
	 * @return signature xml file name (relative path)
	 */
	public static String genSignatureXml(String path, Context context) {
		// The fixed name means every call reuses one file; deleteData removes this same path under
		// mFingerPaintStorePath.
		String signatureXmlRelative = PAGE_XML_PATH + File.separator + "signature" + XML_SUFFIX;
		createXMLFile(path, signatureXmlRelative, context);
		return signatureXmlRelative;
	}

	/**
	 * Create XML file.
	 * @param path the store path of fingerpaint
	 * @param xmlFilePath XML file relative path
	 * @param context the Context
	 */
	private static void createXMLFile(String path, String xmlFilePath, Context context) {
		// Creates the directory, then an empty file if none exists. An existing file is left
		// untouched.
		File pageXmlFilelDir = new File(path + PAGE_XML_PATH);
		if (!pageXmlFilelDir.exists()) {
			pageXmlFilelDir.mkdirs();
		}
		File pageXmlFile = new File(path + xmlFilePath);
		if (!pageXmlFile.exists()) {
			try {
				pageXmlFile.createNewFile();
			} catch (IOException e) {
				// Toast.makeText needs a non-null context and a thread with a Looper, so this
				// failure branch depends on the caller's thread.
				Toast.makeText(context, context.getString(R.string.sdcard_none), Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
		}
	}

	/**
	 * Builds a mail directory path under the account folder, named by the current timestamp.
	 * @param account account name
	 * @return the mail directory path, or null if the SD card is not mounted.
	 */
	public static String genMailDir(String account) {
		// Builds the path only and creates no directory. The result is null when external storage
		// is not mounted.
		String dir = null;
		String status = Environment.getExternalStorageState();
		if (!status.equals(Environment.MEDIA_MOUNTED)) {
			Util.log("#genMailDir, the SDCard is not mounted !!!");
		} else {
			File storageDirectory = Environment.getExternalStorageDirectory();
			Util.log("#genMailDir, externalStorageDirectory: " + storageDirectory);
			// Example result: "<storage>/aico_mail/<account>/mail_<ts>". The account is joined
			// as-is, so a null account becomes the text "null".
			dir = storageDirectory + MAIL_SOURCE + account + File.separator + MAIL_PREFIX + currentDate();
		}
		return dir;
	}
	
	/**
	 * Builds and creates the signature directory under the account folder.
	 * @param account the name of account
	 * @return signature file path, or null if the SD card is not mounted.
	 */
	public static String genMailSignatureDir(String account) {
		String dir = null;
		String status = Environment.getExternalStorageState();
		if (!status.equals(Environment.MEDIA_MOUNTED)) {
			Util.log("#genMailDir, the SDCard is not mounted !!!");
		} else {
			File storageDirectory = Environment.getExternalStorageDirectory();
			// Fixed name, so one signature folder per account; unlike genMailDir, this creates the
			// directory.
			dir = storageDirectory + MAIL_SOURCE + account + File.separator + "signature";
			File pigture = new File(dir);
			if (!pigture.exists()) {
				pigture.mkdirs();
			}
		}
		return dir;
	}

	/**
	 * Delete a single file.
	 * 
	 * @param path
	 */
	public static void deleteFile(String path) {
		// A null path is ignored without logging, and directories are refused rather than removed.
		if (path != null) {
			File file = new File(path);
			if (!file.exists()) {
				Util.log("The file doesn't exsit! path: " + path);
			} else {
				if (file.isFile()) {
					if (file.delete()) {
						Util.log("Delete file success! path: " + path);
					} else {
						Util.log("Delete file failed! path: " + path);
					}
				} else {
					Util.log("It is not a file! path: " + path);
				}
			}
		}
	}

	/**
	 * Delete a directory and its contents.
	 * 
	 * @param path
	 */
	public static void deleteDirectory(String path) {
		// Deletes depth-first because File.delete fails on a non-empty directory. listFiles is
		// null for a plain file, so then only the path itself is deleted.
		if (path != null) {
			File file = new File(path);
			if (!file.exists()) {
				Util.log("The file doesn't exsit! path: " + path);
			} else {
				File[] files = file.listFiles();
				if (files != null) {
					for (File temp : files) {
						if (temp.isFile()) {
							temp.delete();
						} else {
							deleteDirectory(temp.getPath());
						}
					}
				}
				file.delete();
			}
		}
	}
	
	/**
	 * Keeps only the entries in the directory whose full path equals a path tagged in Text.TEXT
	 * and deletes every other entry. Matching is exact string equality of getPath() against the
	 * store path plus the tag text, so a reference written with different separators does not
	 * protect its file.
	 */
	public static void deleteWords(String path) {
		if (path != null) {
			File file = new File(path);
			if (!file.exists()) {
				Util.log("The file doesn't exsit! path: " + path);
			} else {
				File[] files = file.listFiles();
				Matcher matcher = IMG_PATTERN.matcher(Text.TEXT);
				String wordImgPath = null;
				ArrayList<String> wordImgList = new ArrayList<String>();
				while (matcher.find()) {
					String text = matcher.group();
					int start = TAG_IMG_BEGIN.length();
					int end = text.indexOf(TAG_IMG_END);

					wordImgPath = text.substring(start, end);
					wordImgPath = FingerpaintActivity.mFingerPaintStorePath
							+ wordImgPath;
					wordImgList.add(wordImgPath);
				}
				for (int i = 0; i < files.length; i++){	
					boolean isInclude = false;
					for (int j = 0;j < wordImgList.size();j++)
					{
						if (files[i].getPath().equals(wordImgList.get(j))) {
							isInclude = true;
							break;
						}
					}
					if (!isInclude) {
						files[i].delete();
					}
				}
			}
		}
	}

	/**
	 * Back up a file.
	 * 
	 * @param oriFile
	 *            Source file path; if it is empty, no backup is made.
	 * @param type
	 *            The backup file type.
	 * @return backup file path.
	 */
	public static String backupFile(String oriFile, int type) {
		// A null or empty source makes no copy and returns null.
		if (TextUtils.isEmpty(oriFile)) {
			return null;
		}
		// An unknown type gives a null directory, which concatenation turns into a "null" folder
		// name.
		String storeFilePath = getFilePathByType(type);
		// Example: "/a/b.jpg" is stored as "<ts>.jpg"; a source without a dot gets no extension.
		String storeFileName = currentDate() + getFileSuffix(oriFile);
		
		File storeFileDir = new File(FingerpaintActivity.mFingerPaintStorePath + storeFilePath);
		if (!storeFileDir.exists()) {
			storeFileDir.mkdirs();
		}
		
		String storeFile = storeFileDir + File.separator + storeFileName;
		File existFile = new File(storeFile);
		// If the target already exists, the copy is skipped and that file's path is returned. A
		// failed copy is only logged, and the path is still returned.
		if (!existFile.exists()) {
			try {
				Util.copyFile(oriFile, storeFile);
			} catch (Exception e) {
				Util.log(e.getMessage());
				e.printStackTrace();
			}
		}
		return storeFile;
	}
	
	/**
	 * Returns the text from the last dot, dot included, or "" when there is none.
	 */
	private static String getFileSuffix(String oriFile) {
		String suff = "";
		int index = oriFile.lastIndexOf(".");
		if (-1 != index) {
			suff = oriFile.substring(index);
		}
		return suff;
	}

	/**
	 * save bitmap of page thumbnail.
	 * 
	 * @param page
	 *            Page to draw.
	 * @return path Path of saved picture.
	 */
	public static String savePageThumbnail(Page page) {
		if (page == null) {
			return null;
		}
		FileOutputStream fos = null;
		try {
			// Example: XML path "/page_xml/p1.xml" gives name "/p1.png". The name keeps its
			// leading separator, so the relative path is "/image/p1.png", the same directory
			// IMAGE_PATH uses for backups.
			String thumbName = getPageThumbNameByStorePath(page.getXmlPath())
					+ PNG_SUFFIX;
			String thumbRelative = PAGE_THUMBNAIL_PATH + thumbName;
			String thumbAbsolute = FingerpaintActivity.mFingerPaintStorePath + thumbRelative;

			File thumbDir = new File(FingerpaintActivity.mFingerPaintStorePath + PAGE_THUMBNAIL_PATH);
			if (!thumbDir.exists()) {
				thumbDir.mkdirs();
			}

			// Destroying first forces a fresh capture of the current page rather than reuse of an
			// earlier cached bitmap.
			page.destroyDrawingCache();
			page.buildDrawingCache();
			File thumbFile = new File(thumbAbsolute);
			if (!thumbFile.exists()) {
				thumbFile.createNewFile();
			}
			fos = new FileOutputStream(thumbFile);
			page.getDrawingCache().compress(CompressFormat.PNG, 100, fos);
			Util.log("Save page thumbnail success, picture path: "
					+ thumbAbsolute);
			// Returns the absolute path, unlike saveLinesBitmap, which returns a relative one.
			return thumbAbsolute;

		} catch (FileNotFoundException e) {
			Util.log(e.toString());
			e.printStackTrace();
		} catch (IOException e) {
			// Any other IOException, such as createNewFile failing, is reported as lack of storage
			// space through the application context.
			Toast.makeText(DSMMail.app, R.string.not_enough_storage_space, Toast.LENGTH_LONG).show();
			
			Util.log(e.toString());
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					Util.log(e.toString());
					e.printStackTrace();
				}
			}
		}
		return null;
	}
	/**
	 * save signature.
	 * @param page
	 * @return
	 */
	public static String saveSignature(Page page, String account) {
		// Element 0 of layer 0 must exist and carry a "text" attribute. Each [IMG] path in that
		// text is decoded, and its width is added up. The result is null on every path, so callers
		// reach the image through its fixed name "<store>/words/<email>signature.png".
		FileOutputStream fileOutputStream = null;
		IElement element = page.getLayer(0).getElements().get(0);
		String text = element.getAttributes().getAsString("text");
		Matcher matcher = IMG_PATTERN.matcher(text);
		String path = null;
		ArrayList<Bitmap> bmpList = new ArrayList<Bitmap>();
		ArrayList<Integer> heightList = new ArrayList<Integer>();
		ArrayList<Integer> widthList = new ArrayList<Integer>();
		Bitmap bp = null;
		int countWidth = 0;
		while (matcher.find()) {
			String textPicPath = matcher.group();
			int start = TAG_IMG_BEGIN.length();
			int end = textPicPath.indexOf(TAG_IMG_END);
			path = textPicPath.substring(start, end);
			path = FingerpaintActivity.mFingerPaintStorePath + path;
			// Missing or undecodable images give null and are skipped, so they add no width.
			bp = BitmapFactory.decodeFile(path);
			if (null != bp) {
				heightList.add(bp.getHeight());
				widthList.add(bp.getWidth());
				bmpList.add(bp);
				countWidth +=  bp.getWidth();
			}
		}
		Preferences pre = Preferences.getPreferences(DSMMail.app);
		// The account must resolve in Preferences and have an email; it prefixes the output file
		// name.
		String email = pre.getAccount(account).getEmail().toString();
		path = FingerpaintActivity.mFingerPaintStorePath + WORDS_BITMAP_PATH + '/' + email + "signature" + PNG_SUFFIX;
		File file = new File(path);
		// countWidth is positive only if at least one tagged image decoded.
		if (countWidth > 0) {
			File defBitmap = new File(FingerpaintActivity.mFingerPaintStorePath + WORDS_BITMAP_PATH);
			if (!defBitmap.exists()) {
				defBitmap.mkdirs();
			}
			try {
				if (!file.exists()) {
					file.createNewFile();
				}
				fileOutputStream = new FileOutputStream(file);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			// Child 0 of layer 0 must be a HandwriteEditText; the multi-line branch renders from
			// its drawing cache.
			HandwriteEditText et = (HandwriteEditText) (page.getLayer(0).getChildAt(0));
			int mLineCount = et.getLineCount();// 当前文字的总行数
			int mLineHeight = et.getLineHeight(); //当前文字行距，不包括行间距
			int setLineHeight = 0;
			
			// One line: the images are laid side by side at y 0 on a canvas as tall as the first
			// image, so taller later images are clipped. Example: widths 40, 30 and 50 give a
			// 120-wide canvas with x offsets 0, 40 and 70.
			if (mLineCount == 1) {
				int start = 0;
				Bitmap newBp = Bitmap.createBitmap(countWidth, heightList.get(0), Config.ARGB_8888);
				int countCompres = bmpList.size();
				
				Canvas canvas = new Canvas(newBp);
				for (int i = 0; i < countCompres; i++) {
					canvas.drawBitmap(bmpList.get(i), start, 0, null);
					start += bmpList.get(i).getWidth();
				}
				newBp.compress(CompressFormat.PNG, 100, fileOutputStream);
			} else {
				
			    // Several lines: the view's drawing cache is cropped to lineCount × lineHeight or
			    // to the cache height, whichever is smaller. Example: 3 × 48 = 144 rows from a
			    // 200-row cache, but all 120 rows of a 120-row cache. The crop must stay within
			    // the cache, or createBitmap throws.
			    setLineHeight = mLineCount * mLineHeight;	
			    int currentheight = et.getDrawingCache().getHeight();   
				Bitmap newBp = null;
				if (currentheight > setLineHeight) {
					newBp = Bitmap.createBitmap(et.getDrawingCache(), 0,
						0, et.getWidth(), mLineCount * mLineHeight);
				} else {
					newBp = Bitmap.createBitmap(et.getDrawingCache(), 0,
						0, et.getWidth(), currentheight);
				}
				newBp.compress(CompressFormat.PNG, 100, fileOutputStream);
			}
		} else {
			// With no drawable word images, the earlier signature PNG and its XML are removed.
			deleteData(file);
		}
		return null;
	}
	/**
	 * delete data
	 * @param file file
	 */
	private static void deleteData(File file) {
		if (file.exists()) {
			file.delete();
		}
		
		// The same path genSignatureXml creates when given mFingerPaintStorePath.
		File signatureFile = new File(FingerpaintActivity.mFingerPaintStorePath + PAGE_XML_PATH
				+ "/signature" + XML_SUFFIX);
		if (signatureFile.exists()) {
			signatureFile.delete();
		}
	}
	/**
	 * True for any path containing "/line", such as the relative paths saveLinesBitmap returns.
	 * Null gives false.
	 */
	public static boolean isDrawingCurve(String path) {
		if (path == null) {
			Util.log("FileManager#isDrawingCurve, picture path is null!");
			return false;
		}
		return path.contains(LINE_BITMAP_PATH);
	}

	private static String getFilePathByType(int type) {
		String result = null;
		switch (type) {
		case TYPE_IMAGE:
			result = IMAGE_PATH;
			break;
		case TYPE_AUDIO:
			result = AUDIO_PATH;
			break;
		case TYPE_VIDEO:
			result = VIDEO_PATH;
			break;
		case TYPE_ATTACHMENT:
			result = ATTACHMENT_PATH;
			break;
		default:
			break;
		}
		return result;
	}

	/**
	 * Removes the extension, then keeps the text from the last separator onward, separator
	 * included. Example: "/page_xml/p1.xml" becomes "/page_xml/p1" and then "/p1".
	 */
	private static String getPageThumbNameByStorePath(String pageStroePath) {
		pageStroePath = pageStroePath.replace(
				getFileSuffix(pageStroePath), "");
		int st = pageStroePath.lastIndexOf(File.separator);
		return pageStroePath.substring(st);
	}
	
	/**
	 * Gives "<storage>/mail/temp", outside the aico_mail tree, or null when Util.checkSDCard
	 * fails.
	 */
	public static String checkTempDir(Context context){
		String tempPath = null;
		if (Util.checkSDCard(context)) {
			tempPath = Environment.getExternalStorageDirectory() + TEMP_FILE_PATH;
			Util.makeDir(tempPath);
		}
		return tempPath;
	}
	
	/**
	 * createTempFile picks a new name such as "word<digits>.png" in the word directory, so earlier
	 * files are never overwritten. Returns null without an SD card or on failure.
	 */
	public static File genTempWord(Context context){
		if (Util.checkSDCard(context)) {
			 String tempWordPath = FingerpaintActivity.mFingerPaintStorePath + WORD_BITMAP_PATH;
			 Util.makeDir(tempWordPath);
			 File tempWordFile = new File(tempWordPath);
			 try {
				return File.createTempFile(WORD_PREFIX, PNG_SUFFIX, tempWordFile);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}	
		 
		return null;
	}
	
	/**
	 * Records an added file element.
	 * @param addFile The file element
	 * @param isAdd    true to record the element, false to remove it from the record.
	 */
	public static void addFileElement(FileElement addFile, boolean isAdd) {
		// The list allows duplicates, and remove drops only the first element equal to addFile.
		if (isAdd) {
			sAddedFileElement.add(addFile);
		} else {
			sAddedFileElement.remove(addFile);
		}
    }  
    
    /**
     * Records a file element to be deleted.  
     * @param deleteFile The file element
     * @param isDelete  true to record the element, false to remove it from the record.
     */
    public static void deleteFileElement(FileElement deleteFile, boolean isDelete) {
       // Same rules as addFileElement, for files that savePage will delete.
       if (isDelete) {
           sDeletedFileElement.add(deleteFile);
       } else {
           sDeletedFileElement.remove(deleteFile);
       }
    }
    
    /**
     * Ends the edit session without touching any file; savePage and unSavePage both call it last.
     */
    public static void clearFileHistory() {
    	sAddedFileElement.clear();
    	sDeletedFileElement.clear();
    }
    /**
     * Rollback: deletes every file added in this edit and the page thumbnail. Files recorded for
     * deletion are kept. Element paths must be relative to mFingerPaintStorePath.
     */
    public static void unSavePage(String thumbnailPath) {
		for (FileElement fileElement : sAddedFileElement) {
			deleteFile(FingerpaintActivity.mFingerPaintStorePath + fileElement.getFilePath());
		}
		
		deleteFile(thumbnailPath);
		clearFileHistory();
	}
	/**
	 * Commit: deletes the files recorded as removed and keeps the added ones.
	 */
	public static void savePage() {
		for (FileElement fileElement : sDeletedFileElement) {
			deleteFile(FingerpaintActivity.mFingerPaintStorePath + fileElement.getFilePath());
		}
		clearFileHistory();
	}
    
    /**
     * Removes both temporary drawing directories and all their contents.
     */
    public static void deleteDrawFiles(){
		String path = FingerpaintActivity.mFingerPaintStorePath + WORD_BITMAP_PATH;
		deleteDirectory(path);
		String lineFile = FingerpaintActivity.mFingerPaintStorePath + LINE_BITMAP_PATH;
		deleteDirectory(lineFile);
	}
    
    /**
     * Unlike deleteDrawFiles, keeps the word bitmaps still tagged in Text.TEXT.
     */
    public static void deleteUselessWords() {
		String path = FingerpaintActivity.mFingerPaintStorePath + WORD_BITMAP_PATH;
		deleteWords(path);
	}

	/**
	 * Writes the content with the platform default charset to
	 * "<storage>/aico_mail/mailBackup/<stName>", replacing any existing file.
	 */
	public static void saveDBFile(String content, String stName) {
		FileOutputStream fos = null;
		if (Environment.getExternalStorageDirectory().exists()) {
			String path = Environment.getExternalStorageDirectory() + MAIL_SOURCE + "mailBackup";
			File mail = new File(path);
			if (!mail.exists()) {
				mail.mkdirs();
			}
			try {
				fos = new FileOutputStream(path + "/" + stName);
				byte[] buffer = content.getBytes();
				fos.write(buffer);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Looks in "<storage>/mailBackup" first, then "<storage>/aico_mail/mailBackup", where
	 * saveDBFile writes. The result is null if neither file exists, and the caller must close the
	 * stream.
	 */
	public static InputStream getStorageIs() {
		InputStream is = null;
		File stroageFile = new File(Environment.getExternalStorageDirectory() + "/mailBackup/storageDB.xml");
		try {
			if (stroageFile.exists()) {
				is = new FileInputStream(stroageFile);
			} else {
				stroageFile = new File(Environment.getExternalStorageDirectory() + "/aico_mail/mailBackup/storageDB.xml");
				is = new FileInputStream(stroageFile);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return is;
	}

	/**
	 * Same two-step lookup as getStorageIs, for contactsDB.xml.
	 */
	public static InputStream getContactsIs() {
		InputStream is = null;
		File contactsFile = new File(Environment.getExternalStorageDirectory() + "/mailBackup/contactsDB.xml");
		try {
			if (contactsFile.exists()) {
				is = new FileInputStream(contactsFile);
			} else {
				contactsFile = new File(Environment.getExternalStorageDirectory() + "/aico_mail/mailBackup/contactsDB.xml");
				is = new FileInputStream(contactsFile);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return is;

	}
}
