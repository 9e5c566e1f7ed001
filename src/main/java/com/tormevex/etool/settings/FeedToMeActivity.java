/*
 * Feedback screen that reads a suggestion field and a contact field, rejects an empty suggestion
 * with a toast, and sends the text through the FeedDataMan singleton. The screen closes only after
 * a successful send.
 */
package com.tormevex.etool.settings;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.tormevex.etool.EToolActivity;
import com.tormevex.etool.R;
import com.tormevex.etool.common.dta.HttpModuleHandleListener;
import com.tormevex.etool.util.ToastUtils;

public class FeedToMeActivity extends EToolActivity {

	private EditText fankuiEditText;
	private EditText contactText;
	private Button sendBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedtome);

		sendBtn = (Button) findViewById(R.id.sendBtn);
		sendBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				addContent();
			}
		});

		fankuiEditText = (EditText) findViewById(R.id.fankuiEditText);
		contactText = (EditText) findViewById(R.id.contactText);

	}

	public void addContent() {
		// Only the suggestion is required; an empty contact field still sends.
		String content = fankuiEditText.getText().toString();

		if (TextUtils.isEmpty(content)) {
			ToastUtils.show(this, "请填写您的建议");
			return;
		}

		String contact = contactText.getText().toString();
		// The payload is one string: a fixed prefix, the suggestion, a double-dash separator, then
		// the contact. For example, suggestion "more words" and contact "12345" give "baike-more
		// words--12345".
		FeedDataMan.getFeedDataMan().addFeed("baike-" + content + "--"+contact , new HttpModuleHandleListener() {

			@Override
			public void onFail(Object input, String msg) {
				// On failure the screen stays open with the typed text, so the user can send
				// again.
				ToastUtils.show(FeedToMeActivity.this, "发送失败!");
			}

			@Override
			public void onComplete(Object input, Object datas) {
				ToastUtils.show(FeedToMeActivity.this, "感谢反馈!");

				FeedToMeActivity.this.finish();
			}

		});

	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
