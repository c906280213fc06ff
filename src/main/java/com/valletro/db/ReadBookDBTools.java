/*
 * Keeps a local SQLite database with one article table and reads back every article of one book as
 * a list of column-name to string maps. The helper creates the table the first time the database
 * is opened, and each queryAllArticle call opens a readable connection and builds its list from
 * the cursor.
 */
package com.valletro.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * ReadBookDBTools-本地数据库操作类
 * @fileName ReadBookDBTools.java
 */
public class ReadBookDBTools extends SQLiteOpenHelper {

	public ReadBookDBTools(Context context) {
		super(context, "kxx_read.db", null, 1);
	}

	/**
	 * 首次使用时建表
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE article (_id INTEGER PRIMARY KEY AUTOINCREMENT, book_id TEXT, type_name TEXT, article_title TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * 查询某本书的全部文章
	 */
	public ArrayList<Map<String, Object>> queryAllArticle(String book_id){
		ArrayList<Map<String, Object>> list = new ArrayList<Map<String,Object>>();
		// The book id is bound as a query argument rather than written into the SQL, and a book
		// with no rows gives an empty list.
		Cursor cursor = getReadableDatabase().rawQuery("SELECT * FROM article WHERE book_id = ?", new String[]{book_id});
		try {
			while (cursor.moveToNext()) {
				Map<String, Object> map = new HashMap<String, Object>();
				for (int i = 0; i < cursor.getColumnCount(); i++) {
					map.put(cursor.getColumnName(i), cursor.getString(i));
				}
				list.add(map);
			}
		} finally {
			cursor.close();
		}
		return list;
	}
}
