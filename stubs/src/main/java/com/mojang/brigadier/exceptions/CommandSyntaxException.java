// Stand-in for Brigadier's CommandSyntaxException: a readable message, with the place in the input when known.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    private final String input;
    private final int cursor;

    public CommandSyntaxException(String message) { this(message, null, -1); }

    public CommandSyntaxException(String message, String input, int cursor) {
        super(message, null, false, false);
        this.input = input;
        this.cursor = cursor;
    }

    public String getRawMessage() { return super.getMessage(); }
    public String getInput() { return input; }
    public int getCursor() { return cursor; }

    @Override
    public String getMessage() {
        if (input == null || cursor < 0) return getRawMessage();
        int from = Math.max(0, cursor - 10);
        // Shows the input from ten characters before the cursor to its end, whereas Brigadier's
        // excerpt ends at the cursor.
        return getRawMessage() + " at position " + cursor + ": " + (from > 0 ? "..." : "") + input.substring(from) + "<--[HERE]";
    }
}
