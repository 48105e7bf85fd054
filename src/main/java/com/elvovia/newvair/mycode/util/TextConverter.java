package com.elvovia.newvair.mycode.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.ArrayList;
import java.util.List;

public class TextConverter {

	private HanyuPinyinOutputFormat buildConfig() {
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_U_AND_COLON);
		return format;
	}

	/**
	 * For each character, appends sps[0] when PinyinHelper returns a non-empty array (a character
	 * that is no Chinese gives an empty one), else the character
	 * itself, then "-" and the original. With no arrays, "ab" gives "ab-ab".
	 */
	private String toPinyinCode(String info) throws BadHanyuPinyinOutputFormatCombination {
		String code = "";
		char[] charcodes = info.toCharArray();
		for (int i = 0; i < charcodes.length; i++) {
			String[] sps = PinyinHelper.toHanyuPinyinStringArray(charcodes[i], buildConfig());
			if (sps != null && sps.length > 0) {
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
		List codes = new ArrayList();
		for (String info : (List<String>) infos) {
			try {
				codes.add(toPinyinCode(info));
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				e.printStackTrace();
			}
		}
		return codes;
	}

}
