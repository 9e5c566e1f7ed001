package com.tormevex.etool.listen;

/**
 * A word looked up by tapping it: the reply of the word service, plus where it was tapped (x and
 * y as fractions of the page size).
 */
public class WordQuery {
	private String word;
	private String mean;
	private String spell;
	private String speakResourceUrl;
	private String x;
	private String y;

	public String getWord() {
		return word;
	}

	public void setWord(String word) {
		this.word = word;
	}

	public String getMean() {
		return mean;
	}

	public String getSpell() {
		return spell;
	}

	public String getSpeakResourceUrl() {
		return speakResourceUrl;
	}

	public String getX() {
		return x;
	}

	public void setX(String x) {
		this.x = x;
	}

	public String getY() {
		return y;
	}

	public void setY(String y) {
		this.y = y;
	}
}
