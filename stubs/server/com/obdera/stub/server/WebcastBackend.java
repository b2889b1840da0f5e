package com.obdera.stub.server;

/**
 * The live-class servers' replacement: the endpoints the webcast module calls.
 */
public class WebcastBackend {

	static void register(BackendServer server) {
	}
}
