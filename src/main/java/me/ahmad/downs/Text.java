package me.ahmad.downs;

import java.lang.reflect.Method;
import java.util.Locale;

import net.kyori.adventure.text.Component;

/**
 * Text engine — MiniMessage components when the Adventure MiniMessage class is
 * present, plus a pure-Java translation of a MiniMessage tag subset into legacy
 * {@code §} codes. Detection is a cached one-time reflection probe.
 *
 * <h3>Supported forms in {@link #legacy(String)}</h3>
 * <ul>
 *   <li>Hex: {@code <#RRGGBB>} — emitted as {@code §x§R§R§G§G§B§B}</li>
 *   <li>Decorations: {@code <bold>/<b>}, {@code <italic>/<i>}, {@code <underlined>/<u>}, …</li>
 *   <li>Resets: {@code <reset>} clears everything; closing tags emit {@code §r} and
 *       restore the active hex color and formats</li>
 *   <li>Gradients: {@code <gradient:#A:#B>text</gradient>}</li>
 * </ul>
 * Unknown tags are dropped.
 */
public final class Text {

    private static final char SECTION = '§';

    // Reflective handles resolved once; null until proven present.
    private static Object miniMessage;
    private static Method deserialize;
    private static boolean adventureReady;

    private Text() {
    }

    static {
        // Runs once at class load; every later call reads the cached result.
        initAdventure();
    }

    private static void initAdventure() {
        try {
            // MiniMessage is looked up by name, so when it is absent only this probe fails and
            // legacy rendering still works.
            Class<?> mmClass = Class.forName("net.kyori.adventure.text.minimessage.MiniMessage");
            miniMessage = mmClass.getMethod("miniMessage").invoke(null);
            for (Method m : mmClass.getMethods()) {
                if (!m.getName().equals("deserialize")) {
                    continue;
                }
                Class<?>[] params = m.getParameterTypes();
                // Picks the single-argument overload that accepts a String and skips overloads
                // taking extra resolvers.
                if (params.length == 1 && params[0].isAssignableFrom(String.class)) {
                    deserialize = m;
                    break;
                }
            }
            adventureReady = miniMessage != null && deserialize != null;
        } catch (Throwable t) {
            adventureReady = false;
        }
    }

    /** True when the real MiniMessage engine is available. */
    public static boolean adventureAvailable() {
        return adventureReady;
    }

    /**
     * The parsed Adventure {@link Component} for a MiniMessage string. Returns
     * {@code null} when MiniMessage is unavailable — callers then fall back to
     * {@link #legacy(String)}.
     */
    public static Component component(String miniMessageText) {
        if (!adventureReady) return null;
        try {
            return (Component) deserialize.invoke(miniMessage, miniMessageText);
        } catch (Throwable t) {
            // One failed invocation switches MiniMessage off for all later calls, which then
            // return null.
            adventureReady = false;
            return null;
        }
    }

    /**
     * Render a MiniMessage string to legacy section-code text by translating the
     * supported tag subset in pure Java. {@code null} yields an empty string.
     */
    public static String legacy(String miniMessageText) {
        if (miniMessageText == null) {
            return "";
        }
        return translateMiniMessage(miniMessageText);
    }

    /** Translate the tag subset to legacy color codes. */
    private static String translateMiniMessage(String input) {
        StringBuilder out = new StringBuilder(input.length() + 32);
        String currentHex = null; // tracked so §r reapplies an active hex color
        // MiniMessage decorations ARE cumulative — <b><i> renders bold AND italic —
        // but a legacy color code wipes every active format. So write formats as
        // they open and re-emit the whole active stack after each color/§r.
        StringBuilder activeFormats = new StringBuilder();

        int i = 0;
        while (i < input.length()) {
            char c = input.charAt(i);
            if (c != '<') {
                out.append(c);
                i++;
                continue;
            }
            // A '<' with no later '>' is kept as a literal character.
            int end = input.indexOf('>', i);
            if (end < 0) {
                out.append(c);
                i++;
                continue;
            }
            // raw keeps the original case for gradient stops. tag is lowercased so "<BOLD>"
            // matches "bold".
            String raw = input.substring(i + 1, end).trim();
            String tag = raw.toLowerCase(Locale.ROOT);
            i = end + 1;

            // Gradient spans a region to </gradient>, so it is consumed here.
            if (tag.startsWith("gradient:")) {
                // Without </gradient> the gradient runs to the end of the input. Tags inside it
                // are stripped, so only the formats already active apply.
                int closeIdx = input.indexOf("</gradient>", i);
                String contentRaw = closeIdx < 0 ? input.substring(i) : input.substring(i, closeIdx);
                i = closeIdx < 0 ? input.length() : closeIdx + "</gradient>".length();
                String content = stripTags(contentRaw);
                int[] stops = parseStops(raw.substring("gradient:".length()));
                out.append(renderGradient(content, stops, activeFormats.toString()));
                continue;
            }

            // Every closing tag emits §r, including unknown ones such as </gradient> without an
            // opener.
            if (tag.startsWith("/")) { // closing tag
                if (tag.matches("/(bold|b|italic|i|em|underlined|u|strikethrough|st|obfuscated|obf)")) {
                    // Any closing decoration clears all formats. "<b><i>x</i>y" becomes
                    // "§l§ox§ry", so y is not bold.
                    activeFormats.setLength(0); // a closing decoration drops them all
                }
                // any close → §r, then restore hex + active formats
                out.append(SECTION).append('r');
                if (currentHex != null) out.append(hexCodes(currentHex));
                out.append(activeFormats);
            } else if (tag.startsWith("#") && tag.length() == 7) {
                currentHex = tag;
                // A color code wipes active formats in the client, so they are written again after
                // it.
                out.append(hexCodes(tag)).append(activeFormats);
            } else {
                switch (tag) {
                    case "bold", "b" -> appendFormat(out, activeFormats, 'l');
                    case "italic", "i", "em" -> appendFormat(out, activeFormats, 'o');
                    case "underlined", "u" -> appendFormat(out, activeFormats, 'n');
                    case "strikethrough", "st" -> appendFormat(out, activeFormats, 'm');
                    case "obfuscated", "obf" -> appendFormat(out, activeFormats, 'k');
                    case "reset" -> {
                        currentHex = null;
                        activeFormats.setLength(0);
                        out.append(SECTION).append('r'); // <reset> clears everything
                    }
                    default -> { /* unknown tag: dropped, content preserved */ }
                }
            }
        }
        return out.toString();
    }

    /** Open a format: record it for stacking and emit it once. */
    private static void appendFormat(StringBuilder out, StringBuilder active, char code) {
        active.append(SECTION).append(code);
        out.append(SECTION).append(code);
    }

    /** Render a hex color as the {@code §x§R§R§G§G§B§B} sequence. */
    private static String hexCodes(String hex) {
        StringBuilder s = new StringBuilder(14);
        s.append(SECTION).append('x');
        for (int j = 1; j < 7; j++) {
            // Digits are lowercased. "#FF8800" becomes "§x§f§f§8§8§0§0", which matters for the
            // uppercase output of toHex.
            s.append(SECTION).append(Character.toLowerCase(hex.charAt(j)));
        }
        return s.toString();
    }

    /** Parse {@code #RRGGBB:#RRGGBB:...} stops into RGB ints. */
    private static int[] parseStops(String stopsRaw) {
        String[] parts = stopsRaw.split(":");
        int[] stops = new int[parts.length];
        int n = 0;
        for (String p : parts) {
            String s = p.trim();
            if (s.startsWith("#")) {
                s = s.substring(1);
            }
            try {
                stops[n++] = Integer.parseInt(s, 16);
            } catch (NumberFormatException ignored) {
                // bad stop dropped
            }
        }
        if (n == 0) {
            return new int[]{0xFFFFFF};
        }
        int[] trimmed = new int[n];
        System.arraycopy(stops, 0, trimmed, 0, n);
        return trimmed;
    }

    /** Paint text across the stops with per-character interpolated color. */
    private static String renderGradient(String text, int[] stops, String resetFormats) {
        if (text.isEmpty()) {
            return "";
        }
        if (stops.length == 1) {
            return hexCodes(toHex(stops[0])) + resetFormats + text;
        }
        StringBuilder out = new StringBuilder(text.length() * 15);
        // With one character, len stays 1 to avoid dividing by zero. The last character lands
        // exactly on the last stop. Five characters across two stops give progress 0, 0.25, 0.5,
        // 0.75, 1.0.
        int len = Math.max(1, text.length() - 1);
        for (int i = 0; i < text.length(); i++) {
            double progress = (double) i / len * (stops.length - 1);
            int seg = (int) progress;
            // Clamps the final character into the last segment so seg + 1 stays in range. local
            // becomes 1.0, which yields the last stop exactly.
            if (seg >= stops.length - 1) {
                seg = stops.length - 2;
            }
            double local = progress - seg;
            int rgb = blend(stops[seg], stops[seg + 1], local);
            // Every character gets its own color, and the formats are re-emitted after it.
            out.append(hexCodes(toHex(rgb))).append(resetFormats).append(text.charAt(i));
        }
        return out.toString();
    }

    private static int blend(int a, int b, double t) {
        // Linear blend per channel for t in 0..1. Blending 0x000000 to 0xFF0000 at 0.5 rounds
        // 127.5 to 128, giving 0x800000.
        int r = (int) Math.round(((a >> 16) & 0xFF) + (((b >> 16) & 0xFF) - ((a >> 16) & 0xFF)) * t);
        int g = (int) Math.round(((a >> 8) & 0xFF) + (((b >> 8) & 0xFF) - ((a >> 8) & 0xFF)) * t);
        int bl = (int) Math.round((a & 0xFF) + ((b & 0xFF) - (a & 0xFF)) * t);
        return (r << 16) | (g << 8) | bl;
    }

    private static String toHex(int rgb) {
        // Masked to 24 bits, giving six uppercase digits such as "#0A0B0C".
        return String.format("#%06X", rgb & 0xFFFFFF);
    }

    /** Remove any MiniMessage tags (used to isolate plain gradient content). */
    private static String stripTags(String text) {
        StringBuilder out = new StringBuilder(text.length());
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            if (c == '<') {
                // An unmatched '<' is kept, as in the main translator.
                int end = text.indexOf('>', i);
                if (end >= 0) {
                    i = end + 1;
                    continue;
                }
            }
            out.append(c);
            i++;
        }
        return out.toString();
    }
}
