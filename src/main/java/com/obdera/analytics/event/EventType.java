package com.obdera.analytics.event;

/**
 * The player events the study-event log records.
 */
public enum EventType {
	PAUSE, CONTINUE, DRAG, VOLUME, SET_COLOR, LAST_LECTURE, NEXT_LECTURE, STOP_PLAY_VIDEO
}
