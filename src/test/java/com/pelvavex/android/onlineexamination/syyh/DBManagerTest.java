/*
 * Runs DBManager against the Robolectric application and checks that a paper stays marked for
 * fetching until a copy dated today is stored, after which the stored copy reads back.
 */
package com.pelvavex.android.onlineexamination.syyh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.pelvavex.android.onlineexamination.syyh.entity.XingCe_Question;
import com.pelvavex.android.onlineexamination.syyh.utils.DBManager;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The stored-today rule that the timed paper rests on. */
@RunWith(RobolectricTestRunner.class)
public class DBManagerTest {

	@Test
	public void aPaperStoredOnAnotherDayIsFetchedAgain() {
		DBManager db = new DBManager(RuntimeEnvironment.getApplication());
		XingCe_Question paper = new Gson().fromJson(
				"{\"info\":{\"id\":\"7\",\"title\":\"t\",\"date\":\"2001-01-01\"}}", XingCe_Question.class);
		// The check stays true with nothing stored and again after a copy with an earlier date. It
		// turns false only once the stored date is today's.
		assertTrue(db.isInfoByTestpaperid("7"));
		db.addQuestion(paper);
		assertTrue(db.isInfoByTestpaperid("7"));
		// Uses the same yyyy-MM-dd form as the date field in the JSON.
		paper.getInfo().setDate(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
		db.addQuestion(paper);
		assertFalse(db.isInfoByTestpaperid("7"));
		assertEquals("t", db.getQuestion("7", db.getReadableDatabase()).getInfo().getTitle());
	}
}
