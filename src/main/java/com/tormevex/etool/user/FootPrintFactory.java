/*
 * Builds FootPrint records stamped with the current time. Word footprints get a fixed title and a
 * desc of word and mean joined by a space, so "run" with "to move fast" gives "run to move fast",
 * and a null mean shows as "null". Only listen footprints carry a targetId and imgUrl.
 */
package com.tormevex.etool.user;

public class FootPrintFactory {

	public static FootPrint createListenFootPrint(Long id, String title, String desc, String imgUrl) {
		FootPrint fp = create(FootPrint.TYPE_LISTEN, title, desc);
		fp.setTargetId(id);
		fp.setImgUrl(imgUrl);
		return fp;
	}

	public static FootPrint createLookupWordFootPrint(String word, String mean) {
		return create(FootPrint.TYPE_LOOKUP_WORD, "查了一个单词", word + " " + mean);
	}

	public static FootPrint createSaveWordFootPrint(String word, String mean) {
		return create(FootPrint.TYPE_SAVE_WORD, "收藏了一个单词", word + " " + mean);
	}

	private static FootPrint create(int type, String title, String desc) {
		FootPrint fp = new FootPrint();
		fp.setType(type);
		fp.setTitle(title);
		fp.setDesc(desc);
		fp.setTime(System.currentTimeMillis());
		return fp;
	}
}
