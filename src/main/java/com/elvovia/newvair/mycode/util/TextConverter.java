package com.elvovia.newvair.mycode.util;

import java.util.ArrayList;
import java.util.List;

public class TextConverter {

	private a.a.a.a.b_2 buildConfig() {
		a.a.a.a.b_2 format = new a.a.a.a.b_2();
		format.a(a.a.a.a.a_2.b);
		format.a(a.a.a.a.c.b);
		format.a(a.a.a.a.d.a);
		return format;
	}

	/**
	 * For each character, appends sps[0] when a.a.a.e.a returns an array, else the character
	 * itself, then "-" and the original. With no arrays, "ab" gives "ab-ab".
	 */
	private String toPinyinCode(String info) throws a.a.a.a.a.a_2 {
		String code = "";
		char[] charcodes = info.toCharArray();
		for (int i = 0; i < charcodes.length; i++) {
			String[] sps = a.a.a.e.a(charcodes[i], buildConfig());
			if (sps != null) {
				code = code + sps[0];
			} else {
				code = code + charcodes[i];
			}
		}
		code = code + "-" + info;
		return code;
	}

	/**
	 * Inputs that throw are skipped, so the result may be shorter than infos.
	 */
	public List convertAll(List infos) {
		List l = new ArrayList();
		for (String info : (List<String>) infos) {
			try {
				l.add(toPinyinCode(info));
			} catch (a.a.a.a.a.a_2 e) {
				e.printStackTrace();
			}
		}
		return l;
	}

}
