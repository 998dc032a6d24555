package unnamed;

/**
 * Receives the text of an AndroidKeyboardInput when its input finishes.
 */
public interface KeyboardInputListener
{
	void onKeyboardInput(KeyboardInputEvent event);
}
