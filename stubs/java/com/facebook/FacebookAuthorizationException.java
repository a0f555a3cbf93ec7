// Stand-in for the Facebook SDK (an outside sign-in service); see Session for how it answers.
package com.facebook;

public class FacebookAuthorizationException extends FacebookException {
	public FacebookAuthorizationException(String message) {
		super(message);
	}
}
