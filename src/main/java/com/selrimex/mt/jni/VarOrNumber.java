package com.selrimex.mt.jni;

/**
 * A value that is either a decimal number or a variable: a name of two characters, a letter
 * followed by a letter or digit, stored as its index.
 */
public class VarOrNumber {

    public enum Type {
        vonNumber, vonVariable
    }

    private Type type;
    private int numberOrIndex;

    public VarOrNumber(Type type, int numberOrIndex) {
        this.type = type;
        this.numberOrIndex = numberOrIndex;
    }

    /**
     * Parses text as typed by the user.
     * @throws IllegalArgumentException starting with label when text is neither a number nor a
     *         variable name
     */
    public VarOrNumber(String text, String label) {
        String s = text == null ? "" : text.trim();
        int index = variableIndex(s);
        if (index >= 0) {
            type = Type.vonVariable;
            numberOrIndex = index;
            return;
        }
        try {
            type = Type.vonNumber;
            numberOrIndex = Integer.parseInt(s);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException(label + ": enter a number or a variable name");
        }
    }

    /**
     * Parses text from the engine; empty or unreadable text gives the given type and value.
     */
    public VarOrNumber(String text, Type fallbackType, int fallbackValue) {
        this(fallbackType, fallbackValue);
        try {
            VarOrNumber v = new VarOrNumber(text, "");
            type = v.type;
            numberOrIndex = v.numberOrIndex;
        } catch (IllegalArgumentException e) {
            // keep the fallback
        }
    }

    /** Index of a variable name, or -1 if s is not one. */
    private static int variableIndex(String s) {
        if (s.length() != 2) {
            return -1;
        }
        char first = s.charAt(0), second = s.charAt(1);
        if (first < 'a' || first > 'z') {
            return -1;
        }
        int low;
        if (second >= 'a' && second <= 'z') {
            low = second - 'a';
        } else if (second >= '0' && second <= '9') {
            low = 26 + second - '0';
        } else {
            return -1;
        }
        return (first - 'a') * 36 + low;
    }

    public Type getType() {
        return type;
    }

    public boolean isVar() {
        return type == Type.vonVariable;
    }

    public boolean isNumber() {
        return type == Type.vonNumber;
    }

    public int getNumber() {
        return numberOrIndex;
    }

    public int getNumberOrIndex() {
        return numberOrIndex;
    }

    @Override
    public String toString() {
        if (isNumber()) {
            return Integer.toString(numberOrIndex);
        }
        int low = numberOrIndex % 36;
        return "" + (char) ('a' + numberOrIndex / 36) + (char) (low < 26 ? 'a' + low : '0' + low - 26);
    }
}
