/*
 * Drives WXPayEntryActivity's onResp with hand-made WeChat responses and checks the result of
 * each: the event posted, the toast shown, and whether the activity finishes. A listener on the
 * shared EventManager, registered before the first answer, collects the codes of posted events.
 */
package com.zc.shthxy.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.model.EventManager;
import com.model.EventMessage;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.zc.hsxy.ServerTestCase;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class WXPayEntryActivityTest extends ServerTestCase {

	/**
	 * Builds a new, fully started activity per case, so one case's finishing state never carries
	 * into the next.
	 */
	private static WXPayEntryActivity answer(BaseResp resp, int errCode) {
		WXPayEntryActivity activity = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
		resp.errCode = errCode;
		activity.onResp(resp);
		return activity;
	}

	@Test
	public void payAnswers() {
		List<Integer> events = new ArrayList<>();
		EventManager.getInstance().registerListener((EventMessage msg) -> events.add(msg.what));

		WXPayEntryActivity paid = answer(new PayResp(), 0);
		// The success event is polled for rather than read at once, so the check does not rely on
		// when delivery happens.
		waitFor(() -> !events.isEmpty());
		assertEquals(Integer.valueOf(33), events.get(0));
		assertTrue(paid.isFinishing());

		// Code -2 is the SDK's user-cancel code.
		WXPayEntryActivity cancelled = answer(new PayResp(), -2);
		assertEquals("已取消支付", ShadowToast.getTextOfLatestToast());
		assertTrue(cancelled.isFinishing());

		WXPayEntryActivity failed = answer(new PayResp(), -1);
		assertTrue(failed.isFinishing());
		// The failure with code -1 adds no toast and neither it nor the cancel posts an event, so
		// one toast and one event remain.
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals(1, events.size());

		// A login reply is not a payment result, so even code 0 leaves the activity open.
		assertFalse(answer(new SendAuth.Resp(), 0).isFinishing());
	}
}
