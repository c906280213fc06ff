/*
 * Opens the catalogue page once under Robolectric with native graphics and saves a PNG of its
 * window. It first copies a local folder into the emulated external storage, then opens the page
 * with the book id and name taken from system properties. It waits for the catalogue with the test
 * class's helper and then draws the decor view into a bitmap of the same size.
 */
package com.valletro.read;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * 启动器：以 Robolectric 为宿主打开阅读拓展页面，并把界面截图存为 PNG
 * mvn test -Dtest=ReadingExpansionLauncher -Dsdcard=stubs/sdcard -Dbook_id=1 -Dbook_name=书名
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReadingExpansionLauncher {

	@Test
	public void launch() throws Exception {
		// Files.copy is called without a replace option, so the copy throws if a target file
		// already exists in the emulated storage.
		copy(new File(System.getProperty("sdcard", "stubs/sdcard")), Environment.getExternalStorageDirectory());
		Intent intent = new Intent().putExtra("book_id", System.getProperty("book_id")).putExtra("book_name", System.getProperty("book_name"));
		ReadingExpansion activity = Robolectric.buildActivity(ReadingExpansion.class, intent).setup().get();
		ReadingExpansionTest.waitForCatalogue(activity);
		View decor = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File png = new File("target/reading_expansion.png").getAbsoluteFile();
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("截图：" + png);
	}

	private static void copy(File from, File to) throws Exception {
		if (from.isDirectory()) {
			to.mkdirs();
			for (File child : from.listFiles()) {
				copy(child, new File(to, child.getName()));
			}
		} else {
			Files.copy(from.toPath(), to.toPath());
		}
	}
}
