package com.pelvavex.android.onlineexamination.syyh;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app the way Android would, with Robolectric as the host: Question_Activity gets the
 * extras of a mode, the screens it starts are shown and their results carried back, and the
 * actions given are done one by one, each followed by what the screen shows.
 *
 * mvn -q test -Dtest=Start -Dstart="xingce testpaper_id=1" -Dname=a -Dpassword=b -Ddo="pick:B next"
 *
 * Modes: xingce, zhuanxiang, collect, wrong, finished, unfinished; key=value pairs become extras
 * (nums and num as numbers, true and false as booleans), night=true sets night mode. Several modes
 * separated by ";" are opened one after the other on the same device, with the actions of -Ddo in
 * the same order. Actions: tap:view_id, pick:A (an option of the page shown), type:text (the answer
 * box of the page shown), yes and no (the dialog shown), card:3 (a cell of the card or report
 * shown), back, pause, resume, wait:ms, offline (no request reaches the server from then on).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	public Question_Activity question;
	private ActivityController<Question_Activity> controller;
	/** The screen that Question_Activity started and that is shown above it, else null. */
	public Activity top;
	private Intent topIntent;
	private ActivityController<? extends Activity> topController;

	@Test
	public void start() throws Exception {
		String[] starts = System.getProperty("start", "xingce testpaper_id=1").split(";");
		String[] actions = System.getProperty("do", "").split(";");
		for (int i = 0; i < starts.length; i++) {
			open(starts[i].trim(), System.getProperty("name", ""), System.getProperty("password", ""));
			System.out.println("== open " + (i + 1) + ": " + starts[i].trim() + "\n" + shows());
			for (String action : (i < actions.length ? actions[i] : "").split(" ")) {
				if (!action.isEmpty()) {
					act(action);
					System.out.println("> " + action + "\n" + shows());
				}
			}
		}
	}

	/** Starts the exam server stand-in from stubs/ when none answers at the url_host setting. */
	public static void serve() throws Exception {
		URL host = new URL(RuntimeEnvironment.getApplication().getString(R.string.url_host));
		for (int i = 0; i < 100; i++) {
			try (Socket socket = new Socket(host.getHost(), host.getPort())) {
				return;
			} catch (Exception e) {
				if (i == 0) {
					new ProcessBuilder("java", "stubs/ExamServer.java", host.getPort() + "")
							.redirectErrorStream(true).redirectOutput(new File("target/stub.log")).start();
				}
				Thread.sleep(200);
			}
		}
	}

	/** Every request fails from now on, as when the server can't be reached. */
	public static void offline() {
		ProxySelector.setDefault(new ProxySelector() {
			public List<Proxy> select(URI uri) {
				return List.of(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("localhost", 1)));
			}

			public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
			}
		});
	}

	/**
	 * Opens Question_Activity in a mode, after closing the screens of an earlier open; a name logs
	 * in when the login screen opens.
	 */
	public void open(String start, String name, String password) throws Exception {
		if (controller != null) {
			if (top != null) {
				topController.pause().stop().destroy();
				top = null;
			}
			(question.isResumed() ? controller.pause() : controller).stop().destroy();
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			ShadowToast.reset();
		}
		serve();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		String[] words = start.split(" ");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Question_Activity.class);
		intent.putExtra(java.util.Map.of("xingce", "isxingce", "zhuanxiang", "iszhuagnxiang", "collect",
				"iscollect_exams", "wrong", "iswrong_question", "finished", "isFinished", "unfinished",
				"isunfinished").get(words[0]), true);
		for (int i = 1; i < words.length; i++) {
			String[] pair = words[i].split("=", 2);
			if (pair[0].equals("night")) {
				prefs().edit().putBoolean("night", true).commit();
			} else if (pair[0].startsWith("num")) {
				intent.putExtra(pair[0], Integer.parseInt(pair[1]));
			} else if (pair[1].equals("true") || pair[1].equals("false")) {
				intent.putExtra(pair[0], Boolean.parseBoolean(pair[1]));
			} else {
				intent.putExtra(pair[0], pair[1]);
			}
		}
		controller = Robolectric.buildActivity(Question_Activity.class, intent).setup();
		question = controller.get();
		// the host shows the window, as Android would; Robolectric leaves it hidden
		question.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE);
		settle();
		if (top instanceof User_Login_Activity && !name.isEmpty()) {
			((EditText) top.findViewById(R.id.login_name)).setText(name);
			((EditText) top.findViewById(R.id.login_password)).setText(password);
			act("tap:login_ok");
		}
	}

	public static android.content.SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("online", Context.MODE_PRIVATE);
	}

	/** Does one action on the screen shown, then lets what it started run. */
	public void act(String action) {
		String[] a = action.split(":", 2);
		Activity shown = top != null ? top : question;
		Dialog dialog = ShadowDialog.getLatestDialog();
		switch (a[0]) {
		case "tap":
			View view = page() == null ? null : page().findViewById(id(a[1]));
			(view != null ? view : shown.findViewById(id(a[1]))).performClick();
			break;
		case "pick":
			page().findViewWithTag(a[1]).performClick();
			break;
		case "type":
			((EditText) page().findViewById(R.id.q_q_i_editText)).setText(a[1]);
			break;
		case "yes":
		case "no":
			dialog.findViewById(id("s_appupdate_ok_" + a[0])).performClick();
			break;
		case "card":
			for (View cell : views(top.findViewById(R.id.card_list))) {
				if (cell instanceof TextView && ((TextView) cell).getText().toString().startsWith(a[1] + ". ")) {
					cell.performClick();
				}
			}
			break;
		case "back":
			if (top != null) {
				top.onBackPressed();
			} else {
				question.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			}
			break;
		case "pause":
			controller.pause();
			break;
		case "resume":
			controller.resume();
			break;
		case "wait":
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(a[1])));
			break;
		case "offline":
			offline();
			break;
		}
		settle();
	}

	/**
	 * Runs what is due, shows a screen that was started above Question_Activity, which pauses, and
	 * carries a finished one's result back before Question_Activity resumes, as Android does.
	 */
	private void settle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		if (top != null && top.isFinishing()) {
			topController.pause();
			shadowOf(question).receiveResult(topIntent,
					shadowOf(top).getResultCode(), shadowOf(top).getResultIntent());
			if (!question.isFinishing()) {
				controller.resume();
			}
			topController.stop().destroy();
			top = null;
			settle();
		}
		Intent started = shadowOf(question).getNextStartedActivity();
		if (started != null) {
			if (question.isResumed()) {
				controller.pause();
			}
			topIntent = started;
			topController = Robolectric.buildActivity(classOf(started), started).setup();
			top = topController.get();
			settle();
		}
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> classOf(Intent intent) {
		try {
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private static int id(String name) {
		return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id",
				RuntimeEnvironment.getApplication().getPackageName());
	}

	/** The pager's page that is shown, or null before the paper is loaded. */
	public View page() {
		ViewGroup pager = question.findViewById(R.id.q_body);
		for (View child : views(pager)) {
			if (child.getParent() == pager && child.getLeft() == ((android.support.v4.view.ViewPager) pager)
					.getCurrentItem() * pager.getWidth()) {
				return child;
			}
		}
		return null;
	}

	private static java.util.List<View> views(View root) {
		java.util.List<View> all = new java.util.ArrayList<>();
		all.add(root);
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			all.addAll(views(((ViewGroup) root).getChildAt(i)));
		}
		return all;
	}

	/** The shown texts of a view tree, one a line. */
	public static String text(View root) {
		StringBuilder b = new StringBuilder();
		for (View v : views(root)) {
			if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0) {
				b.append("  ").append(((TextView) v).getText().toString().trim()).append('\n');
			}
		}
		return b.toString();
	}

	/** What the screens show: header, page, footer, the dialog, toast and screen above. */
	public String shows() {
		StringBuilder b = new StringBuilder("header:");
		for (String head : new String[] { "head_startorend", "head_collect", "head_answercard", "head_submit" }) {
			b.append(question.findViewById(id(head)).getVisibility() == View.VISIBLE ? " " + head : "");
		}
		b.append("\ntimer: ").append(((TextView) question.findViewById(R.id.head_back_question_startorend_time))
				.getText()).append("\npage:\n").append(page() == null ? "" : text(page()));
		b.append("footer: ").append(((TextView) question.findViewById(R.id.q_footer_num)).getText());
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			b.append("\ndialog:\n").append(text(dialog.getWindow().getDecorView()));
		}
		b.append("\ntoast: ").append(ShadowToast.getTextOfLatestToast());
		if (top != null) {
			b.append("\nscreen ").append(top.getClass().getSimpleName()).append(":\n")
					.append(text(top.getWindow().getDecorView()));
		}
		return b.append(question.isFinishing() ? "\nquestion screen closed" : "").toString();
	}
}
