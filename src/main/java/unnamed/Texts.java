/*
 * Reads localized strings through AppProperties. localeId maps the current language code to a
 * numeric id, localize returns a visible marker for missing keys, and splitString cuts a string at
 * a delimiter. loadTexts fills the static wave, point and hit text arrays from numbered keys; they
 * stay null until it runs.
 */
package unnamed;

import com.jalrorel.sdk.android.AppProperties;

public class Texts {
	public static String[] sgiHitTexts;
	static String[] waveNames;
	static String[] waveDescs;
	static String[] pointNames;
	static String[] pointDescs;
	static String[] waveCaptions;
	static String[] waveNotes;
	public static final int[] thresholds = new int[] { 20, 30, 50 };
	public static final String[] stageTypes = new String[] {
			"stNormal",
			"stArtefact",
			"stVIP",
			"stLava",
			"stLab",
			"stZombie",
			"stCash",
			"stSurvival" };

	/**
	 * English and any language not listed keep 9217; the index from AppProperties is used without
	 * a range check.
	 */
	public static int localeId() {
		int i = 9217;
		String[] supportedLocales = AppProperties.languages();
		int index = AppProperties.languageIndex();
		if (!supportedLocales[index].equals("en")) {
			if (supportedLocales[index].equals("de")) {
				i = 9216;
			} else if (supportedLocales[index].equals("fr")) {
				i = 9219;
			} else if (supportedLocales[index].equals("es")) {
				i = 9218;
			} else if (supportedLocales[index].equals("it")) {
				i = 9220;
			} else if (supportedLocales[index].equals("ru")) {
				i = 9224;
			} else if (supportedLocales[index].equals("pl")) {
				i = 9222;
			} else if (supportedLocales[index].equals("pt")) {
				i = 9223;
			}
		}
		return i;
	}

	public static String localize(String key) {
		String value = AppProperties.get(key);
		// A missing key comes back as "-=key=-", so it shows on screen instead of failing.
		return value == null ? "-=" + key + "=-" : value;
	}

	/**
	 * Counts delimiters, then peels parts off the end: "a,b,,c" with ',' gives a, b, an empty
	 * string and c; "a," gives a and an empty string; "" gives one empty part.
	 */
	public static final String[] splitString(String input, char delimiter) {
		int count = 1;
		for (int i = 0; i < input.length(); i++) {
			if (input.charAt(i) == delimiter) {
				count++;
			}
		}
		String[] parts = new String[count];
		while (--count > 0) {
			parts[count] = input.substring(input.lastIndexOf(delimiter) + 1);
			input = input.substring(0, input.lastIndexOf(delimiter));
		}
		parts[0] = input;
		return parts;
	}

	static void loadTexts() {
		waveNames = new String[14];
		waveDescs = new String[14];
		for (int i = 0; i < 14; i++) {
			// Raw lookups, not localize, so a missing key stores null instead of the marker.
			waveNames[i] = AppProperties.get("wln_" + String.valueOf(i));
			waveDescs[i] = AppProperties.get("wp_" + String.valueOf(i));
		}
		pointNames = new String[24];
		pointDescs = new String[24];
		for (int i = 0; i < 24; i++) {
			pointNames[i] = AppProperties.get("pln_" + String.valueOf(i));
			pointDescs[i] = AppProperties.get("pp_" + String.valueOf(i));
		}
		waveCaptions = new String[10];
		waveNotes = new String[10];
		for (int i = 0; i < 10; i++) {
			waveCaptions[i] = AppProperties.get("wc_" + String.valueOf(i));
			waveNotes[i] = AppProperties.get("nw_" + String.valueOf(i));
		}
		sgiHitTexts = new String[] { localize("sgiHitX2"), localize("sgiHitX3"), localize("sgiHitXM") };
	}
}
