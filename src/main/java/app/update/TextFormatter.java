package app.update;

import java.text.NumberFormat;

public final class TextFormatter {
    public static final NumberFormat NUMBER_FORMAT = NumberFormat.getInstance();
    public static final NumberFormat percentFormat = NumberFormat.getPercentInstance();

    private TextFormatter() {
    }

    public static String trimText(String text) {
        return text == null ? "" : text.trim();
    }
}
