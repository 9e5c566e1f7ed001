/*
 * Colors parts of comment text in a TextView with ForegroundColorSpans from the comment color
 * resources. Both populate methods set the spanned text only when their range checks pass and
 * otherwise leave the view's text untouched.
 */
package com.tormevex.etool.comment;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.tormevex.etool.R;

public class NewsUtils {

	
	/**
	 * For a reply such as "回复A:hi", idx is 3, so indices 0 to 4 take the head color and 4 to 6
	 * take the body color; a colon at the very end fails the check and nothing is set.
	 */
	public static void populateCommentTitle(TextView tv, String aTitle) {
		if (aTitle != null) {
			int idx = getCommentHeadLastIndex(aTitle);
			if (idx >= 0 && idx < aTitle.length() -1) {
				int size = aTitle.length();
				Spannable spanText = new SpannableString(aTitle);

				int colorHead = tv.getContext().getResources().getColor(R.color.comment_text_head);
				int colorBody = tv.getContext().getResources().getColor(R.color.comment_text_body);

				spanText.setSpan(new ForegroundColorSpan(colorHead), 0, idx + 1,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				spanText.setSpan(new ForegroundColorSpan(colorBody), idx + 1, size,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				tv.setText(spanText);
			}
		}
	}
	/**
	 * The span runs from index 2 to length - 2, skipping two characters at each end; strings of
	 * length 3 or less are left unchanged.
	 */
	public static void populateComment(TextView tv, String aTitle) {
		if (aTitle != null) {
			int idx = 2;
			if (idx >= 0 && idx < aTitle.length() -1) {
				int size = aTitle.length()-2;
				Spannable spanText = new SpannableString(aTitle);

				int colorHead = tv.getContext().getResources().getColor(R.color.comment_text_head);

				spanText.setSpan(new ForegroundColorSpan(colorHead), idx, size,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				
				tv.setText(spanText);
			}
		}
	}
	
	/**
	 * Returns the first colon's index only for text starting with "回复", otherwise -1.
	 */
	public static int getCommentHeadLastIndex(String aTitle) {
		int idx = aTitle.indexOf(":");
		if (aTitle.startsWith("回复") && idx >= 0) {
			return idx;
		}
		return -1;
	}
}
