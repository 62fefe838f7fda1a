package com.mellenia.android.api;

import static org.junit.Assert.assertEquals;

import com.mellenia.android.httpclient.RequestCallBack;
import com.mellenia.android.start.AppHost;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** MelleniaAPI's queue runs its requests one after another, in order, and goes on after a failed one. */
@RunWith(RobolectricTestRunner.class)
public class RequestQueueTest {

	@Test
	public void requestsRunInOrderAndTheQueueGoesOnAfterAFailure() throws Exception {
		// Stopped in finally, so a failed request still shuts the host down.
		AppHost host = new AppHost().start();
		final List<String> answers = new ArrayList<String>();
		try {
			UserDictAPI.getSexListAll(callBack("sex", answers));
			UserCenterAPI.getUserInfo(callBack("user", answers)); // needs a login: 2100
			UserDictAPI.getPasswordProtectedQuestionListAll(callBack("questions", answers));
			// Gives the queue time to send all three requests.
			host.run(1500);
			// a login added while a request is in flight goes next, at the head of the queue; each is sent once
			UserDictAPI.getSexListAll(callBack("sex", answers));
			UserCenterAPI.userLogin(callBack("login", answers), "admin", "admin123");
			UserDictAPI.getPasswordProtectedQuestionListAll(callBack("questions", answers));
			host.run(1500);
		} finally {
			host.stop();
		}
		// "user 2100" sits between two successes, which shows that a failure does not stop the
		// requests after it.
		assertEquals("[sex ok, user 2100, questions ok, sex ok, login ok, questions ok]", answers.toString());
	}

	private static RequestCallBack callBack(final String name, final List<String> answers) {
		// Each answer is recorded with its name as it arrives, so the list shows completion order.
		return new RequestCallBack(name, null) {
			@Override
			public void onSuccess(boolean cache, String result) {
				answers.add(name + " ok");
			}

			@Override
			public void onFailure(Throwable t, int code, String msg) {
				answers.add(name + " " + code);
			}
		};
	}
}
