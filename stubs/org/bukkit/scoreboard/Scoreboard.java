// Stand-in for the Paper server and API: a scoreboard of named objectives.
package org.bukkit.scoreboard;

import java.util.LinkedHashMap;
import java.util.Map;

import net.kyori.adventure.text.Component;

import org.bukkit.Server;

public final class Scoreboard {
    private final Map<String, Objective> objectives = new LinkedHashMap<>();

    public Objective getObjective(String name) {
        return objectives.get(name);
    }

    public Objective getObjective(DisplaySlot slot) {
        // If several objectives were given the same slot, this returns the first one registered.
        // In Bukkit, setting a slot takes it from the objective that held it before.
        return objectives.values().stream().filter(o -> o.getDisplaySlot() == slot).findFirst().orElse(null);
    }

    public Objective registerNewObjective(String name, Criteria criteria, Component displayName) {
        return registerNewObjective(name, criteria.name(), Server.plain(displayName));
    }

    public Objective registerNewObjective(String name, Criteria criteria, String displayName) {
        return registerNewObjective(name, criteria.name(), displayName);
    }

    public Objective registerNewObjective(String name, String criteria, String displayName) {
        if (objectives.containsKey(name)) throw new IllegalArgumentException("An objective of name '" + name + "' already exists");
        Objective objective = new Objective(Server.plain(displayName));
        objectives.put(name, objective);
        return objective;
    }

    public void resetScores(String entry) {
        objectives.values().forEach(o -> o.scores().remove(entry));
    }
}
