package app.text;

public final class TextBuilder {
    private final StringBuilder text;

    private TextBuilder(final String start) {
        text = new StringBuilder(start);
    }

    public static TextBuilder start(final String start) {
        return new TextBuilder(start);
    }

    public TextBuilder append(final Object value) {
        text.append(value);
        return this;
    }

    @Override
    public String toString() {
        return text.toString();
    }
}
