/*
 * Replaces delimited placeholders in text with values from a resolver. The constructor builds one
 * regex from the two delimiters, replace walks the matches from left to right and asks the
 * resolver about each name, and MapResolver lets a map act as the resolver.
 */
package com.telrarex.flashlight.util;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PlaceholderReplacer {
	private Pattern pattern;
	
	public static class MapResolver implements PlaceholderResolver {
		private Map<String, String> map;
		
		public MapResolver (Map<String, String> map) {
			this.map = map;
		}
		
		@Override
		public String resolve(String placeholder) {
			return map.get(placeholder);
		}
	}
	
	public PlaceholderReplacer(String before, String after) {
		// Quoting makes delimiters such as ${ match literally. The lazy group stops at the first
		// closing delimiter, so with ${ and } the text a${x}b${y} yields x, then y.
		pattern = Pattern.compile(Pattern.quote(before) + "(.*?)" + Pattern.quote(after));
	}
	
	public String replace(CharSequence input, PlaceholderResolver replacer) {
		StringBuilder result = new StringBuilder();		
		Matcher matcher = pattern.matcher(input);
		
		int pointer = 0;
		while (pointer < input.length() && matcher.find(pointer)) {
			result.append(input.subSequence(pointer, matcher.start()));
			
			String replaced = replacer.resolve(matcher.group(1));
			// An unresolved name keeps its whole placeholder, so a missing key leaves ${y} in the
			// output.
			result.append(replaced != null ? replaced : matcher.group());
			
			pointer = matcher.end();
		}
				
		result.append(input.subSequence(pointer, input.length()));
		return result.toString();
	}
	
	public String replaceFromMap(String input, Map<String, String> replacements) {
		return replace(input, new MapResolver(replacements));
	}
	
	public interface PlaceholderResolver {		
		public String resolve(String placeholder);
	}
}
