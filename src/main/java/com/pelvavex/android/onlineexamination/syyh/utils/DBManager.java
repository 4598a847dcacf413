package com.pelvavex.android.onlineexamination.syyh.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.pelvavex.android.onlineexamination.syyh.entity.XingCe_Question;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Papers stored on the device, one row a paper id with the day it was stored and the paper as
 * JSON.
 */
public class DBManager extends SQLiteOpenHelper {

	private Gson gson = new Gson();

	public DBManager(Context context) {
		super(context, "onlineexamination.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE paper (id TEXT PRIMARY KEY, date TEXT, json TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS paper");
		onCreate(db);
	}

	/**
	 * True when no copy of the paper dated today is stored, so the caller fetches it.
	 */
	public boolean isInfoByTestpaperid(String id) {
		Cursor c = getReadableDatabase().rawQuery(
				"SELECT 1 FROM paper WHERE id = ? AND date = ?",
				new String[] { id,
						new SimpleDateFormat("yyyy-MM-dd").format(new Date()) });
		try {
			return !c.moveToFirst();
		} finally {
			c.close();
		}
	}

	/**
	 * Stores the paper under its id with its date, replacing an older copy.
	 */
	public void addQuestion(XingCe_Question question) {
		ContentValues values = new ContentValues();
		values.put("id", question.getInfo().getId());
		values.put("date", question.getInfo().getDate());
		values.put("json", gson.toJson(question));
		getWritableDatabase().replace("paper", null, values);
	}

	/**
	 * The stored paper, or null when there is none.
	 */
	public XingCe_Question getQuestion(String id, SQLiteDatabase db) {
		Cursor c = db.rawQuery("SELECT json FROM paper WHERE id = ?",
				new String[] { id });
		try {
			return c.moveToFirst() ? gson.fromJson(c.getString(0),
					XingCe_Question.class) : null;
		} finally {
			c.close();
		}
	}
}
