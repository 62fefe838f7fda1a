// Stand-in for the app's own HTTP server (/api/<Controller>/<Action>), which can't be had here:
// the endpoints of one controller of that server.
package com.mellenia.android.stub.server;

/**
 * The endpoints of one controller (e.g. /api/Adv/...). Listed in {@link ServerStub#start(int)}.
 */
public interface ApiGroup {

	/**
	 * Registers the group's paths on the server and seeds what it needs in {@link ServerStub#getStore()}.
	 * Called once the server is bound, so {@link ServerStub#getBaseUrl()} is known.
	 *
	 * @param server the server to register on
	 */
	void register(ServerStub server);
}
