// Stand-in for the Paper server and API: a titled set of entry scores.
package org.bukkit.scoreboard;

import io.papermc.paper.scoreboard.numbers.NumberFormat;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Objective {
    private final String displayName;
    private final Map<String, Integer> scores = new HashMap<>();
    private DisplaySlot displaySlot;
    private NumberFormat numberFormat;

    Objective(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() { return displayName; }
    public DisplaySlot getDisplaySlot() { return displaySlot; }
    public void setDisplaySlot(DisplaySlot slot) { displaySlot = slot; }
    public NumberFormat numberFormat() { return numberFormat; }
    public void numberFormat(NumberFormat format) { numberFormat = format; }

    public Score getScore(String entry) {
        return new Score(this, entry);
    }

    Map<String, Integer> scores() {
        return scores;
    }

    /** Entries by score, highest first, as the sidebar shows them. */
    public Map<String, Integer> sidebarEntries() {
        Map<String, Integer> sorted = new LinkedHashMap<>();
        // Here, ties keep HashMap order and every entry is listed. The game's sidebar orders ties
        // by name and shows at most 15 lines.
        scores.entrySet().stream().sorted(Map.Entry.<String, Integer>comparingByValue().reversed())
                .forEach(e -> sorted.put(e.getKey(), e.getValue()));
        return sorted;
    }
}
