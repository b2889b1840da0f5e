package com.obdera.chinaacc.phone.player.utils;

/**
 * The player's helpers (none are needed by the player screen).
 */
public class PlayerUtils {
}
