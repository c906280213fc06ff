/*
 * Robolectric tests of the ReadingExpansion page covering the title and close button, the
 * catalogue tree read from files on external storage, the article list from the local database,
 * the notes-and-corrections list, and the update check against a local HTTPS stub. The page loads
 * on background threads and posts its results to the main looper. The helpers therefore poll,
 * idling that looper every 10 ms for up to 500 tries, which is about five seconds.
 */
package com.valletro.read;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valletro.db.ReadBookDBTools;
import com.yingjie.kxx.single7132.R;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import javax.net.ssl.HttpsURLConnection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.UpdateServer;

/**
 * 阅读拓展页面测试：打开、目录、文章、笔记纠错、检查更新
 */
@RunWith(RobolectricTestRunner.class)
public class ReadingExpansionTest {

	/**
	 * setup() takes the activity through creation to resumed and visible, with both extras set
	 * even when they are null.
	 */
	private static ReadingExpansion open(String book_id, String book_name) {
		Intent intent = new Intent().putExtra("book_id", book_id).putExtra("book_name", book_name);
		return Robolectric.buildActivity(ReadingExpansion.class, intent).setup().get();
	}

	/**
	 * 等待后台线程读完目录并经主线程挂到界面，返回目录根布局
	 */
	static LinearLayout waitForCatalogue(ReadingExpansion activity) throws InterruptedException {
		LinearLayout content = (LinearLayout) activity.findViewById(R.id.content);
		// The page adds a single root layout to content once loading ends, even when the catalogue
		// is empty, so any child means loading finished. If that never happens the method returns
		// null.
		for (int i = 0; i < 500 && content.getChildCount() == 0; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return (LinearLayout) content.getChildAt(0);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static void write(File file, String text) throws Exception {
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes("UTF-8"));
	}

	/**
	 * 点检查更新：版本信息在后台线程获取，点击当时不弹框，取回后经主线程弹出
	 */
	private static Dialog checkUpdate(ReadingExpansion activity) throws InterruptedException {
		// The reset keeps a dialog from an earlier check from ending the wait at once, and the
		// null check after the click shows that the dialog is not opened synchronously.
		ShadowDialog.reset();
		activity.findViewById(R.id.top_right).performClick();
		assertNull(ShadowDialog.getLatestDialog());
		for (int i = 0; i < 500 && ShadowDialog.getLatestDialog() == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void titleShowsBookNameOrNoneAndTopLeftCloses() {
		assertEquals("语文", text(open("1", "语文").getWindow().getDecorView(), R.id.top_center));
		// This activity is built without any intent, so the title falls back to its default text.
		ReadingExpansion none = Robolectric.buildActivity(ReadingExpansion.class).setup().get();
		assertEquals("暂无", text(none.getWindow().getDecorView(), R.id.top_center));
		none.findViewById(R.id.top_left).performClick();
		assertTrue(none.isFinishing());
	}

	@Test
	public void catalogueTreeGroupsAndChapterPick() throws Exception {
		// This setup gives a two-level tree. Entry 7/u1 has its own list at 7/u1/u1.clg and is
		// expected as a group, while 7/c3 has only a .tit file and is expected as a plain chapter
		// row.
		File books = new File(Environment.getExternalStorageDirectory(), "KXX_7132/book_download");
		// The second title embeds an img tag whose ClientGetPicPath prefix is expected to resolve
		// into book_download, where the 8x8 PNG is written below.
		write(new File(books, "7/7.clg"), "[{\"T\":\"第一单元\",\"P\":\"7/u1\"},{\"T\":\"第三课<img src=\\\"ClientGetPicPath/7/p.png\\\">\",\"P\":\"7/c3\"}]");
		write(new File(books, "7/u1/u1.clg"), "[{\"T\":\"第一课\",\"P\":\"7/u1/c1\"},{\"T\":\"第二课\",\"P\":\"7/u1/c2\"}]");
		for (String tit : new String[]{"7/u1/c1.tit", "7/u1/c2.tit", "7/c3.tit"}) {
			write(new File(books, tit), "");
		}
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(new File(books, "7/p.png")));
		ReadingExpansion activity = open("7", "语文");
		LinearLayout tree = waitForCatalogue(activity);
		assertEquals(2, tree.getChildCount());

		View group = tree.getChildAt(0);
		TextView group_item = (TextView) group.findViewById(R.id.group_item);
		LinearLayout group_down = (LinearLayout) group.findViewById(R.id.group_down);
		View left_image = group.findViewById(R.id.left_image);
		assertEquals("第一单元", group_item.getText().toString());
		assertEquals(2, group_down.getChildCount());
		assertEquals("第二课", text(group_down.getChildAt(1), R.id.title));
		assertTrue(group_down.getChildAt(0).getPaddingLeft() > group_item.getPaddingLeft());
		assertEquals(View.GONE, group_down.getVisibility());
		// Each click on the group title toggles the child list and swaps the arrow drawable
		// between down and up.
		group_item.performClick();
		assertEquals(View.VISIBLE, group_down.getVisibility());
		assertEquals(R.drawable.w_group_up, shadowOf(left_image.getBackground()).getCreatedFromResId());
		group_item.performClick();
		assertEquals(View.GONE, group_down.getVisibility());
		assertEquals(R.drawable.w_group_down, shadowOf(left_image.getBackground()).getCreatedFromResId());

		TextView chapter = (TextView) tree.getChildAt(1);
		ImageSpan[] images = ((Spanned) chapter.getText()).getSpans(0, chapter.length(), ImageSpan.class);
		// A width of 8 matches the PNG written above, so the span's drawable came from that file.
		assertEquals(8, images[0].getDrawable().getIntrinsicWidth());
		chapter.performClick();
		assertTrue(activity.isFinishing());
		assertEquals(100000001, shadowOf(activity).getResultCode());
		Intent result = shadowOf(activity).getResultIntent();
		assertEquals("7/c3", result.getStringExtra("read_page"));
		assertEquals("1", result.getStringExtra("temp"));
		assertEquals(ReadPage.class.getName(), result.getComponent().getClassName());

		// 没有目录文件的书：目录为空，页面照常可用
		ReadingExpansion empty = open("404", null);
		// A root layout is still attached when the book has no catalogue file, so this gets a
		// childless layout and not null.
		assertEquals(0, waitForCatalogue(empty).getChildCount());
		empty.findViewById(R.id.top_title_2).performClick();
		assertEquals(View.VISIBLE, empty.findViewById(R.id.article_list).getVisibility());
	}

	@Test
	public void articlesOfTheBookFromDatabase() {
		// The helper opens the same database file the page reads, so the rows inserted here are
		// the ones the article tab lists.
		SQLiteDatabase db = new ReadBookDBTools(RuntimeEnvironment.getApplication()).getWritableDatabase();
		// Two rows belong to book 5 and one to book 6, and the loop below expects book 5's two
		// rows in insertion order.
		String[][] rows = {{"5", "阅读", "春晓"}, {"5", "练习", "静夜思"}, {"6", "阅读", "江雪"}};
		for (String[] row : rows) {
			ContentValues values = new ContentValues();
			values.put("book_id", row[0]);
			values.put("type_name", row[1]);
			values.put("article_title", row[2]);
			db.insert("article", null, values);
		}
		ReadingExpansion activity = open("5", "唐诗");
		activity.findViewById(R.id.top_title_2).performClick();
		ListView list = (ListView) activity.findViewById(R.id.article_list);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(2, list.getAdapter().getCount());
		for (int i = 0; i < 2; i++) {
			View row = list.getAdapter().getView(i, null, list);
			// Each row renders into a WebView, and its HTML must contain the book name, the type
			// in square brackets and the title, e.g. [阅读] and 春晓 for row 0.
			String data = shadowOf((android.webkit.WebView) row.findViewById(R.id.message_web)).getLastLoadDataWithBaseURL().data;
			assertTrue(data, data.contains("唐诗") && data.contains("[" + rows[i][1] + "]") && data.contains(rows[i][2]));
		}
		// Book 8 has no rows, and its adapter is empty even without opening the article tab.
		assertEquals(0, ((ListView) open("8", "无文章").findViewById(R.id.article_list)).getAdapter().getCount());
	}

	@Test
	public void notesAndCorrectionsList() throws Exception {
		ReadingExpansion activity = open("1", "语文");
		File pic = new File(RuntimeEnvironment.getApplication().getFilesDir(), "note.png");
		Bitmap.createBitmap(40, 180, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(pic));
		Map<String, Object> note = new HashMap<String, Object>();
		// A wnflag of 1 is expected to show as a note and 0 as a correction. The correction has no
		// content and a picture path that does not exist, so both of its views are expected to be
		// hidden.
		note.put("wnflag", "1");
		note.put("Content", "要点");
		note.put("Createtime", "2026-12-16");
		note.put("pic1address", pic.getPath());
		Map<String, Object> wrong = new HashMap<String, Object>();
		wrong.put("wnflag", "0");
		wrong.put("pic2address", "/nothing/here.png");
		// The list is a static field of the page, and it is filled after the page opens but before
		// the tab click that shows it.
		ReadingExpansion.allWrongTitleList.add(note);
		ReadingExpansion.allWrongTitleList.add(wrong);

		activity.findViewById(R.id.top_title_3).performClick();
		ListView list = (ListView) activity.findViewById(R.id.article_note_list);
		assertEquals(View.VISIBLE, list.getVisibility());
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("笔记", text(first, R.id.error_page_list_item_up_typename));
		assertEquals("要点", text(first, R.id.error_page_list_item_errorContent));
		assertEquals("2026-12-16", text(first, R.id.error_page_list_item_data));
		assertEquals(View.VISIBLE, first.findViewById(R.id.image_layout).getVisibility());
		ImageView image = (ImageView) first.findViewById(R.id.error_page_list_item_image_1);
		// The picture is 180 pixels tall in the file but 90 in the view, so the list shows it at
		// half height.
		assertEquals(90, ((BitmapDrawable) image.getDrawable()).getBitmap().getHeight());
		View second = list.getAdapter().getView(1, null, list);
		assertEquals("纠错", text(second, R.id.error_page_list_item_up_typename));
		assertEquals(View.GONE, second.findViewById(R.id.error_page_list_item_errorContent).getVisibility());
		assertEquals(View.GONE, second.findViewById(R.id.image_layout).getVisibility());

		// Delivering result code 10000007 must clear what the note adapter shows.
		activity.onActivityResult(0, 10000007, null);
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void updateCheckDownloadsAndStartsInstaller() throws Exception {
		// The stub serves files by request path from this folder. The version file is therefore
		// fetched as app/MobileAppVersiondxb.xml, and the package as app/kxx.apk, which is the
		// path in its url.
		File folder = Files.createTempDirectory("update").toFile();
		write(new File(folder, "app/MobileAppVersiondxb.xml"), "<update><upDateLog>修复若干问题</upDateLog><url>https://update.example/app/kxx.apk</url></update>");
		byte[] apk = new byte[5000];
		// A fixed seed makes the 5000 package bytes repeatable, and they are compared byte for
		// byte after the download.
		new Random(1).nextBytes(apk);
		Files.write(new File(folder, "app/kxx.apk").toPath(), apk);
		// Port 0 lets the system pick a free port. HTTPS traffic is sent there through the proxy
		// properties, and the default socket factory trusts the stub's certificate.
		ServerSocket server = UpdateServer.start(folder, 0);
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", "" + server.getLocalPort());
		HttpsURLConnection.setDefaultSSLSocketFactory(UpdateServer.context.getSocketFactory());
		try {
			ReadingExpansion activity = open("1", "语文");
			Dialog dialog = checkUpdate(activity);
			assertEquals("修复若干问题", text(dialog.getWindow().getDecorView(), R.id.f_update_content));
			dialog.findViewById(R.id.f_download_ok).performClick();
			Intent install = null;
			// The install intent starts only after the download thread posts completion and the
			// main looper runs it, so this loop polls for it.
			for (int i = 0; i < 500 && install == null; i++) {
				Thread.sleep(10);
				shadowOf(Looper.getMainLooper()).idle();
				install = shadowOf(activity).getNextStartedActivity();
			}
			File file = new File(Environment.getExternalStorageDirectory(), "KXX_7132/kxx.apk");
			assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
			assertEquals(Intent.ACTION_VIEW, install.getAction());
			assertEquals(Uri.fromFile(file), install.getData());
			assertEquals("application/vnd.android.package-archive", install.getType());

			dialog = checkUpdate(activity);
			dialog.findViewById(R.id.f_download_exit).performClick();
			assertFalse(dialog.isShowing());

			// 服务器上没有版本文件：显示内置说明
			new File(folder, "app/MobileAppVersiondxb.xml").delete();
			// With the version file deleted, the stub answers 404 with an empty body, and the
			// dialog is expected to show built-in text instead of an update log.
			assertTrue(text(checkUpdate(activity).getWindow().getDecorView(), R.id.f_update_content).startsWith("『开心学』"));

			// 无网络：提示且不弹对话框
			ShadowDialog.reset();
			ConnectivityManager cm = activity.getSystemService(ConnectivityManager.class);
			// With no active network, the click must show a toast and no dialog; ShadowDialog was
			// reset first so an earlier dialog does not count.
			shadowOf(cm).setActiveNetworkInfo(null);
			activity.findViewById(R.id.top_right).performClick();
			assertEquals("连接网络失败，请检查网络设置", ShadowToast.getTextOfLatestToast());
			assertNull(ShadowDialog.getLatestDialog());
		} finally {
			// Closing the socket makes accept throw, which ends the stub's serving thread.
			// Clearing the proxy properties lets later tests connect directly.
			server.close();
			System.clearProperty("https.proxyHost");
			System.clearProperty("https.proxyPort");
		}
	}
}
