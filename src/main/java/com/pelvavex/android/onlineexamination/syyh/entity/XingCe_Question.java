/*
 * A read-only shape that Gson fills from the server's paper JSON. DBManager turns it back into
 * JSON for its stored row and rebuilds it when the paper is read from the database.
 */
package com.pelvavex.android.onlineexamination.syyh.entity;

import java.util.ArrayList;
import java.util.HashMap;

/** A paper as the server sends it; the field names are the server's JSON keys. */
public class XingCe_Question {

	/**
	 * DBManager.addQuestion takes the row's id and date from here.
	 */
	private XingCe_Question_Info info;
	private ArrayList<XingCe_Question_Body> bodys;
	private HashMap<String, XingCe_Question_Proinfo> proinfos;
	private HashMap<String, XingCe_Question_Baseinfo> baseinfo;
	private ArrayList<String> image;

	public XingCe_Question_Info getInfo() {
		return info;
	}

	public ArrayList<XingCe_Question_Body> getBodys() {
		return bodys;
	}

	public HashMap<String, XingCe_Question_Proinfo> getProinfos() {
		return proinfos;
	}

	public HashMap<String, XingCe_Question_Baseinfo> getBaseinfo() {
		return baseinfo;
	}

	public ArrayList<String> getImage() {
		return image;
	}
}
