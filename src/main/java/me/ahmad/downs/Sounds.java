package me.ahmad.downs;

/**
 * Short, recognisable sound cues for clear in-game feedback.
 *
 * <p>Each constant holds a namespaced sound key.
 */
public final class Sounds {

    /** Large explosion. */
    public static final String EXPLODE    = "entity.generic.explode";
    /** Crisp confirmation ping. */
    public static final String PLING      = "block.note_block.pling";
    /** Low thud. */
    public static final String BASS       = "block.note_block.bass";
    /** Warm resolution chime. Subtler than {@link #PLING}. */
    public static final String CHIME      = "block.note_block.chime";
    /** Bright coin chime. */
    public static final String COIN       = "block.amethyst_block.chime";
    /** "No" — an action was refused. */
    public static final String DENY       = "entity.villager.no";
    /** Success fanfare. */
    public static final String LEVEL_UP   = "entity.player.levelup";
    /** Soft open cue for menus. */
    public static final String OPEN_MENU = "block.ender_chest.open";
    /**
     * Page-turn cue. Keys are plain strings, so nothing checks them at compile time.
     */
    public static final String PAGE = "item.book.page_turn";

    /**
     * Constants holder; never instantiated.
     */
    private Sounds() {
    }
}
