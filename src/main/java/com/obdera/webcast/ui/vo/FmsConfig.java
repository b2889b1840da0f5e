package com.obdera.webcast.ui.vo;

/** One stream-server line of the FMS config list. */
public class FmsConfig {
	public String name;
	public String server;
}
