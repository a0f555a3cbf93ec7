// Stand-in for the Facebook SDK (an outside sign-in service); see Session for how it answers.
package com.facebook;

public class FacebookOperationCanceledException extends FacebookException {
	public FacebookOperationCanceledException(String message) {
		super(message);
	}
}
