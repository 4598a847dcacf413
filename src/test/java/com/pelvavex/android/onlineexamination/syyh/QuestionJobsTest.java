/*
 * Drives Question_Activity through Start. Each test opens a mode with its parameters and replays
 * space-separated actions such as taps, picks, waits, back and going offline. It then checks the
 * footer's "n/total", toasts, views, and the server's own records read back over HTTP. The login
 * preferences carry one sid per test, and the default proxy selector is put back after every test.
 */
package com.pelvavex.android.onlineexamination.syyh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvavex.android.onlineexamination.syyh.model.File_Tool;
import com.pelvavex.android.onlineexamination.syyh.model.HTTP_Tool;
import com.pelvavex.android.onlineexamination.syyh.utils.HttpUtil;

import java.net.ProxySelector;
import java.util.List;
import java.util.UUID;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * One test a job of Question_Activity, started as the app starts it (Start) against the exam
 * server stand-in, then the rules and error paths that the jobs rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class QuestionJobsTest {

	/**
	 * The selector as it was when this test instance was made. online() restores it after each
	 * test, so a test that replaces the system-wide selector does not carry that into the next.
	 */
	private final ProxySelector proxies = ProxySelector.getDefault();
	/**
	 * JUnit makes a new instance for each test, so every test starts without a sid and logs in
	 * under its own.
	 */
	private String sid;

	@After
	public void online() {
		ProxySelector.setDefault(proxies);
	}

	/** Logged in under a new sid unless one is set. */
	private void login() {
		// Setting sid back to null, as the resume test does, makes the next open log in under a
		// fresh sid.
		if (sid == null) {
			sid = UUID.randomUUID().toString();
			// commit() writes at once, so the login is in place before Start opens anything.
			Start.prefs().edit().putBoolean("login", true).putString("sid", sid).commit();
		}
	}

	/** Logged in, opens the mode and does the actions. */
	private Start open(String mode, String actions) throws Exception {
		login();
		Start s = new Start();
		s.open(mode, "", "");
		// "".split(" ") gives one empty token, which the check below skips, so "" means no
		// actions.
		for (String action : actions.split(" ")) {
			if (!action.isEmpty()) {
				s.act(action);
			}
		}
		return s;
	}

	/**
	 * Reads the server's state directly, to check what the app sent rather than what it shows.
	 */
	private JSONObject server(String path) throws Exception {
		Start.serve();
		return new JSONObject(HTTP_Tool.getData(host() + path));
	}

	private static String host() {
		return ((MyOnlineExamination_Application) RuntimeEnvironment.getApplication()).getUrl_host();
	}

	private static String footer(Start s) {
		return ((TextView) s.question.findViewById(R.id.q_footer_num)).getText().toString();
	}

	/**
	 * The resource id Robolectric recorded for the background, compared with R.drawable.tx_scs and
	 * tx_sc.
	 */
	private static int drawable(View v) {
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	@Test
	public void loginGate_opensFirst_refusesAnEmptyPassword_loadsOnLogin_closesWhenLeft() throws Exception {
		// No login() here, so the login screen comes up first, and the empty password "" draws the
		// refusal toast.
		Start s = new Start();
		s.open("xingce testpaper_id=1", "a", "");
		assertTrue(s.top instanceof User_Login_Activity);
		assertEquals("\u7528\u6237\u540d\u548c\u5bc6\u7801\u4e0d\u80fd\u4e3a\u7a7a", ShadowToast.getTextOfLatestToast());
		((TextView) s.top.findViewById(R.id.login_password)).setText("b");
		s.act("tap:login_ok");
		assertEquals("1/5", footer(s));
		assertTrue(Start.prefs().getBoolean("login", false));
		TextView timer = s.question.findViewById(R.id.head_back_question_startorend_time);
		// While paused for 5 s the timer stays at 89/59. After resume, 30 s brings it to 89/29, so
		// only running time counts.
		s.act("pause");
		s.act("wait:5000");
		assertEquals("89\u520659\u79d2", timer.getText().toString());
		s.act("resume");
		s.act("wait:30000");
		assertEquals("89\u520629\u79d2", timer.getText().toString());

		// With the login flag cleared, backing out of the login screen is expected to finish the
		// question screen too.
		Start.prefs().edit().putBoolean("login", false).commit();
		Start left = new Start();
		left.open("xingce testpaper_id=1", "", "");
		left.act("back");
		assertTrue(left.question.isFinishing());
	}

	@Test
	public void timedPaper_countsDownPausesAndIsStoredForTheDay() throws Exception {
		// After 61 s the head button pauses the timer and its text changes. The 5 s spent paused
		// are not counted: it reads 88/59 after the button resumes it and after a lifecycle pause,
		// then 88/29 once 30 s more pass.
		Start s = open("xingce testpaper_id=1", "wait:61000 tap:head_startorend");
		TextView timer = s.question.findViewById(R.id.head_back_question_startorend_time);
		assertEquals("\u6682\u505c", timer.getText().toString());
		s.act("wait:5000");
		s.act("tap:head_startorend");
		assertEquals("88\u520659\u79d2", timer.getText().toString());
		s.act("pause");
		s.act("wait:5000");
		s.act("resume");
		assertEquals("88\u520659\u79d2", timer.getText().toString());
		s.act("wait:30000");
		assertEquals("88\u520629\u79d2", timer.getText().toString());
		for (String head : new String[] { "head_startorend", "head_collect", "head_answercard", "head_submit" }) {
			assertTrue(s.shows().contains(head));
		}

		// Offline, the same paper still opens at 1/5, from the copy stored for the day.
		Start.offline();
		assertEquals("1/5", footer(open("xingce testpaper_id=1", "")));
	}

	@Test
	public void timedPaper_atZero_isSubmitted() throws Exception {
		// A wait of 600000 ms is expected to run this paper's timer to zero, which opens the
		// report.
		Start s = open("xingce testpaper_id=2", "pick:B wait:600000");
		assertTrue(s.top instanceof Answer_Report_Shijuan_Activity);
	}

	@Test
	public void answering_eachQuestionType() throws Exception {
		// Picking B moves on to 2/5. Going back shows B with the #e8e8e8 background.
		Start s = open("xingce testpaper_id=1", "pick:B");
		assertEquals("2/5", footer(s));
		s.act("tap:q_footer_up");
		assertEquals(Color.parseColor("#e8e8e8"),
				((ColorDrawable) s.page().findViewWithTag("B").getBackground()).getColor());
		s.act("tap:q_footer_next");
		// Picking on question 2 keeps it at 2/5. On question 3, C then A are both kept, and the
		// card lists them in pick order as "C,A".
		s.act("pick:A");
		assertEquals("2/5", footer(s));
		s.act("tap:q_footer_next");
		s.act("pick:C");
		s.act("pick:A");
		s.act("tap:q_footer_next");
		s.act("type:120");
		s.act("tap:q_q_i_submit");
		assertEquals("\u63d0\u4ea4\u6210\u529f!", ShadowToast.getTextOfLatestToast());
		// After the typed answer is submitted, the page shows the question's material.
		assertTrue(Start.text(s.page()).contains("\u6750\u6599\u7b2c\u4e8c\u53e5"));
		s.act("tap:head_answercard");
		String card = Start.text(s.top.getWindow().getDecorView());
		assertTrue(card, card.contains("1. B") && card.contains("2. A") && card.contains("3. C,A")
				&& card.contains("4. 120"));
	}

	@Test
	public void answering_nightColours_andTheNetworkToast() throws Exception {
		// With night=true, a picked option gets #353535 instead of #e8e8e8.
		Start s = open("xingce testpaper_id=1 night=true", "tap:q_footer_next pick:A");
		assertEquals(Color.parseColor("#353535"),
				((ColorDrawable) s.page().findViewWithTag("A").getBackground()).getColor());
		// Submitting the typed answer offline gives the network-failure toast.
		s.act("offline");
		s.act("tap:q_footer_next");
		s.act("tap:q_footer_next");
		s.act("type:x");
		s.act("tap:q_q_i_submit");
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("\u7f51\u7edc\u8fde\u63a5\u5931\u8d25"));
	}

	@Test
	public void moving_byButtonsAndSwipe_withToastsAtTheEnds() throws Exception {
		Start s = open("xingce testpaper_id=1", "tap:q_footer_up");
		assertEquals("\u8fd9\u662f\u7b2c\u4e00\u9898.", ShadowToast.getTextOfLatestToast());
		((android.support.v4.view.ViewPager) s.question.findViewById(R.id.q_body)).setCurrentItem(4);
		assertEquals("5/5", footer(s));
		s.act("tap:q_footer_next");
		assertEquals("\u5df2\u7ecf\u662f\u6700\u540e\u4e00\u9898\u4e86.", ShadowToast.getTextOfLatestToast());
		s.act("tap:q_footer_up");
		assertEquals("4/5", footer(s));
	}

	@Test
	public void pictures_titleImage_material_fullSize() throws Exception {
		Start s = open("xingce testpaper_id=1", "tap:q_footer_next");
		// The title image has loaded, so the loading view is GONE.
		ImageView image = s.page().findViewById(R.id.q_j_text_img);
		assertNotNull(image.getDrawable());
		assertEquals(View.GONE, s.page().findViewById(R.id.isloading_jud_rl).getVisibility());
		s.act("tap:q_j_text_img");
		assertTrue(s.top instanceof Exam_ShowPic_Activity);
		s.act("back");
		s.act("tap:q_footer_next");
		s.act("tap:q_footer_next");
		TextView material = s.page().findViewById(R.id.q_j_info_text);
		assertTrue(material.isShown());
		// The material on question 4 holds exactly one ImageSpan, served through the image getter.
		assertEquals(1, ((Spanned) material.getText()).getSpans(0, material.length(), ImageSpan.class).length);
	}

	@Test
	public void pictures_failedDownload_offersARetry() throws Exception {
		// Paper 2's picture fails to load, so the loading view shows the retry text. Blanking it
		// and tapping restores the text, which means the retry failed as well.
		Start s = open("xingce testpaper_id=2", "");
		View loading = s.page().findViewById(R.id.isloading_jud_rl);
		TextView text = loading.findViewById(R.id.isloading_tx);
		assertTrue(loading.isShown());
		assertEquals("\u70b9\u51fb\u91cd\u65b0\u52a0\u8f7d", text.getText().toString());
		text.setText("");
		s.act("tap:isloading_jud_rl");
		assertEquals("\u70b9\u51fb\u91cd\u65b0\u52a0\u8f7d", text.getText().toString());
	}

	@Test
	public void collect_togglesTheQuestionShown() throws Exception {
		// Collecting question 2 switches the star to tx_scs, and the server's collected list for
		// bank 3_5_1 begins with tid 102. A second tap switches it back to tx_sc.
		Start s = open("xingce testpaper_id=1", "tap:q_footer_next tap:head_collect");
		View star = s.question.findViewById(R.id.head_back_question_collect_img);
		assertEquals("\u6536\u85cf\u6210\u529f!", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.tx_scs, drawable(star));
		assertEquals("102", server("/user/storeques/pid_id/3_5_1/sid/" + sid).getJSONArray("bodys")
				.getJSONObject(0).getJSONArray("tid").getString(0));
		s.act("tap:head_collect");
		assertEquals("\u53d6\u6d88\u6536\u85cf!", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.tx_sc, drawable(star));
	}

	@Test
	public void answerCard_picksAQuestion() throws Exception {
		// Picking 4 on the answer card jumps to 4/5.
		Start s = open("xingce testpaper_id=1", "tap:head_answercard card:4");
		assertEquals("4/5", footer(s));
	}

	@Test
	public void submit_noneAnswered_showsOnlyTheInfoDialog() throws Exception {
		// With nothing answered only the yes button shows. Yes opens nothing, so top stays null.
		Start s = open("xingce testpaper_id=1", "tap:head_submit");
		assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.s_appupdate_ok_no).getVisibility());
		s.act("yes");
		assertEquals(null, s.top);
	}

	@Test
	public void submit_someUnanswered_asksThenReports_andReviewsFromTheReport() throws Exception {
		// Q1 gets B and q3 gets C,A, so submit asks first and top is still null. Yes opens the
		// report, whose testid is used to read the stored answers.
		Start s = open("xingce testpaper_id=1", "pick:B tap:q_footer_next pick:C pick:A tap:head_submit");
		assertEquals(null, s.top);
		s.act("yes");
		String testid = s.top.getIntent().getStringExtra("testid");
		JSONObject proinfos = server("/page/doanswer/id/1/testid/" + testid + "/sid/" + sid).getJSONObject("proinfos");
		assertEquals("B", proinfos.getJSONObject("101").getString("panswers"));
		assertEquals("C,A", proinfos.getJSONObject("103").getString("panswers"));
		// The report's summary is expected to begin with the count 2.
		assertTrue(((TextView) s.top.findViewById(R.id.card_info)).getText().toString().startsWith("\u7b54\u5bf9 2 "));
		// Reviewing from the card opens question 3 with the submit button GONE. The page holds
		// "A,C", and my answer is in #619916.
		s.act("card:3");
		assertEquals("3/5", footer(s));
		assertEquals(View.GONE, s.question.findViewById(R.id.head_submit).getVisibility());
		assertTrue(Start.text(s.page()).contains("A,C"));
		assertEquals(Color.parseColor("#619916"), ((TextView) s.page().findViewById(R.id.q_a_nda)).getCurrentTextColor());
	}

	@Test
	public void submit_allAnswered_offline_savesThePaperForItsReview() throws Exception {
		// Submitting offline passes isOffLine=true to the report. Later, test_id=0 with sort_id=1
		// reviews the saved B for paper 2.
		Start s = open("xingce testpaper_id=2", "pick:B offline tap:head_submit");
		assertTrue(s.top.getIntent().getBooleanExtra("isOffLine", false));
		s.act("back");
		assertTrue(s.question.isFinishing());
		Start review = open("finished testpaper_id=2 test_id=0 sort_id=1", "");
		assertEquals("B", ((TextView) review.page().findViewById(R.id.q_a_nda)).getText().toString());
	}

	@Test
	public void topicPractice_loadsCountsUpAndSubmitsInTheBackground() throws Exception {
		// In topic practice the timer counts up, shown as 00/03 here. The answer card's intent
		// carries the subanswer URL and "21-101-1,", which is body 21, tid 101 and option 1 for A,
		// each entry ending in a comma.
		Start s = open("zhuanxiang pid_id=3_5_1 nums=3", "wait:2000 pick:A tap:head_answercard");
		assertEquals("2/3", footer(s));
		assertEquals("00\u520603\u79d2", ((TextView) s.question.findViewById(R.id.head_back_question_startorend_time))
				.getText().toString());
		assertTrue(s.top.getIntent().getStringExtra("url").contains("/zhuanxiang/subanswer/zxid/5/nums/3/iv/"));
		assertEquals("21-101-1,", s.top.getIntent().getStringExtra("answers"));
		s.act("back");
		s.act("pick:B");
		s.act("tap:head_submit");
		s.act("yes");
		assertTrue(s.top instanceof Answer_Report_ZhuanXiang_Activity);
		// The practice submit runs in the background, so this polls up to 50 times, 100 ms apart,
		// until the wrong-question practice for the bank gets a non-empty iv.
		for (int i = 0; i < 50 && "".equals(server("/zhuanxiang/initwrAjaxPaper/pid_id/3_5_1/nums/5/sid/" + sid)
				.getString("iv")); i++) {
			Thread.sleep(100);
		}
		Start wrong = open("wrong pid_id=3_5_1 num=5", "tap:head_collect");
		// Two questions are in the wrong-question set here. After their submit, the submit button
		// is clickable again.
		assertEquals("1/2", footer(wrong));
		assertEquals("\u6536\u85cf\u6210\u529f!", ShadowToast.getTextOfLatestToast());
		wrong.act("pick:B");
		wrong.act("tap:head_submit");
		wrong.act("yes");
		assertTrue(wrong.question.findViewById(R.id.head_submit).isClickable());
	}

	@Test
	public void collectedQuestions_showTheServersErrorOrAllCollected() throws Exception {
		// With nothing collected, the toast shows the server's error text after the app's own.
		// Once tid 103 is inserted on the server, the collect mode opens at 1/1 with the star set.
		open("collect pid_id=3_5_1", "");
		assertEquals("\u83b7\u53d6\u6570\u636e\u5931\u8d25!\u6ca1\u6709\u6536\u85cf\u7684\u9898\u76ee",
				ShadowToast.getTextOfLatestToast());
		server("/user/insert/sid/" + sid + "/id/103");
		Start s = open("collect pid_id=3_5_1", "");
		assertEquals("1/1", footer(s));
		assertEquals(R.drawable.tx_scs, drawable(s.question.findViewById(R.id.head_back_question_collect_img)));
	}

	@Test
	public void review_showsTheEarlierAnswersFromSortId() throws Exception {
		login();
		Start.serve();
		// Posts "11-101-1|" straight to the server, which is option 1 on tid 101, and uses the
		// returned flag as the test_id to review. My answer shows as A in #c31f28.
		String flag = new JSONObject(HttpUtil.getData(RuntimeEnvironment.getApplication(),
				host() + "/page/subAnswer/id/1/starttime/5/sid/" + sid,
				List.of(new BasicNameValuePair("answers", "11-101-1|")), 2)).getString("flag");
		Start s = open("finished testpaper_id=1 test_id=" + flag + " sort_id=1", "");
		assertEquals("1/5", footer(s));
		TextView mine = s.page().findViewById(R.id.q_a_nda);
		assertEquals("A", mine.getText().toString());
		assertEquals(Color.parseColor("#c31f28"), mine.getCurrentTextColor());
		assertEquals("\u5e38\u8bc6\u5224\u65ad", ((TextView) s.page().findViewById(R.id.q_a_kd_text)).getText().toString());
	}

	@Test
	public void resume_fromTheServerThenTheLocalFile_atTheFirstUnanswered() throws Exception {
		// Leaving after a pick and choosing yes saves 102:A on the server. Resuming lands on 1/5,
		// the first unanswered question, with submit shown.
		open("xingce testpaper_id=1", "tap:q_footer_next pick:A back yes");
		assertEquals("A", server("/page/GetsSave/id/1/sid/" + sid).getString("102"));
		Start timed = open("unfinished testpaper_id=1 isxingce=true", "");
		assertEquals("1/5", footer(timed));
		assertTrue(timed.shows().contains("head_submit"));

		// A new sid has nothing saved on the server, so the local file isunfinished1 with 101:B is
		// used, and resuming opens 2/5.
		sid = null;
		new File_Tool().writeFileSdcardFile("isunfinished1", "{\"101\":\"B\"}");
		Start s = open("unfinished testpaper_id=1", "");
		assertEquals("2/5", footer(s));
		s.act("tap:q_footer_up");
		assertEquals(Color.parseColor("#e8e8e8"),
				((ColorDrawable) s.page().findViewWithTag("B").getBackground()).getColor());
	}

	@Test
	public void leave_asksToSaveOnlyAfterAPick() throws Exception {
		// Back with no pick finishes at once with result 10001. After a pick, back waits on the
		// dialog, and no then finishes with the same code.
		Start s = open("xingce testpaper_id=1", "back");
		assertEquals(10001, shadowOf(s.question).getResultCode());
		s = open("xingce testpaper_id=1", "pick:B back");
		assertFalse(s.question.isFinishing());
		s.act("no");
		assertEquals(10001, shadowOf(s.question).getResultCode());
		assertTrue(s.question.isFinishing());
	}
}
