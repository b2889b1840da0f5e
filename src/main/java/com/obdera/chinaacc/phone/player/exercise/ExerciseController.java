package com.obdera.chinaacc.phone.player.exercise;

/**
 * The exercise overlay the player closes on Back; showing while it is up.
 */
public class ExerciseController {

	public boolean showing;

	public void close() {
		showing = false;
	}
}
