/*
 * Receives the outcome of a hot keyword load: the keyword list, or an error code and message.
 */
package com.valnezo.api.callback;

import java.util.List;

public interface HotKeywordListener {
	void onHotKeywordsLoaded(List<String> keywords);

	void onHotKeywordsFailed(int errorCode, String message);
}
