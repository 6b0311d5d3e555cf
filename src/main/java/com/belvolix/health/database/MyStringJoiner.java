package com.belvolix.health.database;

/**
 * Joins strings with a delimiter between them and a prefix and suffix around them, as
 * java.util.StringJoiner does (which needs API 24). With nothing added, toString gives
 * prefix + suffix.
 */
public class MyStringJoiner {
    private final String delimiter;
    private final String prefix;
    private final String suffix;
    private StringBuilder value;    // 前缀加已添加的内容，未添加时为 null

    public MyStringJoiner(CharSequence delimiter) {
        this(delimiter, "", "");
    }

    public MyStringJoiner(CharSequence delimiter, CharSequence prefix, CharSequence suffix) {
        this.delimiter = delimiter.toString();
        this.prefix = prefix.toString();
        this.suffix = suffix.toString();
    }

    public MyStringJoiner add(CharSequence newElement) {
        if (value == null) {
            value = new StringBuilder(prefix);
        } else {
            value.append(delimiter);
        }
        value.append(newElement);
        return this;
    }

    @Override
    public String toString() {
        return value == null ? prefix + suffix : value + suffix;
    }
}
