/*
 * Unit tests of the text helpers, run with no server: Text.legacy turns MiniMessage tags into §
 * codes, TextUtil.smallCaps and the time formatters shape messages, and SidebarManager.uniquify
 * makes equal sidebar lines differ.
 */
package me.ahmad.downs;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

/** The text rules: MiniMessage to legacy codes, small caps, durations and unique sidebar lines. */
class TextTest {

    @Test
    void legacyTranslatesHexFormatsAndClosingTags() {
        assertEquals("§x§f§f§8§8§0§0hi", Text.legacy("<#FF8800>hi"));
        // A colour wipes formats in the client, so the active ones are written again after it.
        assertEquals("§l§x§1§1§2§2§3§3§lx", Text.legacy("<b><#112233>x"));
        // Any closing decoration drops every format; a close restores the hex colour.
        assertEquals("§l§ox§ry", Text.legacy("<b><i>x</i>y"));
        assertEquals("§x§1§1§2§2§3§3a§nb§r§x§1§1§2§2§3§3c", Text.legacy("<#112233>a<u>b</u>c"));
        assertEquals("§x§1§1§2§2§3§3a§rb", Text.legacy("<#112233>a<reset>b"));
        assertEquals("x§ry", Text.legacy("<hover:show_text:'t'>x</hover>y"));
        // A < that starts no tag stays as text.
        assertEquals("a < b", Text.legacy("a < b"));
        // null gives an empty string.
        assertEquals("", Text.legacy(null));
    }

    @Test
    void legacyGradientColoursEachCharacter() {
        // Three characters from black to red give red values 00, 80 and ff.
        assertEquals("§x§0§0§0§0§0§0a§x§8§0§0§0§0§0b§x§f§f§0§0§0§0c",
                Text.legacy("<gradient:#000000:#FF0000>a<b>b</b>c</gradient>"));
        // A one-colour gradient acts as that colour, and bold is written again after it.
        assertEquals("§l§x§0§0§0§0§f§f§lz", Text.legacy("<b><gradient:#0000FF>z"));
    }

    @Test
    void smallCapsSkipsTagsAndPlaceholders() {
        assertEquals("<#8ED0FF>ʜɪ %player%, ᴀʟʟ", TextUtil.smallCaps("<#8ED0FF>Hi %player%, all"));
        // Text after a lone % is left unchanged.
        assertEquals("50% off", TextUtil.smallCaps("50% off"));
    }

    @Test
    void timeFormats() {
        assertEquals("60s", TextUtil.formatTimeCoarse(60));
        // Above 60 seconds the coarse form drops seconds, so 61 shows as 1ᴍ.
        assertEquals("1ᴍ", TextUtil.formatTimeCoarse(61));
        assertEquals("1ʜ 1ᴍ", TextUtil.formatTimeCoarse(3700));
        assertEquals("0s", TextUtil.formatTimeCoarse(-5));
        assertEquals("1ʜ 1ᴍ 1s", TextUtil.formatTime(3661));
        // The full form keeps zero parts below the highest unit.
        assertEquals("1ʜ 0ᴍ 0s", TextUtil.formatTime(3600));
        assertEquals("2ᴍ 5s", TextUtil.formatTime(125));
        assertEquals("45s", TextUtil.formatTime(45));
    }

    @Test
    void uniquifyKeepsRepeatedLinesApart() {
        // Each repeat gets one more §r.
        assertEquals(List.of("a", "a§r", "a§r§r"), SidebarManager.uniquify(List.of("a", "a", "a")));
        // The third a cannot become a§r, which the first line already uses, so it gets a§r§r.
        assertEquals(List.of("a§r", "a", "a§r§r"), SidebarManager.uniquify(List.of("a§r", "a", "a")));
    }
}
