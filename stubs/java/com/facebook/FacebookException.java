// Stand-in for the Facebook SDK (an outside sign-in service); see Session for how it answers.
package com.facebook;

public class FacebookException extends RuntimeException {
	public FacebookException(String message) {
		super(message);
	}
}
