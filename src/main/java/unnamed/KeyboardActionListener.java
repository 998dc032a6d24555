package unnamed;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.ixbevex.tech.AndroidKeyboardInput;

/**
 * The Done action or the Enter key submits the input. Other actions are left to the view.
 */
public class KeyboardActionListener implements TextView.OnEditorActionListener
{
	private final AndroidKeyboardInput input;

	public KeyboardActionListener(AndroidKeyboardInput input)
	{
		this.input = input;
	}

	@Override
	public boolean onEditorAction(TextView view, int actionId, KeyEvent event)
	{
		if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
		{
			input.finishInput(true);
			return true;
		}
		return false;
	}
}
