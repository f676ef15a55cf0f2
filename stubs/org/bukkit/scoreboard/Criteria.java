// Stand-in for the Paper server and API: what drives an objective's scores.
package org.bukkit.scoreboard;

public enum Criteria {
    DUMMY
}
