package com.jalrorel.sdk.android;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;

/**
 * The app properties (asset app.properties) and the texts of the chosen language (asset
 * "<lib.props_f>_<code>"), both java.util.Properties files read as UTF-8. A key is looked up in the
 * texts first, then in the properties.
 */
public final class AppProperties
{
	private static final String[] LANGUAGES = {"en", "de", "fr", "es", "it", "ru", "pl", "pt"};

	private static final Properties properties = load("/app.properties");
	private static Properties texts = new Properties();
	private static String[] shipped;
	private static int current = 0;

	private static Properties load(String path)
	{
		Properties p = new Properties();
		InputStream in = Resources.getResourceAsStream(path);
		if (in != null)
		{
			try
			{
				p.load(new InputStreamReader(in, "UTF-8"));
				in.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		return p;
	}

	/** The value of key, or null. */
	public static String get(String key)
	{
		String value = texts.getProperty(key);
		return value != null ? value : properties.getProperty(key);
	}

	public static boolean getBoolean(String key, boolean def)
	{
		String value = get(key);
		if (value == null)
		{
			return def;
		}
		value = value.trim();
		return value.equalsIgnoreCase("true") || value.equals("1");
	}

	public static int getInt(String key, int def)
	{
		String value = get(key);
		try
		{
			return value == null ? def : Integer.parseInt(value.trim());
		}
		catch (NumberFormatException e)
		{
			return def;
		}
	}

	public static void set(String key, String value)
	{
		properties.setProperty(key, value);
	}

	/** The codes of the languages whose text file is there. */
	public static String[] languages()
	{
		if (shipped == null)
		{
			ArrayList<String> codes = new ArrayList<String>();
			for (String code : LANGUAGES)
			{
				InputStream in = Resources.getResourceAsStream(textPath(code));
				if (in != null)
				{
					codes.add(code);
					try
					{
						in.close();
					}
					catch (IOException e)
					{
					}
				}
			}
			shipped = codes.toArray(new String[codes.size()]);
		}
		return shipped;
	}

	/** The index in languages() of the chosen language. */
	public static int languageIndex()
	{
		return current;
	}

	/**
	 * Chooses language index of languages() and loads its texts; -1 chooses the system language if it is
	 * shipped, else English.
	 */
	public static void selectLanguage(int index)
	{
		String[] codes = languages();
		if (index < 0)
		{
			index = indexOf(codes, Locale.getDefault().getLanguage());
			if (index < 0)
			{
				index = Math.max(0, indexOf(codes, "en"));
			}
		}
		current = index;
		texts = load(textPath(codes[index]));
	}

	private static int indexOf(String[] codes, String code)
	{
		for (int i = 0; i < codes.length; i++)
		{
			if (codes[i].equals(code))
			{
				return i;
			}
		}
		return -1;
	}

	private static String textPath(String code)
	{
		return properties.getProperty("lib.props_f") + "_" + code;
	}
}
