// Stand-in for Minecraft's Text (intermediary class_2561): a literal, translatable or empty text with style and siblings.
package net.minecraft;

public interface class_2561 {
    static class_5250 method_43470(String s) { return new class_5250(s, null, new Object[0]); }
    static class_5250 method_43471(String key) { return new class_5250(null, key, new Object[0]); }
    static class_5250 method_43469(String key, Object... args) { return new class_5250(null, key, args); }
    static class_5250 method_43473() { return new class_5250("", null, new Object[0]); }

    /** The plain text, translated through the en_us language files. */
    String getString();

    /** A copy with the same content, style and siblings. */
    class_5250 method_27661();

    /** Host view: the text with its colours as tags, e.g. "<gray>Rarity: <light_purple>Epic</light_purple></gray>". */
    String standin_styled();
}
