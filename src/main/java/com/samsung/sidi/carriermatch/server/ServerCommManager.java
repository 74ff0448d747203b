/*
 * Sends carrier lookups to the server as HTTP GET requests and turns each reply into a result map.
 * request builds the GET through CarrierRequestBuilder and remembers it in lastRequest;
 * parseResponse then executes it and feeds the body to ServerResponse. A non-2xx status, a missing
 * body or a caught exception is turned into an XML body from the http_fail_response.xml asset
 * template, so callers get a map in those cases too, and get null when no body at all is produced.
 */
package com.samsung.sidi.carriermatch.server;

import com.samsung.sidi.carriermatch.CarrierMatch;
import com.samsung.sidi.carriermatch.bootstrap.CarrierUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.params.HttpConnectionParams;

/**
 * Class responsible for communications between the
 * application and CarrierMatch Server.
 * The communication protocol details are implemented 
 * in CarrierRequestBuilder and ServerResponse classes.
 */
public class ServerCommManager {

	/**
	 * Set by request and reused by getLastResult; null until the first request.
	 */
	private HttpGet lastRequest = null;
	ServerSettings settings = null;
	
	public ServerCommManager() {
		settings = new ServerSettings();
	}

	/**
	 * Builds a request for the contacts' numbers and returns the parsed map. Returns null only when neither
	 * a server body nor an error template could be produced.
	 */
	public Map<?, ?> request(ArrayList contacts) {
		lastRequest = CarrierRequestBuilder.buildRequest(settings, contacts);
		return parseResponse(lastRequest);

	}

	/**
	 * Executes the remembered request again rather than returning a stored map, so each call is a
	 * new network round trip; returns null before any request.
	 */
	public Map<?, ?> getLastResult() {
		if (lastRequest != null){
			return parseResponse(lastRequest);
		}
		else {
			return null;
		}
	}

	private Map<?, ?> parseResponse(HttpGet request) {
		String xml = executeRequest(request);
		
		if (xml != null) {
			ServerResponse response = new ServerResponse(xml);
			return response.getLastResult();
		} else {
			CarrierUtils.logDebug("[ServerCommManager] Null server result");
			return null;
		}
	}

	/**
	 * Fills the asset template with String.format, code first and message second; if formatting
	 * throws, null is returned and parseResponse reports a null server result.
	 */
	private String buildErrorResponse(int code, String message){
		CarrierUtils.logDebug("[ServerCommManager] Server comm error!" + 
			" Code: " + code + ", Error message: " + message);
		String result = CarrierUtils.readAssetAsString("http_fail_response.xml",
				CarrierMatch.getAppContext());
		try{
			result = String.format(result, code, message);
		} catch (Exception e) {
			CarrierUtils.logDebug("[ServerCommManager] "
					+ "XML template format exception!");
			result = null;
		}
		
		return result;
	}
	
	private boolean isSuccess(int code){
		// Only 2xx passes: 204 is a success, while 199 and 300 are not.
		if(code >= 200 && code < 300){
			return true;
		}
		return false;
	}
	
	private String executeRequest(HttpGet request) {
	    String result; 

	    BufferedReader bufferedReader = null;

	    try {
	        // The server.crt asset is handed to HttpClientFactory and closed right after the
	        // client is built; failing to open it is an IOException and ends in the 499 branch.
	        InputStream is = CarrierMatch.getAppContext().getAssets()
	                                    .open("server.crt");
	        HttpClient httpClient = HttpClientFactory
                    .createHttpClient(is,false);
	        try {
	                is.close();
	        } catch (IOException e) {
	                CarrierUtils.logDebug("[ServerCommManager] "
	                                + "Unexpected InputStream.close() exception");
	        }

	        // The same 5000 ms bound applies to connecting and to each socket read.
	        int timeout = 5000;  //== 5s.
	        HttpConnectionParams.setConnectionTimeout(httpClient.getParams(),
	                timeout);
	        HttpConnectionParams.setSoTimeout(httpClient.getParams(), timeout);

	        CarrierUtils.logDebug("[ServerCommManager] Request: " + request.getURI());

	        HttpResponse httpResponse = httpClient.execute(request);
	        StatusLine statusLine = httpResponse.getStatusLine();
	        
	        // A reply without a body, such as 204, carries no result and is reported as an error.
	        if(isSuccess(statusLine.getStatusCode()) && httpResponse.getEntity() != null){
	            bufferedReader = new BufferedReader(new InputStreamReader(httpResponse
	                            .getEntity().getContent()));

	            StringBuilder sb = new StringBuilder();
	            String line;
	            
	            // readLine drops line terminators, so a body with the two lines "a" and "b"
	            // becomes "ab".
	            while ((line = bufferedReader.readLine()) != null) {
	                sb.append(line);
	            }
	            
	            result = sb.toString();
	        }
	        else {
	        	result = buildErrorResponse(statusLine.getStatusCode(), 
	        						statusLine.getReasonPhrase());
	        }
	    } catch (HttpResponseException e){
	    	// The catch order matters: HttpResponseException extends ClientProtocolException, and
	    	// both timeout exceptions and ClientProtocolException are IOExceptions, so each
	    	// narrower case must come before the broader one or Java rejects the code.
	    	result = buildErrorResponse(e.getStatusCode(), e.getMessage());
	    } catch (ConnectTimeoutException exception) {

	        result = buildErrorResponse(408, "HTTP Connection timeout");

	    } catch (SocketTimeoutException ste) {

	        result = buildErrorResponse(408, "HTTP Request timeout");
	        
	    } catch (ClientProtocolException e) {
	    	e.printStackTrace();
	        result = buildErrorResponse(599, "Request exception; assuming " +
	        		"server/network side error");

	    } catch (IOException e) {
	    	e.printStackTrace();
	        result = buildErrorResponse(499, "Request exception; assuming " +
	        		"client side error");
	        
	    } finally {
	        // The reader is created only on the success path, so only then is there anything to
	        // close here.
	        if (bufferedReader != null) {
	            try {
	                bufferedReader.close();
	            } catch (IOException e) {
	                e.printStackTrace();
	                CarrierUtils.logDebug("[ServerCommManager] Failed to close BufferedReader");
	            }
	        }
	    }
	    
	    return result;
	}
	

}
