/*
 * Reports an Answer for a send together with a message, and prints both.
 */
package com.meizu.router.lib.event;

import com.meizu.router.lib.base.Marker;
import com.meizu.router.lib.constant.Answer;

public class IRSendAckEvent implements Marker {
	public final Answer ack;
	public final String message;

	public IRSendAckEvent(Answer ack, String message) {
		this.ack = ack;
		this.message = message;
	}

	@Override
	public String toString() {
		return "IRSendAckEvent{" + ack +
			" message='" + message + '\'' +
			'}';
	}
}
