/*
 * Converts letters to small-cap glyphs while leaving angle-bracket tags and percent-delimited
 * placeholders alone, and formats second counts as short duration strings; negative durations are
 * clamped to zero first.
 */
package me.ahmad.downs;

/** Small text + time-formatting helpers. */
public final class TextUtil {

    private TextUtil() {
    }

    /**
     * Indexed by lowercase letter minus 'a', so it must keep all 26 entries in alphabet order; "s"
     * and "x" stay plain.
     */
    private static final String[] SMALL_CAPS = {
            "ᴀ", "ʙ", "ᴄ", "ᴅ", "ᴇ", "ꜰ", "ɢ", "ʜ", "ɪ", "ᴊ", "ᴋ", "ʟ", "ᴍ",
            "ɴ", "ᴏ", "ᴘ", "ǫ", "ʀ", "s", "ᴛ", "ᴜ", "ᴠ", "ᴡ", "x", "ʏ", "ᴢ"
    };

    /** Convert letters to small caps, leaving {@code <tags>} and {@code %placeholders%} untouched. */
    public static String smallCaps(String input) {
        if (input == null || input.isEmpty()) {
            return input;
        }
        StringBuilder out = new StringBuilder(input.length() + 16);
        // A '<' copies everything unchanged up to the next '>', and a '%' does the same up to the
        // next '%'; an unclosed one leaves the rest of the string untouched, so "Hi %player%"
        // becomes "ʜɪ %player%".
        boolean inTag = false;
        boolean inPlaceholder = false;
        for (int i = 0; i < input.length(); i++) {
            char ch = input.charAt(i);
            if (inTag) {
                out.append(ch);
                if (ch == '>') {
                    inTag = false;
                }
                continue;
            }
            if (inPlaceholder) {
                out.append(ch);
                if (ch == '%') {
                    inPlaceholder = false;
                }
                continue;
            }
            if (ch == '<') {
                inTag = true;
                out.append(ch);
                continue;
            }
            if (ch == '%') {
                inPlaceholder = true;
                out.append(ch);
                continue;
            }
            // Lowercasing first maps both cases to the same glyph; characters outside a to z pass
            // through unchanged.
            char lower = Character.toLowerCase(ch);
            if (lower >= 'a' && lower <= 'z') {
                out.append(SMALL_CAPS[lower - 'a']);
            } else {
                out.append(ch);
            }
        }
        return out.toString();
    }

    /** Coarse duration — "45s", "5ᴍ" or "1ʜ 3ᴍ". */
    public static String formatTimeCoarse(long seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        // Up to and including 60 seconds the value reads in seconds, so 60 gives "60s"; above that
        // seconds are dropped, so 3725 gives "1ʜ 2ᴍ".
        if (seconds <= 60) {
            return seconds + "s";
        }
        long hours = seconds / 3600;
        long minutes = (seconds % 3600) / 60;
        StringBuilder out = new StringBuilder();
        if (hours > 0) {
            out.append(hours).append("ʜ ");
        }
        out.append(minutes).append("ᴍ");
        return out.toString();
    }

    public static String formatTime(long seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        long hours = seconds / 3600;
        long minutes = (seconds % 3600) / 60;
        long secs = seconds % 60;

        StringBuilder out = new StringBuilder();
        if (hours > 0) {
            out.append(hours).append("ʜ ");
        }
        // Minutes appear whenever hours do, even at zero: 3605 gives "1ʜ 0ᴍ 5s", while 5 gives
        // just "5s".
        if (hours > 0 || minutes > 0) {
            out.append(minutes).append("ᴍ ");
        }
        out.append(secs).append('s');
        return out.toString();
    }
}
