package com.dorravex.parser;

/**
 * Reads single values out of a small XML reply by plain text search, for replies such as
 * "<code>0</code><description>...</description>".
 */
public final class XMLManualParser
{
	/**
	 * Returns the text between the first "<tag>" and the "</tag>" after it, trimmed, with a
	 * CDATA wrapper removed; markup inside is returned as it is. Returns "" when the tag is
	 * missing.
	 */
	public static String getTagValue(String tag, String text)
	{
		String value = "";
		if(text != null)
		{
			String openTag = "<" + tag + ">";
			int start = text.indexOf(openTag);
			if(start >= 0)
			{
				start += openTag.length();
				int end = text.indexOf("</" + tag + ">", start);
				value = (end >= 0) ? text.substring(start, end) : text.substring(start);
				value = value.trim();
				if(value.startsWith("<![CDATA[") && value.endsWith("]]>"))
				{
					value = value.substring(9, value.length() - 3);
				}
			}
		}
		return value;
	}
}
