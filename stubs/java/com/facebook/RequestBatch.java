// Stand-in for the Facebook SDK (an outside sign-in service): the requests complete in order, then
// the batch's callbacks, on the main thread.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class RequestBatch {
	private final Request[] requests;
	private final List<Callback> callbacks = new ArrayList<Callback>();

	public RequestBatch(Request... requests) {
		this.requests = requests;
	}

	public void addCallback(Callback callback) {
		callbacks.add(callback);
	}

	public void executeAsync() {
		new Handler(Looper.getMainLooper()).post(() -> {
			for (Request r : requests)
				r.complete();
			for (Callback c : callbacks)
				c.onBatchCompleted(this);
		});
	}

	public interface Callback {
		void onBatchCompleted(RequestBatch batch);
	}
}
