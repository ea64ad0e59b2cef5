// Stand-in for Minecraft's MutableText (intermediary class_5250): content (literal or translatable with arguments) and formatting.
package net.minecraft;

import java.util.*;

public class class_5250 implements class_2561 {
    private final String literal, key;
    private final Object[] args;
    private class_124 color;
    private final EnumSet<class_124> styles = EnumSet.noneOf(class_124.class);

    class_5250(String literal, String key, Object[] args) { this.literal = literal; this.key = key; this.args = args; }

    /** formatted: sets the colour or adds a style (reset clears them). */
    public class_5250 method_27692(class_124 f) {
        if (f == class_124.field_1070) { color = null; styles.clear(); }
        else if (f.method_543()) color = f;
        else styles.add(f);
        return this;
    }

    @Override public class_5250 method_27661() {
        class_5250 c = new class_5250(literal, key, args);
        c.color = color;
        c.styles.addAll(styles);
        return c;
    }

    @Override public String getString() { return render(false); }
    @Override public String standin_styled() { return render(true); }
    @Override public String toString() { return getString(); }

    private String render(boolean styled) {
        StringBuilder b = new StringBuilder();
        if (literal != null) b.append(literal);
        else {
            String t = class_2477.standin_get(key);
            if (t == null) t = key;
            int next = 0;
            for (int i = 0; i < t.length(); i++) {
                char ch = t.charAt(i);
                if (ch != '%' || i + 1 >= t.length()) { b.append(ch); continue; }
                int j = i + 1, n = -1;
                while (j < t.length() && Character.isDigit(t.charAt(j))) j++;
                if (j > i + 1 && j + 1 < t.length() && t.charAt(j) == '$' && t.charAt(j + 1) == 's') { n = Integer.parseInt(t.substring(i + 1, j)) - 1; j += 1; }
                else if (t.charAt(i + 1) == 's') { n = next++; j = i + 1; }
                else if (t.charAt(i + 1) == '%') { b.append('%'); i++; continue; }
                else { b.append(ch); continue; }
                // An index with no matching argument gives an empty string here, whereas Minecraft
                // rejects the translation and shows its raw pattern instead.
                Object a = n >= 0 && n < args.length ? args[n] : "";
                b.append(a instanceof class_2561 x ? (styled ? x.standin_styled() : x.getString()) : String.valueOf(a));
                i = j;
            }
        }
        if (!styled) return b.toString();
        List<String> tags = new ArrayList<>();
        if (color != null) tags.add(color.method_537());
        for (class_124 s : styles) tags.add(s.method_537());
        StringBuilder o = new StringBuilder();
        for (String g : tags) o.append('<').append(g).append('>');
        o.append(b);
        for (int i = tags.size() - 1; i >= 0; i--) o.append("</").append(tags.get(i)).append('>');
        return o.toString();
    }
}
