/*
 * Shows an exam paper one question per page in a ViewPager and records the user's answers.
 * onCreate reads mode flags from the launching Intent. Once the user is logged in, init starts one
 * loading AsyncTask for each flag that is set. Each task fills the shared question field and then
 * calls setView, which builds the flat tid_list and the per-body my_question_list before
 * setupViewPager attaches the pages. Pages are built on demand by getType, whose option handlers
 * write answers back into my_question_list through tid_list. Submitting, collecting, saving
 * progress and downloading images run as further AsyncTasks that read the same lists and send
 * requests to the host given by app_data.
 */
package com.pelvavex.android.onlineexamination.syyh;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelvavex.android.onlineexamination.syyh.entity.My_Bodys;
import com.pelvavex.android.onlineexamination.syyh.entity.My_QuestionInfo;
import com.pelvavex.android.onlineexamination.syyh.entity.My_Question_Number;
import com.pelvavex.android.onlineexamination.syyh.entity.XingCe_Question;
import com.pelvavex.android.onlineexamination.syyh.entity.XingCe_Question_Baseinfo;
import com.pelvavex.android.onlineexamination.syyh.entity.XingCe_Question_Body;
import com.pelvavex.android.onlineexamination.syyh.entity.XingCe_Question_Proinfo;
import com.pelvavex.android.onlineexamination.syyh.model.File_Tool;
import com.pelvavex.android.onlineexamination.syyh.model.HTTP_Tool;
import com.pelvavex.android.onlineexamination.syyh.utils.BitmapUtils;
import com.pelvavex.android.onlineexamination.syyh.utils.DBManager;
import com.pelvavex.android.onlineexamination.syyh.utils.HttpUtil;
import com.pelvavex.android.onlineexamination.syyh.utils.OffNetException;
import com.pelvavex.android.onlineexamination.syyh.utils.Tools;
import com.pelvavex.android.onlineexamination.syyh.utils.URLImageParser;
import com.pelvavex.android.onlineexamination.syyh.view.Pop_Question_Submit_ISFinished;
import com.pelvavex.android.onlineexamination.syyh.view.Pop_Question_Submit_ISnull;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The timer depends on the mode. In paper mode (isxingce) a CountDownTimer counts down from the
 * paper's time limit and submits at zero. In zhuanxiang mode the Chronometer counts up. Both write
 * their text into tvTimeCounter, which is also what timeLimitPause parses back and what gets
 * passed on to the answer card and report screens.
 */
public class Question_Activity extends BaseActivity {

	private boolean isLogin;
	private ProgressDialog progressDialog;
	private Toast toast;
	private ViewPager vpContent;
	private XingCePagerAdapter adapter;
	private TextView q_footer_num;
	private XingCe_Question question;
	private XingCe_Question_Proinfo proinfos;
	private DBManager sqlite;
	private String bg_notSelect;
	private String bg_selected;
	private MyOnlineExamination_Application app_data;
	/**
	 * One letter per option index, A to J. Option rows are tagged with these letters, so a
	 * question can have at most ten options.
	 */
	private ArrayList<String> sort_en = new ArrayList<String>();
	private ImageView head_back_question_collect_img;
	/**
	 * Answer list JSON handed in by a report screen. When present, the answer card gets this
	 * string instead of the live answers.
	 */
	private String my_question_list_fromReport;
	/**
	 * One entry per question body, each holding an answer record per tid in server order. Every
	 * answer read or write goes through this list.
	 */
	private ArrayList<My_Bodys> my_question_list = new ArrayList<My_Bodys>();
	/**
	 * Flat page index to (body index, index inside body, tid). For example, bodies holding 3 and 2
	 * tids give 5 entries, and page 3 maps to body 1, position 0.
	 */
	private ArrayList<My_Question_Number> tid_list = new ArrayList<My_Question_Number>();
	private RelativeLayout head_answercard;

	/**
	 * Tid of the page on screen, kept current by onPageSelected. Collecting and typed-answer
	 * submits use it as the question id.
	 */
	private String new_question_id = null;
	/**
	 * Tid to saved answer for a resumed paper. It is filled by Get_XingCe_DATA_Task and applied in
	 * setView.
	 */
	private HashMap<String, String> isunfinished_my_question_list = new HashMap<String, String>();
	private RelativeLayout head_collect;
	private String pid_id;
	private Handler handler;
	private Runnable nextQuestionTask;
	private RelativeLayout head_submit;
	/**
	 * Milliseconds left on the countdown whenever it is not running. timeLimitStart builds a new
	 * timer from this value.
	 */
	private long currentTime;
	private RelativeLayout rlTimeCounter;
	private Chronometer tvTimeCounter;
	private MyCount myCount;
	private ImageView head_back;
	/**
	 * Wall-clock time set in setView. Elapsed seconds from it are sent with the answer card and
	 * with the paper submit.
	 */
	long starttime = 0;
	/**
	 * Total page count, set from tid_list.size() in setView and returned by the adapter's
	 * getCount.
	 */
	private int sum = 0;
	/**
	 * Zero-based index of the current page. The footer shows num + 1.
	 */
	private int num = 0;
	/**
	 * Review mode. Option taps are ignored and getType adds the answer and analysis block under
	 * each question.
	 */
	private boolean isanswer = false;
	private boolean isxingce = false;
	private boolean iszhuanxiang = false;
	private boolean iswrong_question = false;
	private boolean iscollect_exams = false;
	private boolean isFinished = false;
	private boolean isunfinished = false;

	/**
	 * Set when the user picks an option and cleared by is_Submit. finishActivity asks about saving
	 * only while it is true.
	 */
	private boolean isuse = false;
	private String testpaper_id;
	private String test_id;
	private Gson gson = new Gson();
	/**
	 * Value returned by the zhuanxiang init request. It stays 0 until Get_ZhuanXiang_DATA_Task
	 * reads it and is used in the submit URL.
	 */
	private int iv = 0;
	/**
	 * Makes the first onResume after init skip restarting the countdown, since setView starts it
	 * once the data arrives.
	 */
	private boolean isFirstLoad;
	private int containerWidth;
	private boolean isTimeLimitRunning;
	/**
	 * Question count requested for zhuanxiang mode. It is read from the Intent and sent in the
	 * load and submit URLs.
	 */
	private int nums;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A single Toast is reused, so each setText/show replaces the current message instead of
		// queueing another.
		toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		app_data = (MyOnlineExamination_Application) getApplicationContext();
		handler = new Handler();
		// Posted with a delay after a single-choice tap so the selection is drawn before the pager
		// moves on.
		nextQuestionTask = new Runnable() {

			@Override
			public void run() {
				next_Question();
			}
		};
		// The mode flags decide which loading task init starts, which header buttons setView shows
		// and how submitting works.
		isanswer = getIntent().getBooleanExtra("isanswer", false);
		isxingce = getIntent().getBooleanExtra("isxingce", false);
		iszhuanxiang = getIntent().getBooleanExtra("iszhuagnxiang", false);
		iswrong_question = getIntent().getBooleanExtra("iswrong_question",
				false);
		iscollect_exams = getIntent().getBooleanExtra("iscollect_exams", false);
		isFinished = getIntent().getBooleanExtra("isFinished", false);
		isunfinished = getIntent().getBooleanExtra("isunfinished", false);
		my_question_list_fromReport = getIntent().getStringExtra(
				"my_question_list_fromReport");
		// sort_en order matters: index i is the tag and label of option row i, and replace_Answer
		// maps the same letters to 1 to 10.
		sqlite = new DBManager(this);
		sort_en.add("A");
		sort_en.add("B");
		sort_en.add("C");
		sort_en.add("D");
		sort_en.add("E");
		sort_en.add("F");
		sort_en.add("G");
		sort_en.add("H");
		sort_en.add("I");
		sort_en.add("J");
		setContentView(R.layout.question);
		SharedPreferences preferences = getSharedPreferences("online",
				Context.MODE_PRIVATE);
		isLogin = preferences.getBoolean("login", false);
		

			// Without a login, init waits for the login activity's result. onActivityResult calls
			// init on RESULT_OK and finishes on code 10.
			if (isLogin == false) {
				Intent intent = new Intent(Question_Activity.this,
						User_Login_Activity.class);
				startActivityForResult(intent, 0);
			} else {
				init();
			}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// onActivityResult handles both the login screen and the answer card or report screens,
		// distinguished only by resultCode.
		if (resultCode == Activity.RESULT_OK) {
			isLogin = true;
			init();
		} else if (resultCode == 10) {
			finish();
		} else if (resultCode == 100) {
			// Code 100 switches to review mode: the submit button and timer hide and the pager
			// jumps to the 1-based sort_id returned. For example, sort_id "4" gives page index 3.
			isanswer = true;
			head_submit.setVisibility(View.GONE);
			rlTimeCounter.setVisibility(View.GONE);
			num = Integer.parseInt(data.getStringExtra("sort_id")) - 1;
			if (vpContent != null) {
				// pages already built get the review block too
				adapter.notifyDataSetChanged();
				vpContent.setCurrentItem(num);
			}
		} else if (resultCode == 123) {
			num = Integer.parseInt(data.getStringExtra("sort_id")) - 1;
			if (vpContent != null) {
				vpContent.setCurrentItem(num);
			}
		}
	}

	/**
	 * Called once the user is known to be logged in. It prepares colours, width and views, then
	 * starts the loading tasks whose onPostExecute calls setView.
	 */
	private void init() {
		SharedPreferences preferences = getSharedPreferences("online",
				Context.MODE_PRIVATE);
		boolean isNight = preferences.getBoolean("night", false);
		// Option row backgrounds follow the saved night setting. The same two colours mark
		// selected and unselected rows everywhere below.
		bg_notSelect = isNight ? "#1d1d1d" : "#f5f5f5";
		bg_selected = isNight ? "#353535" : "#e8e8e8";
		int padding = getResources().getDimensionPixelSize(R.dimen.size_12dp);
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// Width available for the shared material text, passed to URLImageParser in setBaseInfos
		// so inline images fit between the two paddings.
		containerWidth = wm.getDefaultDisplay().getWidth() - padding * 2;
		isFirstLoad = true;
		// The countdown is not running until setView calls setTimeLimit.
		isTimeLimitRunning = false;
		rlTimeCounter = (RelativeLayout) findViewById(R.id.head_startorend);
		tvTimeCounter = (Chronometer) findViewById(R.id.head_back_question_startorend_time);
		tvTimeCounter.setText("00\u520600\u79d2");
		vpContent = (ViewPager) findViewById(R.id.q_body);
		head_back = (ImageView) findViewById(R.id.head_back);
		head_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finishActivity();
			}
		});
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("\u6b63\u5728\u52a0\u8f7d\uff0c\u8bf7\u7a0d\u540e...");
		// The dialog stays up until a loading task's onPostExecute dismisses it, whether the load
		// succeeded or failed.
		progressDialog.show();

		// Each flag that is set starts its own task, and each of those tasks calls setView. A
		// resumed paper uses the same paper loader with isunfinished set, which makes it also
		// fetch the saved answers.
		if (isunfinished == false) {
			if (iszhuanxiang == true) {
				pid_id = getIntent().getStringExtra("pid_id");
				nums = getIntent().getIntExtra("nums", 0);
				new Get_ZhuanXiang_DATA_Task().execute();
				Log.i("test", "111");
			}
			if (isxingce == true) {
				testpaper_id = getIntent().getStringExtra("testpaper_id");
				new Get_XingCe_DATA_Task().execute();
				Log.i("test", "222");
			}
			if (iscollect_exams == true) {
				pid_id = getIntent().getStringExtra("pid_id");
				new Get_Collect_DATA_Task().execute();
				Log.i("test", "333");
			}
			if (iswrong_question == true) {
				// Wrong-question mode passes pid_id and the count as task parameters rather than
				// through the activity's pid_id field.
				String pid_id = getIntent().getStringExtra("pid_id");
				int question_bynum = getIntent().getIntExtra("num", 0);
				new Get_WrongByNum_DATA_Task().execute(question_bynum + "",
						pid_id);
				Log.i("test", "444");
			}
			if (isFinished == true) {
				testpaper_id = getIntent().getStringExtra("testpaper_id");
				test_id = getIntent().getStringExtra("test_id");
				// A finished paper is shown in review mode from the start, and setView pre-fills
				// each user answer from the paper data.
				isanswer = true;
				new Get_Finished_DATA_Task().execute();
				Log.i("test", "555");
			}
		} else {
			if (isunfinished == true) {
				testpaper_id = getIntent().getStringExtra("testpaper_id");
				new Get_XingCe_DATA_Task().execute();
				Log.i("test", "666");
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (myCount != null) {
			myCount.cancel();
		}
		if (tvTimeCounter != null) {
			tvTimeCounter.stop();
		}
	}

	/**
	 * Reached from the back arrow and the back key. A save prompt appears only after the user
	 * picked an answer outside review and zhuanxiang modes.
	 */
	private void finishActivity() {
		if (isuse == true && isanswer == false && iszhuanxiang == false) {
			Pop_Question_Submit_ISFinished isf = new Pop_Question_Submit_ISFinished(
					Question_Activity.this);
			// The same dialog class as the submit prompt is reused here, with the second text line
			// hidden and the message replaced.
			isf.mDialog.findViewById(R.id.appupdate_ok_text1)
					.setVisibility(View.INVISIBLE);
			((TextView) isf.mDialog.findViewById(R.id.appupdate_ok_text))
					.setText("\u662f\u5426\u4fdd\u5b58\u4f5c\u7b54\u8bb0\u5f55 ?");
			isf.show();
			TextView yes = (TextView) isf.mDialog
					.findViewById(R.id.s_appupdate_ok_yes);
			TextView no = (TextView) isf.mDialog
					.findViewById(R.id.s_appupdate_ok_no);
			yes.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Yes writes the answers to the local file and posts them to the server's save
					// endpoint. It then finishes without setting a result code.
					new WriteSDFile_DATA_Task().execute(false);
					new Save_ISUnFinished_DATA_Task().execute();
					isf.dismiss();
					finish();
				}
			});
			no.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					isf.dismiss();
					// No discards progress and returns result code 10001 to the caller.
					setResult(10001);
					finish();
				}
			});
		} else {
			setResult(10001);
			finish();
		}
	}

	/**
	 * Count-up timer for zhuanxiang mode. Each tick writes the elapsed time since setBase in the
	 * same minutes-and-seconds text as the countdown.
	 */
	public void setTimeCount() {
		tvTimeCounter
				.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {

					public void onChronometerTick(Chronometer chronometer) {
						chronometer
								.setText(format(SystemClock.elapsedRealtime()
										- chronometer.getBase()));
					}
				});
		tvTimeCounter.setBase(SystemClock.elapsedRealtime());
		tvTimeCounter.start();
	}

	/**
	 * The paper's time limit is in minutes. For example, "90" gives 5,400,000 ms. A time limit
	 * that does not parse is only printed, and then neither the countdown nor the tap-to-pause
	 * listener is set up.
	 */
	public void setTimeLimit(XingCe_Question question) {
		try {
			int timeLimit = Integer.parseInt(question.getInfo().getTimelimit()
					.trim());
			currentTime = 60000 * timeLimit;
			timeLimitStart();
			rlTimeCounter.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// tapping the counter toggles between paused and running
					if ("\u6682\u505c".equals(tvTimeCounter.getText().toString())) {
						timeLimitStart();
					} else {
						timeLimitPause();
						tvTimeCounter.setText("\u6682\u505c");
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Leaving the screen in paper mode pauses the countdown so time spent elsewhere is not
		// counted.
		if (isLogin && isxingce) {
			timeLimitPause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isLogin) {
			if (isFirstLoad) {
				isFirstLoad = false;
			} else if (isxingce) {
				timeLimitStart();
			}

		}
	}

	/**
	 * The running flag stops a second CountDownTimer from being created while one is active, since
	 * each start builds a new timer.
	 */
	private void timeLimitStart() {
		if (!isTimeLimitRunning) {
			myCount = new MyCount(currentTime, 1000);
			myCount.start();
			isTimeLimitRunning = true;
		}
	}

	private void timeLimitPause() {
		if (isTimeLimitRunning) {
			// CountDownTimer cannot be paused, so it is cancelled and the remaining time is read
			// back from the displayed text. This keeps whole seconds only: a display of 02 minutes
			// 05 seconds resumes at 125,000 ms.
			myCount.cancel();
			// remember the remaining time shown on the counter
			currentTime = formatFromString(tvTimeCounter.getText().toString());
			isTimeLimitRunning = false;
		}
	}

	/**
	 * Ticks once a second, writing the remaining time into tvTimeCounter, which is the text
	 * timeLimitPause parses.
	 */
	class MyCount extends CountDownTimer {

		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Time running out triggers the same answer check as the submit button, unless the
			// activity is already finishing.
			if (!isFinishing()) {
				is_Submit();
			}
		}

		@Override
		public void onTick(long millisUntilFinished) {
			tvTimeCounter.setText(format(millisUntilFinished));
		}

	}

	/**
	 * Converts milliseconds to a two-digit minute count and a two-digit second count, each
	 * followed by its unit character. For example, 125,000 ms gives s = 125 and m = 2, printed as
	 * 02 and 05. Minutes beyond 99 print with more digits.
	 */
	private String format(long time) {
		String result;
		long s = time / 1000;
		long m = s / 60;
		if (m < 10) {
			result = "0" + m + "\u5206" + formatSecond(s % 60) + "\u79d2";
		} else {
			result = m + "\u5206" + formatSecond(s % 60) + "\u79d2";
		}
		return result;
	}

	private String formatSecond(long s) {
		return s < 10 ? "0" + s : s + "";
	}

	/**
	 * Inverse of format: the minutes are the text before the first unit character and the seconds
	 * the text between the two. For example, 02 and 05 give 2 * 60000 + 5 * 1000 = 125,000.
	 */
	private long formatFromString(String time) {
		String m = time.substring(0, time.indexOf("\u5206"));
		String s = time.substring(time.indexOf("\u5206") + 1, time.indexOf("\u79d2"));
		return Integer.parseInt(m) * 60000 + Integer.parseInt(s) * 1000;
	}

	/**
	 * Must run once, after question is loaded and before setupViewPager, because the adapter, the
	 * answer handlers and every header button read the lists built here.
	 */
	private void setView() {
		starttime = System.currentTimeMillis();
		if (isxingce) {
			setTimeLimit(question);
		} else if (iszhuanxiang) {
			setTimeCount();
		}

		// i is the 1-based sort id across all bodies, b is the body index, and l (below) is the
		// position inside the current body.
		int i = 1;
		int b = 0;

		for (XingCe_Question_Body bodys : question.getBodys()) {
			int l = 0;

			ArrayList<My_QuestionInfo> question_list = new ArrayList<My_QuestionInfo>();

			for (String tid : bodys.getTid()) {
				My_Question_Number q_num = new My_Question_Number();
				q_num.setBodys_id(b);
				q_num.setList_id(l);
				q_num.setTid(tid);
				tid_list.add(q_num);
				My_QuestionInfo my_question_answer_list = new My_QuestionInfo();
				my_question_answer_list.setSort_id(i + "");
				my_question_answer_list.setTid(tid);
				// A tid with no proinfos entry leaves ttype unset rather than stopping the build.
				try {
					my_question_answer_list.setTtype(question.getProinfos()
							.get(tid).getTtype());
				} catch (Exception e) {

				}
				// For a finished paper the stored user answer comes with the paper, so review
				// shows it without any separate request.
				if (isFinished == true) {
					my_question_answer_list.setUser_answer(question
							.getProinfos().get(tid).getPanswers());
				}
				question_list.add(my_question_answer_list);
				i++;
				l++;
			}
			My_Bodys my_question = new My_Bodys();
			my_question.setBodyid(bodys.getBodyid());
			my_question.setTitle(bodys.getTitle());
			my_question.setQuestion_list(question_list);
			my_question_list.add(my_question);
			b++;
		}

		// Restores saved answers by tid. item_j ends as the flat index of the first question
		// without one. For example, answers for the first two questions of five give num = 2 (page
		// 3). If every question has an answer, item_j stays -1 and num becomes 0.
		if (isunfinished == true) {
			// restore saved answers and jump to the first unanswered question
			int item_i = 0;
			int item_j = -1;
			for (My_Bodys bodys : my_question_list) {
				for (My_QuestionInfo questioninfo : bodys.getQuestion_list()) {
					if (isunfinished_my_question_list.containsKey(questioninfo
							.getTid())
							&& (isunfinished_my_question_list.get(questioninfo
									.getTid()) != null)
							&& !"".equals(isunfinished_my_question_list
									.get(questioninfo.getTid()))) {
						questioninfo.setUser_answer(isunfinished_my_question_list
								.get(questioninfo.getTid()));
						item_i++;
					} else {
						if (item_j == -1) {
							item_j = item_i;
						}
					}
				}
			}
			num = Math.max(item_j, 0);
		}

		sum = tid_list.size();
		head_answercard = (RelativeLayout) findViewById(R.id.head_answercard);
		head_answercard.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				long endtime = System.currentTimeMillis();
				// Seconds since setView, sent only in paper mode.
				long starttime_data = (endtime - starttime) / 1000;
				Intent intent = new Intent(Question_Activity.this,
						Answer_Card_Activity.class);
				intent.putExtra("time", tvTimeCounter.getText().toString());
				intent.putExtra("isanswer", isanswer);
				if (my_question_list_fromReport != null) {
					intent.putExtra("my_question_list",
							my_question_list_fromReport);
				} else {
					intent.putExtra("my_question_list",
							gson.toJson(my_question_list));
				}
				// Paper and zhuanxiang modes hand the answer card what it needs to submit on its
				// own: the paper id, or the prepared answers string and submit URL.
				if (isxingce == true) {
					intent.putExtra("title", question.getInfo().getTitle());
					intent.putExtra("type", "xingce");
					intent.putExtra("paperid", testpaper_id);
					intent.putExtra("starttime", starttime_data + "");
				}
				if (iszhuanxiang == true) {
					intent.putExtra("title", question.getBodys().get(0)
							.getTitle());
					intent.putExtra("type", "zhuanxiang");
					intent.putExtra("answers", createZhuanXiangAnswers());
					intent.putExtra("url", createZhuanXiangSubmitUrl());
					intent.putExtra("pid_id", pid_id);
					intent.putExtra("nums", nums);
				}
				startActivityForResult(intent, 0);
			}
		});
		head_collect = (RelativeLayout) findViewById(R.id.head_collect);
		head_back_question_collect_img = (ImageView) head_collect
				.findViewById(R.id.head_back_question_collect_img);
		// Tapping collect toggles the collected state of the current page (num) on the server.
		head_collect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new Put_Head_Collect_Task().execute();
			}
		});
		head_submit = (RelativeLayout) findViewById(R.id.head_submit);
		head_submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				is_Submit();
			}
		});
		// Which header buttons appear depends on the mode. Collected questions start with the
		// filled collect icon because Get_Collect_DATA_Task marks them collected.
		if (isxingce) {
			head_collect.setVisibility(View.VISIBLE);
			head_submit.setVisibility(View.VISIBLE);
			head_answercard.setVisibility(View.VISIBLE);
			rlTimeCounter.setVisibility(View.VISIBLE);
		}
		if (iszhuanxiang) {
			head_collect.setVisibility(View.VISIBLE);
			head_submit.setVisibility(View.VISIBLE);
			head_answercard.setVisibility(View.VISIBLE);
			rlTimeCounter.setVisibility(View.VISIBLE);
		}
		if (iscollect_exams) {
			head_collect.setVisibility(View.VISIBLE);
			head_back_question_collect_img.setBackgroundResource(R.drawable.tx_scs);
		}
		if (iswrong_question) {
			head_collect.setVisibility(View.VISIBLE);
			head_submit.setVisibility(View.VISIBLE);
			head_answercard.setVisibility(View.VISIBLE);
			rlTimeCounter.setVisibility(View.VISIBLE);
		}
		if (isFinished) {
			head_collect.setVisibility(View.VISIBLE);
			head_answercard.setVisibility(View.VISIBLE);
		}
		q_footer_num = (TextView) findViewById(R.id.q_footer_num);
		ImageView q_footer_up = (ImageView) findViewById(R.id.q_footer_up);
		q_footer_up.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				up_Question();
			}
		});
		ImageView q_footer_next = (ImageView) findViewById(R.id.q_footer_next);
		q_footer_next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				next_Question();
			}
		});
	}

	/**
	 * Checks the answers before submitting. isnull stays true only if no question has an answer,
	 * and hasUnanswered becomes true as soon as one question has none. If some are answered and
	 * some are not, the user is asked first. If all are answered, the paper is submitted at once.
	 * If none are answered, only an info dialog appears.
	 */
	public void is_Submit() {
		// Clearing isuse here stops the back-key save prompt from appearing once a submit has been
		// tried.
		isuse = false;
		boolean isnull = true;
		boolean hasUnanswered = false;
		for (My_Bodys body : my_question_list) {
			for (My_QuestionInfo myinfo : body.getQuestion_list()) {
				if (myinfo.getUser_answer() == null
						|| "".equals(myinfo.getUser_answer())) {
					hasUnanswered = true;
				} else {
					isnull = false;
				}
			}
		}
		if (isnull == false) {
			if (hasUnanswered) {
				Pop_Question_Submit_ISFinished isf = new Pop_Question_Submit_ISFinished(
						Question_Activity.this);
				isf.show();
				TextView yes = (TextView) isf.mDialog
						.findViewById(R.id.s_appupdate_ok_yes);
				TextView no = (TextView) isf.mDialog
						.findViewById(R.id.s_appupdate_ok_no);
				yes.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// In xingce mode this blocks a second submit until the task's onPostExecute
						// re-enables it; other modes leave it enabled.
						head_submit.setClickable(!isxingce);
						Intent intent = new Intent();
						intent.putExtra("my_question_list",
								gson.toJson(my_question_list));
						intent.putExtra("time", tvTimeCounter.getText()
								.toString());
						if (iszhuanxiang == true) {
							submitZhuanXiang();
							intent.setClass(Question_Activity.this,
									Answer_Report_ZhuanXiang_Activity.class);
							intent.putExtra("title",
									question.getBodys().get(0).getTitle());
							intent.putExtra("type", "zhuanxiang");
							startActivityForResult(intent, 0);
							// The report screen opens right away. The zhuanxiang post runs on its
							// own thread and its result is not awaited.
							head_submit.setClickable(true);
						}
						if (isxingce == true) {
							new Put_XingCe_Question_Task().execute();
						}
						isf.dismiss();
					}
				});
				no.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						isf.dismiss();
					}
				});
			} else {
				Intent intent = new Intent();
				intent.putExtra("my_question_list", gson.toJson(my_question_list));
				intent.putExtra("time", tvTimeCounter.getText().toString());
				if (iszhuanxiang == true) {
					submitZhuanXiang();
					intent.setClass(Question_Activity.this,
							Answer_Report_ZhuanXiang_Activity.class);
					intent.putExtra("title",
							question.getBodys().get(0).getTitle());
					intent.putExtra("type", "zhuanxiang");
					startActivityForResult(intent, 0);
				}
				if (isxingce == true) {
					new Put_XingCe_Question_Task().execute();
				}
			}
		} else {
			Pop_Question_Submit_ISnull isn = new Pop_Question_Submit_ISnull(
					Question_Activity.this);
			isn.show();
			TextView yes = (TextView) isn.mDialog
					.findViewById(R.id.s_appupdate_ok_yes);
			yes.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					isn.dismiss();
				}
			});
		}
	}

	/**
	 * Sends the zhuanxiang answers on a plain background thread. It uses the answers and URL built
	 * at the moment it runs, and any failure is only printed.
	 */
	private void submitZhuanXiang() {
		new Thread() {
			@Override
			public void run() {

				String answers = createZhuanXiangAnswers();
				List<NameValuePair> valuepair_list = new ArrayList<NameValuePair>();
				valuepair_list.add(new BasicNameValuePair("answers", answers));
				String url = createZhuanXiangSubmitUrl();
				try {
					HttpUtil.getData(Question_Activity.this,
							url, valuepair_list, 2);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Builds one "bodyid-tid-answer," entry per answered question, with option letters turned into
	 * numbers. Example: body 7, tid 42 and answer "A,C" give "7-42-1,3,". Unanswered questions are
	 * left out, and no answers at all yields "".
	 */
	private String createZhuanXiangAnswers() {
		String answers = "";
		for (My_Bodys bodys : my_question_list) {
			for (My_QuestionInfo questioninfo : bodys.getQuestion_list()) {
				if (questioninfo.getUser_answer() != null
						&& !"".equals(questioninfo.getUser_answer())) {
					answers += bodys.getBodyid() + "-" + questioninfo.getTid()
							+ "-"
							+ send_Answer(questioninfo)
							+ ",";
				}
			}
		}
		return answers;
	}

	/**
	 * zxid is the second-to-last "_" part of pid_id. For example, "3_15_2" gives "15". A pid_id
	 * with no "_" or a null pid_id leaves zxid empty.
	 */
	private String createZhuanXiangSubmitUrl() {
		String zxid = "";
		if (pid_id != null) {
			String[] ids = pid_id.split("_");
			if (ids.length >= 2) {
				zxid = ids[ids.length - 2];
			}
		}
		return app_data.getUrl_host() + "/zhuanxiang/subanswer/zxid/"
				+ zxid + "/nums/" + nums + "/iv/" + iv + "/sid/"
				+ app_data.getSid();
	}

	/**
	 * Review block for typed answers: the answer-comparison rows are hidden and the question's
	 * content is shown as the analysis, with the knowledge point.
	 */
	private void setView_Item_Answer_For_QA(LinearLayout radiogroup_ll,
			XingCe_Question_Proinfo proinfos, int position) {
		RelativeLayout question_answer = (RelativeLayout) getLayoutInflater()
				.inflate(R.layout.question_answer, null);

		TextView q_a_jx_text = (TextView) question_answer
				.findViewById(R.id.q_a_jx_text);
		TextView q_a_kd_text = (TextView) question_answer
				.findViewById(R.id.q_a_kd_text);
		LinearLayout q_a_daan = (LinearLayout) question_answer
				.findViewById(R.id.q_a_daan);
		q_a_daan.setVisibility(View.GONE);
		// With empty content the analysis text keeps its layout default.
		if (proinfos.getContent() != null && !"".equals(proinfos.getContent())) {
			q_a_jx_text.setText("    "
					+ Html.fromHtml(proinfos.getContent()));
		}
		q_a_kd_text.setText(proinfos.getKd());
		radiogroup_ll.addView(question_answer);
	}

	/**
	 * Review block for option questions: the user's answer, the correct one, the analysis and the
	 * knowledge point. A multi-choice answer matches with the same letters in any order.
	 */
	private void setView_Item_Answer(LinearLayout radiogroup_ll,
			XingCe_Question_Proinfo proinfos, int position) {
		RelativeLayout question_answer = (RelativeLayout) getLayoutInflater()
				.inflate(R.layout.question_answer, null);
		TextView my_answer = (TextView) question_answer
				.findViewById(R.id.q_a_nda);
		TextView answer = (TextView) question_answer.findViewById(R.id.q_a_da);
		TextView q_a_jx_text = (TextView) question_answer
				.findViewById(R.id.q_a_jx_text);
		TextView q_a_kd_text = (TextView) question_answer
				.findViewById(R.id.q_a_kd_text);
		// The user's answer is found through tid_list, so position must be a valid page index.
		my_answer.setText(my_question_list
				.get(tid_list.get(position).getBodys_id()).getQuestion_list()
				.get(tid_list.get(position).getList_id()).getUser_answer());
		answer.setText(proinfos.getAnswer());

		q_a_jx_text.setText("    "
				+ Html.fromHtml(proinfos.getAnalysis()));
		q_a_kd_text.setText(proinfos.getKd());
		if (Tools.isSameAnswer(proinfos.getAnswer(),
				my_question_list.get(tid_list.get(position).getBodys_id())
						.getQuestion_list().get(tid_list.get(position).getList_id())
						.getUser_answer())) {
			// Green when Tools.isSameAnswer accepts the user's answer, otherwise red.
			my_answer.setTextColor(Color.parseColor("#619916"));
		} else {
			my_answer.setTextColor(Color.parseColor("#c31f28"));
		}
		radiogroup_ll.addView(question_answer);
	}

	/**
	 * No-op until a loader has set the adapter. Moving past the last page resets num to sum - 1
	 * and shows a toast. For example, with sum 5 and num 4, num goes to 5 and back to 4.
	 */
	private void next_Question() {
		if (adapter != null) {
			num++;
			if (num < sum) {
				vpContent.setCurrentItem(num);
			} else {
				num = sum - 1;
				toast.setText("\u5df2\u7ecf\u662f\u6700\u540e\u4e00\u9898\u4e86.");
				toast.show();
			}
		}
	}

	/**
	 * Mirrors next_Question at the first page: num is clamped to 0 and a toast is shown.
	 */
	private void up_Question() {
		if (adapter != null) {
			num--;
			if (num >= 0) {
				vpContent.setCurrentItem(num);
			} else {
				num = 0;
				toast.setText("\u8fd9\u662f\u7b2c\u4e00\u9898.");
				toast.show();
			}
		}
	}

	/**
	 * Builds one page for the question at position, choosing the layout by ttype: 1 single choice,
	 * 2 true/false, 3 fill-in, 4 question and answer, 5 multiple choice. A missing proinfos entry
	 * or any other ttype returns null, and the adapter then shows an empty page.
	 */
	private View getType(int position) {
		View question_judgment = null;
		XingCe_Question_Proinfo proinfos = getCurrentProinfos(position);
		// A fresh list per page, filled by the builder with that page's option letters, so each
		// page's listeners only touch their own rows.
		ArrayList<String> item_list = new ArrayList<String>();
		if (proinfos != null) {
			switch (proinfos.getTtype()) {
			case 1:
				question_judgment = getLayoutInflater()
						.inflate(R.layout.question_judgment, null);
				LinearLayout radiogroup_ll = set_Single_Item(
						question_judgment, proinfos, position, item_list);
				// In review mode the answer and analysis block is appended below the options.
				if (isanswer) {
					setView_Item_Answer(radiogroup_ll, proinfos, position);
				}
				break;
			case 2:
				question_judgment = getLayoutInflater()
						.inflate(R.layout.question_judgment, null);
				LinearLayout radiogroup_ll2 = set_Judgment_Item(
						question_judgment, proinfos, position, item_list);
				if (isanswer) {
					setView_Item_Answer(radiogroup_ll2, proinfos, position);
				}
				break;
			case 3:
				question_judgment = getLayoutInflater()
						.inflate(R.layout.question_judgment, null);
				LinearLayout radiogroup_ll3 = set_Blank_Item(question_judgment,
						proinfos, position);
				if (isanswer) {
					setView_Item_Answer_For_QA(radiogroup_ll3, proinfos,
							position);
				}
				break;
			case 4:
				question_judgment = getLayoutInflater()
						.inflate(R.layout.question_judgment, null);
				LinearLayout radiogroup_ll4 = set_QA_Item(question_judgment,
						proinfos, position);
				if (isanswer) {
					setView_Item_Answer_For_QA(radiogroup_ll4, proinfos,
							position);
				}
				break;
			case 5:
				question_judgment = getLayoutInflater()
						.inflate(R.layout.question_judgment, null);
				LinearLayout radiogroup_ll5 = set_More_Item(question_judgment,
						proinfos, position, item_list);
				if (isanswer) {
					setView_Item_Answer(radiogroup_ll5, proinfos, position);
				}
				break;
			}
		}
		return question_judgment;
	}

	/**
	 * Fill-in page. It shows the title, the title image, and any shared material, then either an
	 * input box or, if already answered, the analysis block.
	 */
	private LinearLayout set_Blank_Item(View question_judgment,
			final XingCe_Question_Proinfo proinfos, final int position) {

		TextView q_j_text = (TextView) question_judgment
				.findViewById(R.id.q_j_text);
		RelativeLayout rl = (RelativeLayout) question_judgment
				.findViewById(R.id.isloading_jud_rl);
		if (proinfos.getTitle() != null && !proinfos.getTitle().equals("")) {
			q_j_text.setText("[ \u586b\u7a7a\u9898 ] "
					+ Html.fromHtml(proinfos.getTitle()));
		} else {
			q_j_text.setText("[ \u586b\u7a7a\u9898 ] ");
		}

		ImageView q_j_text_img = (ImageView) question_judgment
				.findViewById(R.id.q_j_text_img);
		if (proinfos.getTitles() != null && !proinfos.getTitles().equals("")) {
			// The title image is looked up in the local image cache under a path derived from its
			// URL. If nothing can be decoded there, a loading overlay appears and
			// GetImgDATA_Retry_Task downloads the image into that same path.
			if (!setImage(app_data.getFile_image_path()
					+ Tools.changeUrl2Path(proinfos.getTitles()) + "img",
					q_j_text_img)) {
				rl.setVisibility(View.VISIBLE);
				new GetImgDATA_Retry_Task().execute(proinfos.getTitles(),
						q_j_text_img, rl);
			}
		} else {
			q_j_text_img.setBackgroundDrawable(null);
		}
		// A baseid of null, "" or "0" means the question has no shared material.
		if (proinfos.getBaseid() != null && !"".equals(proinfos.getBaseid())
				&& !"0".equals(proinfos.getBaseid())) {
			setBaseInfos(question_judgment, proinfos.getBaseid());
		}
		final LinearLayout radiogroup_ll = (LinearLayout) question_judgment
				.findViewById(R.id.q_j_radiogroup);
		String user_answer = my_question_list
				.get(tid_list.get(position).getBodys_id()).getQuestion_list()
				.get(tid_list.get(position).getList_id()).getUser_answer();
		if (user_answer != null && !"".equals(user_answer)) {
			// Outside review mode an answered question shows its analysis here. In review mode
			// getType adds the block instead, so it appears once either way.
			if (!isanswer) {
				setView_Item_Answer_For_QA(radiogroup_ll, proinfos, position);
			}
		} else {

			RelativeLayout j_radiobutton_a = (RelativeLayout) getLayoutInflater()
					.inflate(R.layout.question_qa_item, null);
			final EditText editText = (EditText) j_radiobutton_a
					.findViewById(R.id.q_q_i_editText);
			final TextView tv = (TextView) j_radiobutton_a
					.findViewById(R.id.q_q_i_submit);
			tv.setOnClickListener(new View.OnClickListener() {

				// The typed text is stored locally first, then posted. The button is disabled so
				// the same answer is not posted twice.
				@Override
				public void onClick(View v) {
					add_My_Answer(proinfos, editText.getText().toString(),
							position);
					new Get_Questions_And_Answers_Submit_Task().execute(
							editText.getText().toString(), radiogroup_ll, proinfos);
					tv.setClickable(false);
				}
			});
			radiogroup_ll.addView(j_radiobutton_a);

		}

		return radiogroup_ll;
	}

	/**
	 * Same as set_Blank_Item except for the title label.
	 */
	private LinearLayout set_QA_Item(View question_judgment,
			final XingCe_Question_Proinfo proinfos, final int position) {
		RelativeLayout rl = (RelativeLayout) question_judgment
				.findViewById(R.id.isloading_jud_rl);
		TextView q_j_text = (TextView) question_judgment
				.findViewById(R.id.q_j_text);
		if (proinfos.getTitle() != null && !proinfos.getTitle().equals("")) {
			q_j_text.setText("[ \u95ee\u7b54\u9898 ] "
					+ Html.fromHtml(proinfos.getTitle()));
		} else {
			q_j_text.setText("[ \u95ee\u7b54\u9898 ] ");
		}

		ImageView q_j_text_img = (ImageView) question_judgment
				.findViewById(R.id.q_j_text_img);
		if (proinfos.getTitles() != null && !proinfos.getTitles().equals("")) {
			if (!setImage(app_data.getFile_image_path()
					+ Tools.changeUrl2Path(proinfos.getTitles()) + "img",
					q_j_text_img)) {
				rl.setVisibility(View.VISIBLE);
				new GetImgDATA_Retry_Task().execute(proinfos.getTitles(),
						q_j_text_img, rl);
			}
		} else {
			q_j_text_img.setBackgroundDrawable(null);
		}
		if (proinfos.getBaseid() != null && !"".equals(proinfos.getBaseid())
				&& !"0".equals(proinfos.getBaseid())) {
			setBaseInfos(question_judgment, proinfos.getBaseid());
		}
		final LinearLayout radiogroup_ll = (LinearLayout) question_judgment
				.findViewById(R.id.q_j_radiogroup);
		String user_answer = my_question_list
				.get(tid_list.get(position).getBodys_id()).getQuestion_list()
				.get(tid_list.get(position).getList_id()).getUser_answer();
		if (user_answer != null && !"".equals(user_answer)) {
			if (!isanswer) {
				setView_Item_Answer_For_QA(radiogroup_ll, proinfos, position);
			}
		} else {

			RelativeLayout j_radiobutton_a = (RelativeLayout) getLayoutInflater()
					.inflate(R.layout.question_qa_item, null);
			final EditText editText = (EditText) j_radiobutton_a
					.findViewById(R.id.q_q_i_editText);
			final TextView tv = (TextView) j_radiobutton_a
					.findViewById(R.id.q_q_i_submit);
			// The post is keyed by new_question_id, the page on screen when tapped, while
			// add_My_Answer stores the text under this page's position.
			tv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					add_My_Answer(proinfos, editText.getText().toString(),
							position);
					new Get_Questions_And_Answers_Submit_Task().execute(
							editText.getText().toString(), radiogroup_ll, proinfos);
					tv.setClickable(false);
				}
			});
			radiogroup_ll.addView(j_radiobutton_a);

		}

		return radiogroup_ll;
	}

	/**
	 * Shows the shared material for a question. Inline images in its HTML load through
	 * URLImageParser, which calls invalidate when an image is ready so the text is rebuilt with
	 * it.
	 */
	private void setBaseInfos(View question_judgment, String baseinfoid) {
		final LinearLayout baseinfo_ll = (LinearLayout) question_judgment
				.findViewById(R.id.q_j_info);
		final TextView text = (TextView) baseinfo_ll
				.findViewById(R.id.q_j_info_text);
		RelativeLayout rl = (RelativeLayout) baseinfo_ll
				.findViewById(R.id.isloading_rl);
		final ImageView image = (ImageView) baseinfo_ll
				.findViewById(R.id.q_j_info_img);
		// Nothing is shown when baseinfoid has no entry in the paper's base info map.
		if (question.getBaseinfo().get(baseinfoid) != null) {
			final XingCe_Question_Baseinfo baseinfo = question.getBaseinfo()
					.get(baseinfoid);
			if (baseinfo != null) {
				baseinfo_ll.setVisibility(View.VISIBLE);
				final URLImageParser p = new URLImageParser(text,
						Question_Activity.this, containerWidth, rl);
				p.setOnLoadOkListener(new URLImageParser.OnLoadOkListener() {
					@Override
					public void invalidate() {
						text.setText(Html.fromHtml(baseinfo.getContent(),
								p, null));
					}
				});
				text.setText(Html.fromHtml(baseinfo.getContent(), p, null));
				    Log.i("test1",
							"baseinfo.getTitles()="
									+ baseinfo.getTitles());
				if (baseinfo.getTitles() != null
						&& !"".equals(baseinfo.getTitles())) {
					if (!setImage(
							app_data.getFile_image_path()
									+ Tools.changeUrl2Path(baseinfo.getTitles())
									+ "img", image)) {
						rl.setVisibility(View.VISIBLE);
						Log.i("test", "\u6211\u663e\u793a\u4e86?");
						new GetImgDATA_Retry_Task().execute(baseinfo.getTitles(),
								image, rl);
					}
				} else {
					image.setBackgroundDrawable(null);
				}
			}
		}
	}

	/**
	 * Single-choice page. item_list is cleared and refilled with one letter per option row.
	 * Tapping a row selects it, stores the answer and moves to the next page after 100 ms.
	 */
	private LinearLayout set_Single_Item(View question_judgment,
			final XingCe_Question_Proinfo proinfos, final int position,
			ArrayList<String> item_list) {
		boolean hasImage = false;
		RelativeLayout rl = (RelativeLayout) question_judgment
				.findViewById(R.id.isloading_jud_rl);
		TextView q_j_text = (TextView) question_judgment
				.findViewById(R.id.q_j_text);
		if (proinfos.getTitle() != null && !proinfos.getTitle().equals("")) {
			q_j_text.setText("[ \u5355\u9009\u9898 ] "
					+ Html.fromHtml(proinfos.getTitle()));
		} else {
			q_j_text.setText("[ \u5355\u9009\u9898 ] ");
		}

		ImageView q_j_text_img = (ImageView) question_judgment
				.findViewById(R.id.q_j_text_img);
		Log.i("test", "proinfos.getTitles()" + proinfos.getTitles()
				+ proinfos.getAnswer());
		if (proinfos.getTitles() != null && !proinfos.getTitles().equals("")) {
			hasImage = true;
			if (!setImage(app_data.getFile_image_path()
					+ Tools.changeUrl2Path(proinfos.getTitles()) + "img",
					q_j_text_img)) {
				rl.setVisibility(View.VISIBLE);
				new GetImgDATA_Retry_Task().execute(proinfos.getTitles(),
						q_j_text_img, rl);
			} else {
				Log.i("test", "fuck you");
			}
		} else {
			q_j_text_img.setBackgroundDrawable(null);
			Log.i("test", "\u8d70\u7684\u662f\u6211\u6211\u6211\u6211\u6211\u6211\u6211");
		}
		if (proinfos.getBaseid() != null && !"".equals(proinfos.getBaseid())
				&& !"0".equals(proinfos.getBaseid())) {
			setBaseInfos(question_judgment, proinfos.getBaseid());
		}
		final LinearLayout radiogroup_ll = (LinearLayout) question_judgment
				.findViewById(R.id.q_j_radiogroup);
		item_list.clear();
		// Options arrive as one string separated by "&&", and optionnum gives the row count. For
		// example, "x&&y&&z" with optionnum 4 gives rows A. x, B. y, C. z and a bare D. A row
		// number beyond ten has no letter in sort_en.
		String[] option = proinfos.getOption().split("\\&\\&");
		int optionnum = Integer.parseInt(proinfos.getOptionnum());
		for (int i1 = 0; i1 < optionnum; i1++) {
			RelativeLayout j_radiobutton = (RelativeLayout) getLayoutInflater()
					.inflate(R.layout.question_judgment_item, null);
			String q_j_r_tag;
			// With a title image, labels are bare letters, presumably because the options refer to
			// the picture.
			if (hasImage) {
				q_j_r_tag = sort_en.get(i1);
			} else {
				q_j_r_tag = sort_en.get(i1) + ". ";
			}
			if (option.length > i1) {
				q_j_r_tag += option[i1];
			}
			TextView j_item_text = (TextView) j_radiobutton
					.findViewById(R.id.q_j_i_text);
			j_item_text.setText(Html.fromHtml(q_j_r_tag));
			// The letter tag is how onClickListener_Judgment finds each row again with
			// findViewWithTag.
			j_radiobutton.setTag(sort_en.get(i1));
			Log.i("test", "tah=" + sort_en.get(i1));
			j_radiobutton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (!isanswer) {
						onClickListener_Judgment(proinfos, radiogroup_ll,
								(String) v.getTag(), true, position, item_list);
					}
				}
			});
			radiogroup_ll.addView(j_radiobutton);
			item_list.add(sort_en.get(i1));
			Log.i("test", "item=" + item_list.get(i1));
		}
		String user_answer = my_question_list
				.get(tid_list.get(position).getBodys_id()).getQuestion_list()
				.get(tid_list.get(position).getList_id()).getUser_answer();
		// A saved answer is redrawn through the overload without auto-advance, so rebuilding a
		// page does not move the pager. This call also sets isuse.
		if (user_answer != null && !"".equals(user_answer)) {
			onClickListener_Judgment(proinfos, radiogroup_ll, user_answer,
					position, item_list);
		}
		return radiogroup_ll;
	}

	/**
	 * True/false page with two fixed rows, A and B. Taps go through the overload without
	 * auto-advance, so the page stays put after a choice.
	 */
	private LinearLayout set_Judgment_Item(View question_judgment,
			final XingCe_Question_Proinfo proinfos, final int position,
			ArrayList<String> item_list) {
		RelativeLayout rl = (RelativeLayout) question_judgment
				.findViewById(R.id.isloading_jud_rl);
		TextView q_j_text = (TextView) question_judgment
				.findViewById(R.id.q_j_text);
		if (proinfos.getTitle() != null && !proinfos.getTitle().equals("")) {
			q_j_text.setText("[ \u5224\u65ad\u9898 ] "
					+ Html.fromHtml(proinfos.getTitle()));
		} else {
			q_j_text.setText("[ \u5224\u65ad\u9898 ] ");
		}

		ImageView q_j_text_img = (ImageView) question_judgment
				.findViewById(R.id.q_j_text_img);
		if (proinfos.getTitles() != null && !proinfos.getTitles().equals("")) {
			if (!setImage(app_data.getFile_image_path()
					+ Tools.changeUrl2Path(proinfos.getTitles()) + "img",
					q_j_text_img)) {
				rl.setVisibility(View.VISIBLE);
				new GetImgDATA_Retry_Task().execute(proinfos.getTitles(),
						q_j_text_img, rl);
			}
		} else {
			q_j_text_img.setBackgroundDrawable(null);
		}
		if (proinfos.getBaseid() != null && !"".equals(proinfos.getBaseid())
				&& !"0".equals(proinfos.getBaseid())) {
			setBaseInfos(question_judgment, proinfos.getBaseid());
		}
		final LinearLayout radiogroup_ll = (LinearLayout) question_judgment
				.findViewById(R.id.q_j_radiogroup);
		item_list.clear();
		RelativeLayout j_radiobutton_a = (RelativeLayout) getLayoutInflater()
				.inflate(R.layout.question_judgment_item, null);
		TextView a_text = (TextView) j_radiobutton_a
				.findViewById(R.id.q_j_i_text);
		a_text.setText("A. \u6b63\u786e");
		j_radiobutton_a.setTag("A");
		j_radiobutton_a.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!isanswer) {
					onClickListener_Judgment(proinfos, radiogroup_ll,
							(String) v.getTag(), position, item_list);
				}
			}
		});
		radiogroup_ll.addView(j_radiobutton_a);
		item_list.add("A");
		RelativeLayout j_radiobutton_b = (RelativeLayout) getLayoutInflater()
				.inflate(R.layout.question_judgment_item, null);
		TextView b_text = (TextView) j_radiobutton_b
				.findViewById(R.id.q_j_i_text);
		b_text.setText("B. \u9519\u8bef");
		j_radiobutton_b.setTag("B");
		j_radiobutton_b.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!isanswer) {
					onClickListener_Judgment(proinfos, radiogroup_ll,
							(String) v.getTag(), position, item_list);
				}
			}
		});
		radiogroup_ll.addView(j_radiobutton_b);
		item_list.add("B");
		String user_answer = my_question_list
				.get(tid_list.get(position).getBodys_id()).getQuestion_list()
				.get(tid_list.get(position).getList_id()).getUser_answer();
		if (user_answer != null && !"".equals(user_answer)) {
			onClickListener_Judgment(proinfos, radiogroup_ll, user_answer,
					position, item_list);
		}
		return radiogroup_ll;
	}

	/**
	 * Multiple-choice page. more_item holds this page's selected letters in tap order and is
	 * shared by all of its row listeners.
	 */
	private LinearLayout set_More_Item(View question_judgment,
			final XingCe_Question_Proinfo proinfos, final int position,
			ArrayList<String> item_list) {
		RelativeLayout rl = (RelativeLayout) question_judgment
				.findViewById(R.id.isloading_jud_rl);
		ArrayList<String> more_item = new ArrayList<String>();
		boolean hasImage = false;
		TextView q_j_text = (TextView) question_judgment
				.findViewById(R.id.q_j_text);
		if (proinfos.getTitle() != null && !proinfos.getTitle().equals("")) {
			q_j_text.setText("[ \u591a\u9009\u9898 ] "
					+ Html.fromHtml(proinfos.getTitle()));
		} else {
			q_j_text.setText("[ \u591a\u9009\u9898 ] ");
		}

		ImageView q_j_text_img = (ImageView) question_judgment
				.findViewById(R.id.q_j_text_img);
		if (proinfos.getTitles() != null && !proinfos.getTitles().equals("")) {
			hasImage = true;
			if (!setImage(app_data.getFile_image_path()
					+ Tools.changeUrl2Path(proinfos.getTitles()) + "img",
					q_j_text_img)) {
				rl.setVisibility(View.VISIBLE);
				new GetImgDATA_Retry_Task().execute(proinfos.getTitles(),
						q_j_text_img, rl);
			}
		} else {
			q_j_text_img.setBackgroundDrawable(null);
		}
		if (proinfos.getBaseid() != null && !"".equals(proinfos.getBaseid())
				&& !"0".equals(proinfos.getBaseid())) {
			setBaseInfos(question_judgment, proinfos.getBaseid());
		}
		final LinearLayout radiogroup_ll = (LinearLayout) question_judgment
				.findViewById(R.id.q_j_radiogroup);
		item_list.clear();
		more_item.clear();
		String[] option = proinfos.getOption().split("\\&\\&");
		int optionnum = Integer.parseInt(proinfos.getOptionnum());
		// Options are split and labelled the same way as in set_Single_Item.
		for (int i = 0; i < optionnum; i++) {
			RelativeLayout j_radiobutton = (RelativeLayout) getLayoutInflater()
					.inflate(R.layout.question_more_item, null);
			String q_j_r_tag;
			if (hasImage) {
				q_j_r_tag = sort_en.get(i);
			} else {
				q_j_r_tag = sort_en.get(i) + ". ";
			}
			if (option.length > i) {
				q_j_r_tag += option[i];
			}
			TextView j_item_text = (TextView) j_radiobutton
					.findViewById(R.id.q_j_i_text);
			j_item_text.setText(Html.fromHtml(q_j_r_tag));
			j_radiobutton.setTag(sort_en.get(i));
			j_radiobutton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (!isanswer) {
						onClickListener_More(proinfos, (String) v.getTag(),
								position, radiogroup_ll, more_item);
					}
				}
			});
			radiogroup_ll.addView(j_radiobutton);
			item_list.add(sort_en.get(i));
		}
		String user_answer = my_question_list
				.get(tid_list.get(position).getBodys_id()).getQuestion_list()
				.get(tid_list.get(position).getList_id()).getUser_answer();
		Log.i("test", "user_answer=" + user_answer);
		// A saved answer is comma-separated. Each letter is marked selected and added to more_item
		// without writing the answer back.
		if (user_answer != null && !"".equals(user_answer)) {
			for (String string : user_answer.split("\\,")) {
				onClickListener_More_NoAdd(radiogroup_ll, string, more_item);
			}
		}
		return radiogroup_ll;
	}

	/**
	 * Toggles one option. The stored answer is the selected letters joined by commas in tap order.
	 * For example, tapping C then A gives "C,A", and deselecting both stores "", which counts as
	 * unanswered.
	 */
	private void onClickListener_More(final XingCe_Question_Proinfo proinfos,
			String vtag, int position, final LinearLayout radiogroup_ll,
			ArrayList<String> more_item) {
		isuse = true;
		RelativeLayout j_rb = (RelativeLayout) radiogroup_ll
				.findViewWithTag(vtag);
		ImageView j_item_icon = (ImageView) j_rb
				.findViewById(R.id.q_j_i_icon);
		if (more_item.contains(vtag)) {
			more_item.remove(vtag);
			j_item_icon.setImageResource(R.drawable.tx_fw);
			j_rb.setBackgroundColor(Color.parseColor(bg_notSelect));
		} else {
			more_item.add(vtag);
			j_item_icon.setImageResource(R.drawable.tx_fd);
			j_rb.setBackgroundColor(Color.parseColor(bg_selected));
		}
		String my_answer = "";
		int i = 0;
		for (String item : more_item) {
			if (i == 0) {
				my_answer = item;
			} else {
				my_answer += "," + item;
			}
			i++;
		}
		add_My_Answer(proinfos, my_answer, position);
	}

	/**
	 * Marks a row selected during restore only. It never writes to my_question_list, and it leaves
	 * isuse unchanged.
	 */
	private void onClickListener_More_NoAdd(
			final LinearLayout radiogroup_ll, String vtag,
			ArrayList<String> more_item) {
		RelativeLayout j_rb = (RelativeLayout) radiogroup_ll
				.findViewWithTag(vtag);
		ImageView j_item_icon = (ImageView) j_rb
				.findViewById(R.id.q_j_i_icon);
		j_item_icon.setImageResource(R.drawable.tx_fd);
		j_rb.setBackgroundColor(Color.parseColor(bg_selected));
		more_item.add(vtag);
	}

	/**
	 * Marks the row tagged vtag selected, resets every other row in item_list, and stores vtag as
	 * the answer. If vtag is not in item_list, every row is reset and nothing is stored.
	 */
	private void onClickListener_Judgment(
			final XingCe_Question_Proinfo proinfos,
			final LinearLayout radiogroup_ll, String vtag, int position,
			ArrayList<String> item_list) {
		isuse = true;
		for (String q_j_r_tag : item_list) {
			if (q_j_r_tag.equals(vtag)) {
				RelativeLayout j_rb = (RelativeLayout) radiogroup_ll
						.findViewWithTag(q_j_r_tag);
				ImageView j_item_icon = (ImageView) j_rb
						.findViewById(R.id.q_j_i_icon);
				j_item_icon.setImageResource(R.drawable.tx_xz);
				j_rb.setBackgroundColor(Color.parseColor(bg_selected));
				add_My_Answer(proinfos, q_j_r_tag, position);
			} else {
				RelativeLayout j_rb = (RelativeLayout) radiogroup_ll
						.findViewWithTag(q_j_r_tag);
				ImageView j_item_icon = (ImageView) j_rb
						.findViewById(R.id.q_j_i_icon);
				j_item_icon.setImageResource(R.drawable.tx_mr);
				j_rb.setBackgroundColor(Color.parseColor(bg_notSelect));
			}
		}
	}

	/**
	 * Same as the overload without isSingleItem, plus a delayed move to the next page when
	 * isSingleItem is true.
	 */
	private void onClickListener_Judgment(
			final XingCe_Question_Proinfo proinfos,
			final LinearLayout radiogroup_ll, String vtag,
			boolean isSingleItem, int position, ArrayList<String> item_list) {
		isuse = true;
		for (String q_j_r_tag : item_list) {
			Log.i("test", "aaa" + q_j_r_tag);
			if (q_j_r_tag.equals(vtag)) {
				RelativeLayout j_rb = (RelativeLayout) radiogroup_ll
						.findViewWithTag(q_j_r_tag);
				ImageView j_item_icon = (ImageView) j_rb
						.findViewById(R.id.q_j_i_icon);
				j_item_icon.setImageResource(R.drawable.tx_xz);
				j_rb.setBackgroundColor(Color.parseColor(bg_selected));
				add_My_Answer(proinfos, q_j_r_tag, position);
			} else {
				RelativeLayout j_rb = (RelativeLayout) radiogroup_ll
						.findViewWithTag(q_j_r_tag);
				ImageView j_item_icon = (ImageView) j_rb
						.findViewById(R.id.q_j_i_icon);
				j_item_icon.setImageResource(R.drawable.tx_mr);
				j_rb.setBackgroundColor(Color.parseColor(bg_notSelect));
			}
		}
		// single choice moves on to the next question automatically
		if (isSingleItem) {
			// The 100 ms delay lets the new selection show before the pager moves.
			handler.postDelayed(nextQuestionTask, 100);
		}
	}

	/**
	 * Stores the user's answer and the correct answer in the record that tid_list maps position
	 * to, where submit, save and the answer card read them.
	 */
	private void add_My_Answer(XingCe_Question_Proinfo proinfos,
			String user_answer, int position) {
		My_QuestionInfo q_info = my_question_list.get(
				tid_list.get(position).getBodys_id()).getQuestion_list()
				.get(tid_list.get(position).getList_id());
		q_info.setUser_answer(user_answer);
		q_info.setAnswer(proinfos.getAnswer());
	}

	/**
	 * Downloads an image, saves it to the cache path derived from its URL, then shows it from
	 * there if an HTTP entity was obtained.
	 */
	class GetImgDATA_Task extends AsyncTask<Object, Integer, String> {
		private String image_url;
		private HttpEntity entity;
		private ImageView iv;

		@Override
		protected String doInBackground(Object... params) {
			image_url = (String) params[0];
			iv = (ImageView) params[1];

			try {
				entity = HttpUtil.getEntity(image_url, null, 1);
				Log.i("test", "entity=" + entity);
				Bitmap bm = BitmapUtils.getBitmap(
						EntityUtils.toByteArray(entity), 1);
				BitmapUtils.save(
						bm,
						app_data.getFile_image_path()
								+ Tools.changeUrl2Path(image_url) + "img");
			} catch (IOException e) {
				e.printStackTrace();
			}
			return image_url;
		}

		@Override
		protected void onPostExecute(String result) {
			if (entity != null) {
				setImage(app_data.getFile_image_path()
						+ Tools.changeUrl2Path(image_url) + "img", iv);
			} else {
				Log.i("test", "\u6211\u6ca1\u6709");
			}

		}
	}

	/**
	 * Like GetImgDATA_Task, but it also drives the loading overlay rl. An IOException returns
	 * null, which turns the overlay into a tap-to-retry control. Each tap starts a new task with
	 * the same arguments.
	 */
	class GetImgDATA_Retry_Task extends AsyncTask<Object, Integer, String> {
		private String image_url;
		private HttpEntity entity;
		private ImageView iv;
		private RelativeLayout rl;

		@Override
		protected String doInBackground(Object... params) {
			image_url = (String) params[0];
			iv = (ImageView) params[1];
			rl = (RelativeLayout) params[2];

			try {
				entity = HttpUtil.getEntity(image_url, null, 1);
				Log.i("test", "entity=" + entity);
				Bitmap bm = BitmapUtils.getBitmap(
						EntityUtils.toByteArray(entity), 1);
				BitmapUtils.save(
						bm,
						app_data.getFile_image_path()
								+ Tools.changeUrl2Path(image_url) + "img");
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
			return image_url;
		}

		@Override
		protected void onPostExecute(String result) {
			if (result != null) {
				setImage(app_data.getFile_image_path()
						+ Tools.changeUrl2Path(image_url) + "img", iv);
				Log.i("test", "\u6211\u6ca1\u670911111");
				rl.setVisibility(View.GONE);
			} else {
				Log.i("test", "\u6211\u6ca1\u6709");
				final TextView tv = (TextView) rl.findViewById(R.id.isloading_tx);
				tv.setText("\u70b9\u51fb\u91cd\u65b0\u52a0\u8f7d");
				rl.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						new GetImgDATA_Retry_Task().execute(image_url, iv, rl);
						tv.setText("\u6b63\u5728\u52a0\u8f7d\u4e2d");
					}
				});
			}

		}
	}

	class GetUserQuestionLog extends AsyncTask<Boolean, Integer, String> {

		@Override
		protected String doInBackground(Boolean... params) {
			return null;
		}
	}

	/**
	 * Writes tid to answer for every answered question as JSON to a local file named after the
	 * paper. Get_XingCe_DATA_Task reads that file back when the server returns no saved answers.
	 * The Boolean parameter is not read.
	 */
	class WriteSDFile_DATA_Task extends AsyncTask<Boolean, Integer, String> {

		@Override
		protected String doInBackground(Boolean... params) {
			HashMap<String, String> user = new HashMap<String, String>();
			for (My_Bodys bodys : my_question_list) {
				for (My_QuestionInfo questioninfo : bodys.getQuestion_list()) {
					if (questioninfo.getUser_answer() != null
							&& !"".equals(questioninfo.getUser_answer())) {
						user.put(questioninfo.getTid(),
								questioninfo.getUser_answer());
					}
				}
			}
			File_Tool file = new File_Tool();
			file.writeFileSdcardFile("isunfinished" + testpaper_id,
					gson.toJson(user));
			return null;
		}

	}

	/**
	 * Loads the user's collected questions for pid_id. A parsed result without bodys is taken as a
	 * server error whose "error" text is shown in the failure toast.
	 */
	class Get_Collect_DATA_Task extends AsyncTask<String, Integer, String> {
		private String result;
		private String error;
		private String url;

		@Override
		protected String doInBackground(String... params) {
			url = app_data.getUrl_host() + "/user/storeques/pid_id/" + pid_id
					+ "/sid/" + app_data.getSid();
			result = HTTP_Tool.getData(url);
			try {
				question = gson.fromJson(result, XingCe_Question.class);
				// an answer without bodys is the server's error
				if (question.getBodys() == null) {
					question = null;
					error = new JSONObject(result).getString("error");
				}
			} catch (Exception e) {
				e.printStackTrace();
				try {
					error = new JSONObject(result).getString("error");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				// The load counts as successful only if the first body has at least one tid.
				if (question != null && question.getBodys().get(0).getTid() != null && question.getBodys().get(0).getTid().size() != 0) {
					setView();
					new_question_id = tid_list.get(num).getTid();
					// Only the first body's records are marked collected, so those pages show the
					// filled icon and a collect tap removes them.
					for (My_QuestionInfo info : my_question_list.get(0).getQuestion_list()) {
						info.setIscollect("1");
					}
					q_footer_num.setText((num + 1) + "/" + sum);
					new_question_id = tid_list.get(num).getTid();
					proinfos = question.getProinfos().get(new_question_id);
					setupViewPager();
					vpContent.setCurrentItem(num);
				} else {
					toast.setText("\u83b7\u53d6\u6570\u636e\u5931\u8d25!" + error);
					toast.show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				progressDialog.dismiss();
			}

		}
	}

	/**
	 * Loads a zhuanxiang set of wrong questions in two requests: the init call returns iv, and iv
	 * is then used to fetch the questions. These fields shadow the activity's pid_id and iv, so
	 * this task leaves those fields unchanged.
	 */
	class Get_WrongByNum_DATA_Task extends AsyncTask<String, Integer, String> {
		private String q_num;
		private String pid_id;
		private String result;
		private String url;
		private String iv;
		private String q_url;
		private String q_result;
		private XingCe_Question new_question;
		private String error;

		@Override
		protected String doInBackground(String... params) {
			q_num = params[0];
			pid_id = params[1];
			url = app_data.getUrl_host() + "/zhuanxiang/initwrAjaxPaper/pid_id/"
					+ pid_id + "/nums/" + q_num + "/sid/"
					+ app_data.getSid();
			result = HTTP_Tool.getData(url);

			try {
				iv = new JSONObject(result).getString("iv");
				// An empty iv ends the task with no questions, which leads to the failure toast.
				if (iv == null || "".equals(iv)) {
					return result;
				}
				q_url = app_data.getUrl_host() + "/zhuanxiang/doanswer/pid_id/"
						+ pid_id + "/nums/" + q_num + "/iv/" + iv
						+ "/sid/" + app_data.getSid();
				try {
					q_result = HTTP_Tool.getData(q_url);
					new_question = gson.fromJson(q_result, XingCe_Question.class);
					if (new_question.getBodys().get(0).getTid().size() != 0) {
						// If question already holds a paper, the new first body's tids, proinfos,
						// base info and images are merged into it. Otherwise the new paper is used
						// as is.
						if (question != null) {
							question.getBodys().get(0).getTid()
									.addAll(new_question.getBodys().get(0).getTid());
							question.getProinfos().putAll(new_question.getProinfos());
							question.getBaseinfo().putAll(new_question.getBaseinfo());
							question.getImage().addAll(new_question.getImage());
						} else {
							question = new_question;
						}
					}
					return result;
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return result;
			}
			// loading the questions failed; keep the server's error message
			try {
				error = new JSONObject(result).getString("error");
			} catch (JSONException e) {

			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				// Success is judged by new_question, the result of this request, not by the merged
				// question.
				if (new_question != null && new_question.getBodys().get(0).getTid() != null && new_question.getBodys().get(0).getTid().size() != 0) {
					setView();
					q_footer_num.setText((num + 1) + "/" + sum);
					new_question_id = tid_list.get(num).getTid();
					proinfos = question.getProinfos().get(new_question_id);
					setupViewPager();
					vpContent.setCurrentItem(num);
				} else {
					toast.setText("\u83b7\u53d6\u6570\u636e\u5931\u8d25!"+ error);
					toast.show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				progressDialog.dismiss();
			}
		}
	}

	/**
	 * Loads a paper by testpaper_id. When sqlite.isInfoByTestpaperid returns true, the paper is
	 * downloaded, dated today and stored in the database. Otherwise it is read from the database.
	 * A resumed paper also loads its saved answers before setView runs on the UI thread.
	 */
	class Get_XingCe_DATA_Task extends AsyncTask<String, Integer, String> {
		private String result;
		private String url;

 
		@Override
		protected String doInBackground(String... params) {
			try {
				if (sqlite.isInfoByTestpaperid(testpaper_id)) {
					url = app_data.getUrl_host() + "/page/doanswer/id/"
							+ testpaper_id + "/sid/" + app_data.getSid();
					result = HTTP_Tool.getData(url);
					question = gson.fromJson(result, XingCe_Question.class);
					question.getInfo().setDate(
							new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
					sqlite.addQuestion(question);
				} else {
					question = sqlite.getQuestion(testpaper_id,sqlite.getReadableDatabase());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (isunfinished == true) {
				// saved answers come from the server, else from the local file
				try {
					String isunfinished_url = app_data.getUrl_host() + "/page/GetsSave/id/"
							+ testpaper_id + "/sid/" + app_data.getSid();
					String isunfinished_result = HTTP_Tool.getData(isunfinished_url);
					isunfinished_my_question_list = gson.fromJson(isunfinished_result,
						 new TypeToken<HashMap<String, String>>(){}.getType());
				} catch (Exception e) {  
					e.printStackTrace();
				}
				// A null or empty server result falls back to the local file written by
				// WriteSDFile_DATA_Task.
				if (isunfinished_my_question_list == null
						|| isunfinished_my_question_list.size() == 0) {
					File_Tool file = new File_Tool();
					String file_str = file.readFileSdcardFile("isunfinished"
							+ testpaper_id);
					isunfinished_my_question_list = gson.fromJson(file_str,
							 new TypeToken<HashMap<String, String>>(){}.getType());
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (question != null) {
				try {
					// Any exception while building the views is reported with the same failure
					// toast as a missing paper.
					setView();
					q_footer_num.setText((num + 1) + "/" + sum);
					new_question_id = tid_list.get(num).getTid();
					proinfos = question.getProinfos().get(new_question_id);
					setupViewPager();
					vpContent.setCurrentItem(num);
				} catch (Exception e) {
					e.printStackTrace();
					toast.setText("\u83b7\u53d6\u6570\u636e\u5931\u8d25!");
					toast.show();
				}

			} else {
				toast.setText("\u83b7\u53d6\u6570\u636e\u5931\u8d25!");
				toast.show();
			}
			progressDialog.dismiss();
		}
	}

	/**
	 * Loads a finished attempt by paper and test id. An empty response falls back to the local
	 * file named after the paper, which Put_XingCe_Question_Task writes when a submit fails.
	 */
	class Get_Finished_DATA_Task extends AsyncTask<String, Integer, String> {
		private String url;
		private String result = "";
		File_Tool file = new File_Tool();

		@Override
		protected String doInBackground(String... params) {
			url = app_data.getUrl_host() + "/page/doanswer/id/"
					+ testpaper_id + "/testid/" + test_id
					+ "/sid/" + app_data.getSid();
			result = HTTP_Tool.getData(url);
			// offline fallback: the paper saved on the sd card
			if ("".equals(result)) {
				result = file.readFileSdcardFile(testpaper_id);
			}
			question = gson.fromJson(result, XingCe_Question.class);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				if (question != null) {
					setView();
					// Opens at the question chosen on the report screen. sort_id is 1-based, so
					// "1" opens page 0.
					num = Integer.parseInt(getIntent().getStringExtra("sort_id")) -1 ;
					q_footer_num.setText((num + 1) + "/" + sum);
					new_question_id = tid_list.get(num).getTid();
					proinfos = question.getProinfos().get(new_question_id);
					setupViewPager();
					vpContent.setCurrentItem(num);
				} else {
					toast.setText("\u83b7\u53d6\u6570\u636e\u5931\u8d25!");
					toast.show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				progressDialog.dismiss();
			}

		}
	}

	/**
	 * Loads a zhuanxiang set. The init request gives "error" and iv, and iv is written to the
	 * activity field so createZhuanXiangSubmitUrl can use it later. The questions are fetched only
	 * when iv > 0.
	 */
	class Get_ZhuanXiang_DATA_Task extends AsyncTask<String, Integer, String> {
		private String result;
		private String url;
		private String error;

		@Override
		protected String doInBackground(String... params) {
			url = app_data.getUrl_host()
					+ "/zhuanxiang/initajaxpaper/pid_id/" + pid_id
					+ "/nums/" + nums + "/sid/" + app_data.getSid();
			result = HTTP_Tool.getData(url);
			try {
				JSONObject jsonObject = new JSONObject(result);
				// Both keys are read in one try, so a response without "error" leaves iv at its
				// previous value and skips the question fetch.
				error = jsonObject.getString("error");
				iv = jsonObject.getInt("iv");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (iv > 0) {
				url=app_data.getUrl_host() + "/zhuanxiang/doanswer/pid_id/" + pid_id + "/nums/" + nums+ "/iv/" + iv + "/sid/" + app_data.getSid();
				result = HTTP_Tool.getData(url);
				question = gson.fromJson(result, XingCe_Question.class);
				if (question == null) {
					try {
						error = new JSONObject(result).getString("error");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				if (question != null) {
					setView();
					q_footer_num.setText((num + 1) + "/" + sum);
					new_question_id = tid_list.get(num).getTid();
					proinfos = question.getProinfos().get(new_question_id);
					setupViewPager();
					vpContent.setCurrentItem(num);
				} else {
					toast.setText("\u83b7\u53d6\u6570\u636e\u5931\u8d25!" + error);
					toast.show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				progressDialog.dismiss();
			}

		}
	}

	/**
	 * Posts a typed answer under new_question_id, the page shown when the task starts.
	 * "ConnectException" marks a network failure. f == 1 marks success, after which the analysis
	 * from the answered question's proinfos is appended.
	 */
	class Get_Questions_And_Answers_Submit_Task extends
			AsyncTask<Object, Integer, String> {
		private String result;
		private String answers;
		private TextView my_tv;
		private TextView q_a_jx_text;
		private TextView q_a_kd_text;
		private LinearLayout radiogroup_ll;
		private RelativeLayout rl;
		private int f=0;
		private XingCe_Question_Proinfo proinfos;

		@Override
		protected String doInBackground(Object... params) {
			answers = (String) params[0];
			radiogroup_ll = (LinearLayout) params[1];
			proinfos = (XingCe_Question_Proinfo) params[2];
			List<NameValuePair> valuepair_list = new ArrayList<NameValuePair>();
			valuepair_list.add(new BasicNameValuePair("data_id",
					new_question_id));
			valuepair_list.add(new BasicNameValuePair("answers", answers));

			try {
				String url = app_data.getUrl_host() + "/page/subjectsave"
						+ "/sid/" + app_data.getSid();
				result = HttpUtil.getData(Question_Activity.this, url,
						valuepair_list, 2);
				// f stays 0 if the post fails for any reason other than OffNetException or if the
				// response has no readable "f", and that leads to the failure toast.
				f=new JSONObject(result).getInt("f");
			} catch (OffNetException e) {
				e.printStackTrace();
				return "ConnectException";
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if ("ConnectException".equals(result)) {
				toast.setText("\u7f51\u7edc\u8fde\u63a5\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u4e00\u4e0b\u7f51\u7edc\u8bbe\u7f6e\uff01");
				toast.show();
            } else {
            	if (f==1) {
            		toast.setText("\u63d0\u4ea4\u6210\u529f!");
            		toast.show();
                    rl = (RelativeLayout) getLayoutInflater().inflate(
            				R.layout.question_answer_qa, null);
    				my_tv = (TextView) rl
    						.findViewById(R.id.q_a_my_jx_text);
    				q_a_jx_text = (TextView) rl
    						.findViewById(R.id.q_a_jx_text);
    				q_a_kd_text = (TextView) rl
    						.findViewById(R.id.q_a_kd_text);
    				// The typed answer is shown with the analysis of the proinfos passed in, which
    				// is the question the input belongs to.
    				my_tv.setText(answers);
    				q_a_jx_text.setText("    "
    						+ Html.fromHtml(proinfos.getContent()));
    				q_a_kd_text.setText(proinfos.getKd());
    				radiogroup_ll.addView(rl);
				} else {
					toast.setText("\u63d0\u4ea4\u5931\u8d25!");
					toast.show();
				}
			} 
		}
	}

	/**
	 * Adds or removes the current question from the user's collection, depending on its stored
	 * iscollect value.
	 */
	class Put_Head_Collect_Task extends AsyncTask<Object, Integer, String> {
		private String url;
		private String result;
		private int insert = 0;
		private boolean iscollect = false;
		private boolean delete = false;
		/**
		 * Captured when the task is built on the UI thread, so the record belongs to the page
		 * shown at tap time. The request itself uses new_question_id when it runs.
		 */
		private My_QuestionInfo q_info = my_question_list.get(
				tid_list.get(num).getBodys_id()).getQuestion_list()
				.get(tid_list.get(num).getList_id());

		@Override
		protected String doInBackground(Object... params) {
			// null, "" or "0" means not collected, so the task adds it. Any other value removes
			// it.
			if (q_info.getIscollect() == null
					|| "".equals(q_info.getIscollect())
					|| "0".equals(q_info.getIscollect())) {
				iscollect = true;
				url = app_data.getUrl_host() + "/user/insert/sid/"
						+ app_data.getSid() + "/id/" + new_question_id;
				result = HTTP_Tool.getData(url);
				try {
					insert = new JSONObject(result).getInt("insert");
					// The server's insert value becomes the new iscollect value. A 0 leaves the
					// question counted as not collected.
					q_info.setIscollect(insert + "");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				iscollect = false;
				url = app_data.getUrl_host() + "/user/deletepaper/sid/"
						+ app_data.getSid() + "/id/" + new_question_id;
				result = HTTP_Tool.getData(url);
				try {
					delete = new JSONObject(result).getBoolean("delete");
					if (delete) {
						// iscollect is reset only when the server confirms the deletion.
						q_info.setIscollect("0");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (iscollect) {
				if (insert != 0) {
					toast.setText("\u6536\u85cf\u6210\u529f!");
					toast.show();
					head_back_question_collect_img.setBackgroundResource(R.drawable.tx_scs);
				} else {
					toast.setText("\u6536\u85cf\u5931\u8d25!");
					toast.show();
				}
			} else {
				if (delete) {
					toast.setText("\u53d6\u6d88\u6536\u85cf!");
					toast.show();
					head_back_question_collect_img.setBackgroundResource(R.drawable.tx_sc);
				} else {
					toast.setText("\u53d6\u6d88\u6536\u85cf\u5931\u8d25!");
					toast.show();
				}
			}
		}
	}

	/**
	 * Submits the paper. Each answered question adds "bodyid-tid-answer|", with option letters
	 * turned into numbers. For example, body 7, tid 42 and answer "B" give "7-42-2|". Elapsed
	 * seconds since setView go in the URL.
	 */
	class Put_XingCe_Question_Task extends AsyncTask<Object, Integer, String> {
		private String result;
		private String flag;
		private String answers = "";
		boolean submitted = false;
		File_Tool file = new File_Tool();
		@Override
		protected String doInBackground(Object... params) {
			for (My_Bodys bodys : my_question_list) {
				for (My_QuestionInfo questioninfo : bodys.getQuestion_list()) {
					if (questioninfo.getUser_answer() != null
							&& !"".equals(questioninfo.getUser_answer())) {
						answers += bodys.getBodyid() + "-"
								+ questioninfo.getTid() + "-"
								+ send_Answer(questioninfo)
								+ "|";
					}
				}
			}
			List<NameValuePair> valuepair_list = new ArrayList<NameValuePair>();
			valuepair_list.add(new BasicNameValuePair("answers", answers));
			long endtime = System.currentTimeMillis();
			long starttime_data = (endtime - starttime) / 1000;
			try {
				String url=app_data.getUrl_host()+"/page/subAnswer/id/"+testpaper_id+"/starttime/"+starttime_data+"/sid/"+app_data.getSid();
				result = HttpUtil.getData(Question_Activity.this, url,valuepair_list, 2);
				flag=new JSONObject(result).getString("flag");
				// submitted is set only once the response's "flag" has been read, and the report
				// then receives that flag as testid.
				submitted = true;
			} catch (Exception e) {
				e.printStackTrace();
				// submit failed: keep the answers in the paper and save it offline
				for (My_Bodys bodys : my_question_list) {
					for (My_QuestionInfo questioninfo : bodys
							.getQuestion_list()) {
						if (questioninfo.getUser_answer() != null
								&& !"".equals(questioninfo.getUser_answer())) {
							question.getProinfos()
									.get(questioninfo.getTid())
									.setPanswers(questioninfo.getUser_answer());
						}
					}
				}
				file.writeFileSdcardFile(testpaper_id,gson.toJson(question));
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// An empty result opens the offline report, and submitted opens the online one with flag
			// as testid. A non-empty response whose flag cannot be read opens neither.
			if (result == null || "".equals(result)) {
				if (my_question_list != null) {
					Intent intent = new Intent();
					intent.putExtra("my_question_list",gson.toJson(my_question_list));
					intent.putExtra("title", question.getInfo().getTitle());
					intent.putExtra("isOffLine", true);
					intent.putExtra("paperid",testpaper_id);
					intent.putExtra("time", tvTimeCounter.getText().toString());
					intent.setClass(Question_Activity.this,Answer_Report_Shijuan_Activity.class);
					startActivityForResult(intent, 0);
				}
			}
			if (submitted) {
				Intent intent = new Intent();
				intent.putExtra("my_question_list",gson.toJson(my_question_list));
				intent.putExtra("time", tvTimeCounter.getText().toString());
				intent.setClass(Question_Activity.this,
						Answer_Report_Shijuan_Activity.class);
				intent.putExtra("title", question.getInfo().getTitle());
				intent.putExtra("type", "xingce");
				intent.putExtra("paperid", testpaper_id);
				intent.putExtra("testid", flag);
				startActivityForResult(intent, 0);
			}
			// Re-enables the submit button that is_Submit disabled in paper mode.
			head_submit.setClickable(true);
		}
	}

	/**
	 * Posts the current answers as progress, in the same "bodyid-tid-answer|" format as the
	 * submit. The response is only stored in result, and a failure is only printed.
	 */
	class Save_ISUnFinished_DATA_Task extends AsyncTask<Boolean, Integer, String> {
		private String answers = "";
		private String result;

		@Override
		protected String doInBackground(Boolean... params) {
			for (My_Bodys bodys : my_question_list) {
				for (My_QuestionInfo questioninfo : bodys.getQuestion_list()) {
					if (questioninfo.getUser_answer() != null
							&& !"".equals(questioninfo.getUser_answer())) {
						answers += bodys.getBodyid() + "-"
								+ questioninfo.getTid() + "-"
								+ send_Answer(questioninfo)
								+ "|";
					}
				}
			}
			List<NameValuePair> valuepair_list = new ArrayList<NameValuePair>();
			valuepair_list.add(new BasicNameValuePair("answers",answers));
			try {
				String url=app_data.getUrl_host()+"/page/saveanswer/id/"+testpaper_id+"/sid/"+app_data.getSid();
				result = HttpUtil.getData(Question_Activity.this, url,valuepair_list, 2);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
	}

	/**
	 * Decodes the cached image at path, scaled to the display width minus 24dp. Returns false when
	 * nothing could be decoded, which callers take as the cue to download it. On success a tap
	 * opens the full-screen viewer, which receives the bitmap through app_data.
	 */
	private boolean setImage(String path, ImageView iv) {
		Bitmap bm = BitmapUtils.getBitmap(
				path,
				getWindowManager().getDefaultDisplay().getWidth()
						- getResources()
								.getDimensionPixelSize(R.dimen.size_24dp));
		if (bm != null) {
			iv.setImageBitmap(bm);
			iv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					app_data.setToShowPic(bm);
					Intent intent = new Intent(Question_Activity.this,
							Exam_ShowPic_Activity.class);
					startActivity(intent);
				}

			});
			return true;
		} else {
			return false;
		}
	}

	/**
	 * The answer as it is sent: typed answers (ttype 3 and 4) as typed, option answers through
	 * replace_Answer.
	 */
	private String send_Answer(My_QuestionInfo questioninfo) {
		return questioninfo.getTtype() == 3 || questioninfo.getTtype() == 4
				? questioninfo.getUser_answer()
				: replace_Answer(questioninfo.getUser_answer());
	}

	// option letters A-J are sent to the server as 1-10
	public String replace_Answer(String item_answer) {
		// Every uppercase A to J in the string is replaced, so send_Answer passes typed answers
		// (ttype 3 and 4) as they are. Example: "A,J" gives "1,10".
		return item_answer.replace("A", "1").replace("B", "2")
				.replace("C", "3").replace("D", "4").replace("E", "5")
				.replace("F", "6").replace("G", "7").replace("H", "8")
				.replace("I", "9").replace("J", "10");
	}

	/**
	 * A new adapter is set on every call. The page listener keeps num, the footer,
	 * new_question_id, proinfos and the collect icon in step with the page on screen.
	 */
	private void setupViewPager() {
		adapter = new XingCePagerAdapter();
		vpContent.setAdapter(adapter);
		vpContent.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int position) {
				num = position;
				q_footer_num.setText((position + 1) + "/" + sum);
				new_question_id = tid_list.get(num).getTid();
				proinfos = question.getProinfos().get(new_question_id);
				String iscollect = my_question_list
						.get(tid_list.get(num).getBodys_id())
						.getQuestion_list().get(tid_list.get(num).getList_id())
						.getIscollect();
				// The collect icon follows the same rule as Put_Head_Collect_Task: null, "" or "0"
				// means not collected.
				if (iscollect == null || "".equals(iscollect)
						|| iscollect.equals("0")) {
					head_back_question_collect_img
							.setBackgroundResource(R.drawable.tx_sc);
				} else {
					head_back_question_collect_img
							.setBackgroundResource(R.drawable.tx_scs);
				}
			}
		});
	}

	/**
	 * Pages are views built by getType and matched to their page objects by identity.
	 */
	private class XingCePagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return sum;
		}

		/**
		 * POSITION_NONE makes notifyDataSetChanged rebuild every page, which is how the review
		 * blocks appear after onActivityResult switches to review mode.
		 */
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position,
				Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = null;
			// A page that throws while building is replaced by an empty View, so one bad question
			// does not stop the pager.
			try {
				view = getType(position);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (view == null) {
				view = new View(Question_Activity.this);
			}
			container.addView(view);
			return view;
		}

	}

	/**
	 * Proinfos for the page's tid. Returns null when the paper has no entry for it.
	 */
	private XingCe_Question_Proinfo getCurrentProinfos(int position) {
		String tid = tid_list.get(position).getTid();
		return question.getProinfos().get(tid);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key goes through finishActivity so the save prompt can appear. The key is
		// consumed either way.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			finishActivity();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

}
