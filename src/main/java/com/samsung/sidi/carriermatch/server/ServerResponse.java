/*
 * Parses a server XML reply with an XmlPullParser into a map from key to carrier info.
 * Non-whitespace text after an rsp tag whose stat is "ok" is trimmed and split on '|' into
 * triples, each stored under its first field as a FullCarrierInfo. An err tag is stored as a
 * SimpleCarrierInfo under the REQUEST_ERROR key.
 */
package com.samsung.sidi.carriermatch.server;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import com.samsung.sidi.carriermatch.bootstrap.CarrierUtils;

/**
 * The goal of this class is to parse the XML returned by the
 * server and transform it into a map of carrier tags per
 * phone number.
 */
public class ServerResponse {

	/**
	 * Filled during construction and returned as is by getLastResult; a later triple with an
	 * existing key replaces the earlier one.
	 */
	private Map<String, Object> results = new HashMap<String, Object>();
	
	ServerResponse (String xml) {
		parseXml(xml);
	}
	
	private Map<String, Object> putRecords(String[] data) {
		// Walks three fields at a time, so "a|b|c|d|e|f" yields two entries, keyed "a" and "d".
		for (int i = 0; i < data.length;) {
			FullCarrierInfo fullCarrierInfo = new FullCarrierInfo(data[i],data[i+1],data[i+2]);
			results.put(data[i], fullCarrierInfo);
			i += 3;
		}

		return results;
	}

	private void handleOkResult(String result) {
		String[] data = result.split("\\|");
		putRecords(data);
	}
	
	private void putError(String msg, String code) {
		SimpleCarrierInfo errorInfo = new SimpleCarrierInfo(msg, code);
		// A second err tag overwrites the first, since both use the same key.
		results.put("REQUEST_ERROR", errorInfo);
	}

	private void parseXml(String xml) {
		try {
			// Text is ignored until an rsp tag sets stat to "ok", and so is whitespace-only text.
			String resultStatus = "fail";
			XmlPullParserFactory xppf = null;
			xppf = XmlPullParserFactory.newInstance();
			xppf.setNamespaceAware(true);
			XmlPullParser parser = xppf.newPullParser();

			parser.setInput(new StringReader(xml));
			int eventType = parser.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {

				if (eventType == XmlPullParser.START_TAG
						&& parser.getName().equalsIgnoreCase("rsp")) {

					resultStatus = parser.getAttributeValue(null, "stat");
					CarrierUtils.logDebug("ResultStatus = " + resultStatus);
				} else if (eventType == XmlPullParser.TEXT
						&& resultStatus.equalsIgnoreCase("ok") && !parser.isWhitespace()) {

					String result = parser.getText();
					handleOkResult(result.trim());

				} else if (eventType == XmlPullParser.START_TAG
						&& parser.getName().equalsIgnoreCase("err")) {

					String code = parser.getAttributeValue(null, "code");
					String message = parser.getAttributeValue(null, "msg");
					putError(message, code);

				}

				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			// Parse errors are only printed; entries stored before the error stay in results.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}
	
	public Map<String, Object> getLastResult(){
		return results;
	}

}
