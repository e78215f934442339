package ir.utility;

public class Farsi {

	/**
	 * Turns the Latin digits of a text into Persian digits, leaving every other character as it is.
	 */
	public static String Convert(String text) {
		StringBuilder sb = new StringBuilder(text.length());
		for (char ch : text.toCharArray()) {
			if (ch >= '0' && ch <= '9')
				sb.append((char) ('\u06F0' + (ch - '0')));
			else
				sb.append(ch);
		}
		return sb.toString();
	}
}
