package com.ixbevex.tech;

import android.content.Context;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import java.util.Vector;

import unnamed.KeyboardActionListener;
import unnamed.KeyboardInputEvent;
import unnamed.KeyboardInputListener;

/**
 * Wraps an edit text that is attached to container while input is in progress. Listeners receive
 * the entered text when finishInput is called.
 */
public final class AndroidKeyboardInput
{
	/**
	* UI component to attach this input view to
	*/
	public FrameLayout container;
	
	/**
	* Context that the input view is running in
	*/
	public Context context;

	/**
	* Edit text view used for input
	*/
	public XLEditText editText;
	
	/**
	* True if we are currently editing input
	*/
	public boolean editing;

	/**
	* Callbacks attached to the view
	*/
	public Vector<KeyboardInputListener> listeners;

	private final int height = 90;
	
	public AndroidKeyboardInput(Context context)
	{
		this.context = context;
		this.editing = false;
		this.listeners = new Vector<KeyboardInputListener>();

		editText = new XLEditText(context, this);
		editText.setInputType(InputType.TYPE_CLASS_TEXT);
		editText.setOnEditorActionListener(new KeyboardActionListener(this));
	}

	/**
	 * Attaches the edit text with text in it at the bottom of container and shows the keyboard.
	 * Calls made while editing do nothing.
	 */
	public void startInput(FrameLayout container, String text)
	{
		if (!editing)
		{
			this.container = container;
			editText.setText(text);
			container.addView(editText, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height, Gravity.BOTTOM));
			editing = true;
			editText.requestFocus();
			InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	/**
	 * Hides the keyboard and reports the entered text to the listeners.
	 * @param submit passed on to the listeners together with the text
	 */
	public void finishInput(boolean submit)
	{
		// Calls made while not editing do nothing. A repeated finishInput therefore never removes
		// the view twice or notifies listeners twice.
		if (editing)
		{
			InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
			// The keyboard is hidden through the edit text's window token, read while the view is
			// still attached to container: a detached view has none.
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
			// container must be non-null whenever editing is true.
			container.removeView(editText);
			KeyboardInputEvent event = new KeyboardInputEvent(this, this, editText.getText().toString(), submit);

			for(int i = 0; i < this.listeners.size(); i++)
			{
				this.listeners.get(i).onKeyboardInput(event);
			}

			// Cleared only after every listener has run, so editing still reads true inside a
			// listener callback.
			editing = false;
		}
	}

	/**
	 * The edit text of an AndroidKeyboardInput. Back, pressed while it has the keyboard, finishes the
	 * input without submitting it.
	 */
	public static class XLEditText extends EditText
	{
		private final AndroidKeyboardInput input;

		/**
		 * input is told of Back.
		 */
		public XLEditText(Context context, AndroidKeyboardInput input)
		{
			super(context);
			this.input = input;
		}

		@Override
		public boolean onKeyPreIme(int keyCode, KeyEvent event)
		{
			if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP)
			{
				input.finishInput(false);
				return true;
			}
			return super.onKeyPreIme(keyCode, event);
		}
	}
}
