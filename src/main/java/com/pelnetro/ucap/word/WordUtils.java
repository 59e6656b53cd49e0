/*
 * Converts a Word document to another format by driving Word through COM with jacob. change checks
 * the input path and derives a default output path, then opens the file read-only in a hidden Word
 * instance and saves it with the given format code. Once Word has started, change quits it in a
 * finally block. changeToHtml and changeToMht only pass the codes 8 and 9 to change.
 */
package com.pelnetro.ucap.word;

import com.jacob.activeX.ActiveXComponent;
import com.jacob.com.ComThread;
import com.jacob.com.Dispatch;
import com.jacob.com.Variant;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 利用jacob做word到html的转换
 */
public class WordUtils {

	private static final Log LOG = LogFactory.getLog(WordUtils.class);

	/**
	 * 通过Word把文档另存为iType指定的格式。
	 * @param docfile
	 *            String Office文档的全路径加文档名,例：F:\\file\\doctest.doc
	 * @param fileName
	 *            String 要转换成的文件名的全路径（即转换路径加文件名），<br>
	 *            例如：F:\\file\\doctest.html<br>
	 *            如果为null或空串，将保存在doc文件目录下。
	 * @param iType
	 *            int 7为转换为txt，8为转换为html，9为转换为MHT
	 */
	public static void change(String docfile, String fileName, int iType) {
		if (docfile == null) {
			return;
		}
		// The check ignores case and looks for .doc anywhere in the path, so a path that ends in
		// .docx also passes.
		if (docfile.toLowerCase().indexOf(".doc") < 0) {
			return;
		}
		if (fileName == null || "".equals(fileName)) {
			// The default path is built from the lower-cased input. For example,
			// F:\\file\\Test.DOC with type 8 becomes f:\\file\\test.html. For a type other than 7,
			// 8 or 9, no extension is appended.
			fileName = StringUtils.substringBeforeLast(docfile.toLowerCase(), ".doc");
			if (iType == 7) {
				fileName += ".txt";
			} else if (iType == 8) {
				fileName += ".html";
			} else if (iType == 9) {
				fileName += ".mht";
			}
		}

		ActiveXComponent app = null;
		try {
			app = new ActiveXComponent("Word.Application");
		} catch (UnsatisfiedLinkError e) {
			// A missing native jacob library shows up as an UnsatisfiedLinkError, so the method
			// prints a message and returns before any COM work starts.
			System.out.println("没有正确安装好jacob.dll");
			return;
		} catch (Exception ee) {
			ee.printStackTrace();
			return;
		}

		try {
			ComThread.InitSTA();
			app.setProperty("Visible", new Variant(false));
			Dispatch docs = app.getProperty("Documents").toDispatch();
			// Open's positional arguments are the file, ConfirmConversions false and ReadOnly
			// true, so the source is opened read-only.
			Dispatch doc = Dispatch.invoke(docs, "Open", Dispatch.Method, new Object[] { docfile, new Variant(false),
					new Variant(true) }, new int[1]).toDispatch();
			Dispatch.invoke(doc, "SaveAs", Dispatch.Method, new Object[] { fileName, new Variant(iType) },
					new int[1]);
			// The document is closed without saving changes, because SaveAs has already written
			// the converted file.
			Dispatch.call(doc, "Close", new Variant(false));
		} catch (Exception e) {
			LOG.error(e);
		} finally {
			// Quit and Release run even when Open or SaveAs throws, so the Word instance and the
			// COM thread setup are not left behind.
			app.invoke("Quit", new Variant[] {});
			ComThread.Release();
		}
	}

	public static void changeToHtml(String docfile, String htmlfile) {
		change(docfile, htmlfile, 8);
	}

	/**
	 * 转换为MHT
	 * @param docfile
	 * @param mhtfile
	 */
	public static void changeToMht(String docfile, String mhtfile) {
		change(docfile, mhtfile, 9);
	}

}
