/*
 * Fixed table of language display names, where an entry's array position is its only link to a
 * locale.
 */
package unnamed;

/**
 * The UI languages, each in its own language, in the order of LanguageManager.getLocaleForIndex.
 */
public class Presets {
    /**
     * Entries must be added or moved together with that index mapping.
     */
    public static final String[] languageNames = {
            "English", "العربية", "Čeština", "Dansk", "Deutsch", "Ελληνικά", "Español", "Français",
            "हिन्दी", "Magyar", "Bahasa Indonesia", "Italiano", "日本語", "한국어", "Bahasa Melayu",
            "Nederlands", "Polski", "Português", "Português (Portugal)", "Русский", "Svenska", "ไทย",
            "Türkçe", "Tiếng Việt", "简体中文", "繁體中文"
    };
}
