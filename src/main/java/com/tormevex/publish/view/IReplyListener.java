package com.tormevex.publish.view;

/**
 * Callbacks of a PublishReplyView: the send button, and the panel opening or closing.
 */
public interface IReplyListener {
	void doReply();

	void onDisplayStatusChanged(int status);
}
