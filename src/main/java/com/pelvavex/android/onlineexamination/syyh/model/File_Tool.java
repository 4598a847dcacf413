package com.pelvavex.android.onlineexamination.syyh.model;

import com.pelvavex.android.onlineexamination.syyh.MyOnlineExamination_Application;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Text files in the app's folder on external storage.
 */
public class File_Tool {

	private File file(String name) {
		return new File(MyOnlineExamination_Application.getExternal_path(), name);
	}

	public void writeFileSdcardFile(String name, String text) {
		try (FileOutputStream out = new FileOutputStream(file(name))) {
			out.write(text.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the file's text, or "" when there is no such file.
	 */
	public String readFileSdcardFile(String name) {
		try (FileInputStream in = new FileInputStream(file(name))) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			return "";
		}
	}
}
