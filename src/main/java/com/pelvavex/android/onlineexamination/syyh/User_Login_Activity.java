/*
 * The button posts the two typed fields as a form to url_host + "/user/login" on a background
 * task. The JSON reply's "sid" decides the outcome: when it is present, the sid is saved through
 * the application and "login" is set before the screen finishes; otherwise the reply's "error"
 * text is shown. Both writes use commit, so they are stored before the opener receives RESULT_OK.
 */
package com.pelvavex.android.onlineexamination.syyh;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.pelvavex.android.onlineexamination.syyh.utils.HttpUtil;
import com.pelvavex.android.onlineexamination.syyh.utils.OffNetException;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Login screen. A successful login stores the sid, sets "login" in prefs "online" and returns
 * RESULT_OK; the server's refusal shows as a toast; leaving returns 10.
 */
public class User_Login_Activity extends BaseActivity {

	/**
	 * Looked up once in onCreate and read again at each tap.
	 */
	private EditText name;
	private EditText password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_login);
		name = (EditText) findViewById(R.id.login_name);
		password = (EditText) findViewById(R.id.login_password);
		findViewById(R.id.login_ok).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each tap starts a new task with the text typed at that moment.
				new Login_Task().execute(name.getText().toString(), password
						.getText().toString());
			}
		});
	}

	@Override
	public void onBackPressed() {
		// 10 tells leaving apart from RESULT_OK (-1) and RESULT_CANCELED (0).
		setResult(10);
		finish();
	}

	class Login_Task extends AsyncTask<String, Integer, String> {
		/**
		 * Set on the worker thread and read in onPostExecute; it stays null when the request
		 * throws before the reply is parsed.
		 */
		private String sid;

		@Override
		protected String doInBackground(String... params) {
			List<NameValuePair> valuepair_list = new ArrayList<NameValuePair>();
			valuepair_list.add(new BasicNameValuePair("name", params[0]));
			valuepair_list.add(new BasicNameValuePair("password", params[1]));
			MyOnlineExamination_Application app_data = (MyOnlineExamination_Application) getApplicationContext();
			try {
				// Method 2 makes HttpUtil send a POST form; HttpUtil raises OffNetException when
				// there is no network or the request fails.
				JSONObject json = new JSONObject(HttpUtil.getData(
						User_Login_Activity.this, app_data.getUrl_host()
								+ "/user/login", valuepair_list, 2));
				// optString returns "" for a missing key, so a reply without "sid" counts as a
				// refusal.
				sid = json.optString("sid");
				return json.optString("error");
			} catch (OffNetException e) {
				return getString(R.string.net_error);
			} catch (Exception e) {
				// Any other failure, such as a reply that is not JSON, shows the exception's own
				// text in the toast.
				e.printStackTrace();
				return e.toString();
			}
		}

		@Override
		protected void onPostExecute(String error) {
			// sid is null after an exception and "" when the reply lacked it; both show the error
			// and keep the screen open.
			if (sid == null || "".equals(sid)) {
				Toast.makeText(User_Login_Activity.this, error, Toast.LENGTH_SHORT)
						.show();
				return;
			}
			((MyOnlineExamination_Application) getApplicationContext()).setSid(sid);
			getSharedPreferences("online", Context.MODE_PRIVATE).edit()
					.putBoolean("login", true).commit();
			setResult(Activity.RESULT_OK);
			finish();
		}
	}
}
