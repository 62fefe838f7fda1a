// Stand-in for the app's own HTTP server (/api/<Controller>/<Action>), which can't be had here:
// one endpoint of that server.
package com.mellenia.android.stub.server;

/**
 * One endpoint, registered by path with {@link ServerStub#handle(String, ApiHandler)}.
 */
public interface ApiHandler {

	/**
	 * Answers one call. Runs while holding the store's lock, so it may read and change the store freely.
	 *
	 * @param req the call: params, uploaded files, session user
	 * @return the text sent as ret_data with ret_code 200 (usually JSON text; null is sent as "")
	 * @throws ApiException to answer with an error code instead
	 */
	String handle(Request req) throws ApiException;
}
