package com.obdera.stub.server;

/**
 * The app servers' replacement: the endpoints the app's screens call.
 */
public class AppBackend {

	static void register(BackendServer server) {
	}
}
