/*
 * Holds the locale code strings for English and Russian, grouped under locales.
 */
package ru.seldevia.constants;

public interface ILocaleConstants {
    public interface locales {
        public static final String en = "en";
        public static final String ru = "ru";
    }
}
