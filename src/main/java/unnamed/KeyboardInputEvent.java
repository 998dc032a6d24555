package unnamed;

import com.ixbevex.tech.AndroidKeyboardInput;

import java.util.EventObject;

/**
 * The entered text, and whether it was submitted, of a finished input.
 */
public class KeyboardInputEvent extends EventObject
{
	public final AndroidKeyboardInput input;
	public final String text;
	public final boolean submit;

	public KeyboardInputEvent(Object source, AndroidKeyboardInput input, String text, boolean submit)
	{
		super(source);
		this.input = input;
		this.text = text;
		this.submit = submit;
	}
}
