package com.tormevex.etool.wordbook;

/**
 * A word saved to the word book, with the article it was met in.
 */
public class WordBook {
	private String word;
	private Long newsId;
	private String means;
	private String spell;
	private String speakResourceUrl;

	public String getWord() {
		return word;
	}

	public void setWord(String word) {
		this.word = word;
	}

	public void setNewsId(Long newsId) {
		this.newsId = newsId;
	}

	public String getMeans() {
		return means;
	}

	public void setMeans(String means) {
		this.means = means;
	}

	public String getSpell() {
		return spell;
	}

	public void setSpell(String spell) {
		this.spell = spell;
	}

	public void setSpeakResourceUrl(String speakResourceUrl) {
		this.speakResourceUrl = speakResourceUrl;
	}
}
