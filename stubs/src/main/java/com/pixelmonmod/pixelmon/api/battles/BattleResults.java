// Stand-in for the host (Pixelmon), not the real API.
package com.pixelmonmod.pixelmon.api.battles;

public enum BattleResults {
    VICTORY,
    DEFEAT,
    DRAW,
    FLEE
}
