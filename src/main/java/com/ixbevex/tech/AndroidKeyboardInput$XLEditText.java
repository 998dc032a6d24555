package com.ixbevex.tech;

import android.content.Context;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * The edit text of an AndroidKeyboardInput. Back, pressed while it has the keyboard, finishes the
 * input without submitting it.
 */
public class AndroidKeyboardInput$XLEditText extends EditText
{
	private final AndroidKeyboardInput input;

	/**
	 * outer is the input that holds this view, as for an inner class; input is told of Back.
	 */
	public AndroidKeyboardInput$XLEditText(AndroidKeyboardInput outer, Context context, AndroidKeyboardInput input)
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
