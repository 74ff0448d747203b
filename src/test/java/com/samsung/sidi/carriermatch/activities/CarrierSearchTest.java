/*
 * Drives the carrier search screen. Each test starts LookupServerStandIn, builds the screen and
 * types a number. It then starts a search with the button or the keyboard action, and awaitResult
 * waits until the progress dialog closes. The lookup posts its result to the main looper from
 * another thread, so the tests poll and idle the looper instead of asserting at once. Results are
 * read from the carrier label's text and colour, from toasts and dialogs, and from the intents the
 * call and message buttons start.
 */
package com.samsung.sidi.carriermatch.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.samsung.sidi.carriermatch.R;
import com.samsung.sidi.carriermatch.TestState;
import com.samsung.sidi.carriermatch.host.LookupServerStandIn;
import com.samsung.sidi.carriermatch.model.CarrierInfo;
import com.samsung.sidi.carriermatch.model.CarrierType;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.InetSocketAddress;

/**
 * Job 10: the carrier search screen against the lookup server.
 */
@RunWith(RobolectricTestRunner.class)
public class CarrierSearchTest {

	private LookupServerStandIn server;
	private ActivityController<CarrierSearch> screen;
	private CarrierSearch search;
	private TextView carrier;
	private EditText number;

	@Before
	public void setUp() throws Exception {
		TestState.reset();
		// Started before the screen is built and stopped in tearDown, so each test gets its own
		// server.
		server = LookupServerStandIn.startForApp();
		screen = Robolectric.buildActivity(CarrierSearch.class).setup();
		search = screen.get();
		carrier = (TextView) search.findViewById(R.id.carrierLogo);
		number = (EditText) search.findViewById(R.id.edtNumberSearch);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void numberShowsItsCarrierInItsColourAndCallsOrMessagesIt() throws Exception {
		// A formatted number is typed; the call and message intents below keep it exactly as
		// typed, brackets and dash included.
		number.setText("(41) 99988-7766");
		search.findViewById(R.id.btnSearch).performClick();
		awaitResult();

		// The expected label is built from code 41 as a mobile carrier, so the test follows
		// CarrierInfo's own name and colour rules rather than fixed strings.
		CarrierInfo tim = new CarrierInfo(41, CarrierType.MOBILE);
		assertEquals(CarrierInfo.getCarrierName(tim), carrier.getText().toString());
		assertEquals(search.getResources().getColor(CarrierInfo.getStatusColor(tim)), carrier.getCurrentTextColor());
		assertNull(ShadowToast.getLatestToast());

		search.findViewById(R.id.btnCall).performClick();
		Intent call = shadowOf(search).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("(41) 99988-7766", call.getData().getSchemeSpecificPart());
		search.findViewById(R.id.btnMsg).performClick();
		Intent message = shadowOf(search).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, message.getAction());
		assertEquals("sms:(41) 99988-7766", message.getData().getScheme() + ":" + message.getData().getSchemeSpecificPart());
	}

	@Test
	public void unknownNumberGivesErrorToastAndUndefinedLabel() throws Exception {
		number.setText("4130000000");
		// The keyboard's search action starts the same lookup as the search button.
		number.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		awaitResult();

		assertEquals(search.getString(R.string.generic_search_error), ShadowToast.getTextOfLatestToast());
		assertEquals(search.getString(R.string.carrier_label_undefined), carrier.getText().toString());
		assertEquals(search.getResources().getColor(R.color.contact_tile_status_color), carrier.getCurrentTextColor());
	}

	@Test
	public void emptyFieldDoesNothingAndNoNetworkGivesDialog() {
		CharSequence before = carrier.getText();
		// With an empty field neither search nor call does anything: no dialog, no started
		// activity and an unchanged label.
		search.findViewById(R.id.btnSearch).performClick();
		search.findViewById(R.id.btnCall).performClick();
		assertNull(ShadowDialog.getLatestDialog());
		assertNull(shadowOf(search).getNextStartedActivity());
		assertEquals(before, carrier.getText());

		// With no active network the search shows the no-network dialog instead of a lookup, and
		// the label stays as it was.
		shadowOf((ConnectivityManager) search.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		number.setText("41999887766");
		search.findViewById(R.id.btnSearch).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(search.getString(R.string.no_network_popup_message), shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling lets the dismissal posted by the button click run before isShowing is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertEquals(before, carrier.getText());
	}

	/**
	 * A search still running when its screen goes (a rotation) finds its dialog closed with it.
	 */
	@Test
	public void screenGoneDuringASearchClosesItsDialog() throws Exception {
		number.setText("41999887766");
		search.findViewById(R.id.btnSearch).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		// Destroying the screen while the lookup is still running must close its progress dialog
		// with it.
		screen.pause().stop().destroy();
		assertFalse(progress.isShowing());
		// Waits up to 250 × 20 ms, about 5 s, for the lookup thread to set carrierInfo. It then
		// idles so the posted result runs against the destroyed screen without throwing.
		for (int i = 0; i < 250 && search.carrierInfo == null; i++)
			Thread.sleep(20);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * A server's reply without a body is a failed search; its indented XML is read as any other.
	 */
	@Test
	public void emptyReplyFailsAndIndentedReplyIsRead() throws Exception {
		String indented = "<rsp stat=\"ok\">\n  <numbers>41999887766|41|2</numbers>\n</rsp>";
		// A one-element array serves as a counter the handler lambda can change, because a lambda
		// may only capture effectively final locals.
		int[] requests = {0};
		// Port 0 lets the system pick a free loopback port; the URL below reads it back.
		HttpServer plain = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		plain.createContext("/lookup", exchange -> {
			if (requests[0]++ == 0) {
				// Status 204 with length -1 sends no body: this is the first request's empty
				// reply.
				exchange.sendResponseHeaders(204, -1);
			} else {
				// The byte count equals indented.length() only because the text is plain ASCII.
				exchange.sendResponseHeaders(200, indented.length());
				exchange.getResponseBody().write(indented.getBytes());
			}
			exchange.close();
		});
		plain.start();
		// Points the app's lookup URL at this server for the rest of the test.
		ShadowSystemProperties.override(LookupServerStandIn.URL_PROPERTY, "http://127.0.0.1:" + plain.getAddress().getPort() + "/lookup");
		try {
			number.setText("41999887766");
			search.findViewById(R.id.btnSearch).performClick();
			awaitResult();
			assertEquals(search.getString(R.string.generic_search_error), ShadowToast.getTextOfLatestToast());

			search.findViewById(R.id.btnSearch).performClick();
			awaitResult();
			assertEquals(CarrierInfo.getCarrierName(new CarrierInfo(41, CarrierType.MOBILE)), carrier.getText().toString());
		} finally {
			plain.stop(0);
		}
	}

	//----
	/**
	 * The lookup runs on its own thread and hands the result to the main looper.
	 */
	private void awaitResult() throws InterruptedException {
		// Must be called right after the click that opened the progress dialog, because it takes
		// the latest dialog. It polls up to 250 × 20 ms, idling the main looper each time so the
		// posted result can close the dialog. It fails if the dialog is still showing.
		Dialog progress = ShadowDialog.getLatestDialog();
		for (int i = 0; i < 250 && progress.isShowing(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertFalse(progress.isShowing());
	}
}
