package unnamed;

public class TextSanitizer
{
	/**
	 * Keeps the printable ASCII characters of text, fit for a User-Agent header, and drops the rest.
	 */
	public static String sanitize(String text)
	{
		return text.replaceAll("[^\\x20-\\x7E]", "");
	}
}
