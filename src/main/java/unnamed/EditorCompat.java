package unnamed;

import android.content.SharedPreferences;

public class EditorCompat
{
	/**
	 * Saves the edits in the background.
	 */
	public static void apply(SharedPreferences.Editor editor)
	{
		editor.apply();
	}
}
