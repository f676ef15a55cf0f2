// Stand-in for the Paper server and API: how score numbers are drawn.
package io.papermc.paper.scoreboard.numbers;

public enum NumberFormat {
    BLANK;

    public static NumberFormat blank() {
        return BLANK;
    }
}
