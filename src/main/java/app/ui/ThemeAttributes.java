package app.ui;

public final class ThemeAttributes {
    /**
     * Exposes a one-element int array through a public static field.
     */
    public static final int[] themeAttrs = {2130968612};
}
