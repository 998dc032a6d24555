/*
 * Exercises AndroidKeyboardInput under Robolectric. Starting input attaches its edit text to a
 * container and shows the soft keyboard, the Done action submits the typed text and tears
 * everything down, and the Back key cancels. A shadow of InputMethodManager records the window
 * token used to hide the keyboard, so the test can see that hiding passed a real token.
 */
package com.ixbevex.tech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.IBinder;
import android.os.ResultReceiver;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import com.ixbevex.tech.app.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInputMethodManager;

import unnamed.KeyboardInputEvent;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AndroidKeyboardInputTest.ShadowTokenInputMethodManager.class)
public class AndroidKeyboardInputTest
{
	/**
	 * Keeps the window token that the keyboard was last hidden with.
	 */
	@Implements(InputMethodManager.class)
	public static class ShadowTokenInputMethodManager extends ShadowInputMethodManager
	{
		/**
		 * Static so the test can read it without finding the shadow instance; it is never reset,
		 * so it only shows that some hide call carried a token.
		 */
		static IBinder hiddenWith;

		@Implementation
		@Override
		protected boolean hideSoftInputFromWindow(IBinder windowToken, int flags, ResultReceiver resultReceiver)
		{
			hiddenWith = windowToken;
			// Calls the stock shadow too, so isSoftInputVisible still turns false.
			return super.hideSoftInputFromWindow(windowToken, flags, resultReceiver);
		}
	}

	@Test
	public void doneSubmitsTextAndBackCancels() throws Exception
	{
		MainActivity activity = TestApp.start();
		FrameLayout content = activity.findViewById(android.R.id.content);
		InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		AndroidKeyboardInput input = new AndroidKeyboardInput(activity);
		List<KeyboardInputEvent> events = new ArrayList<KeyboardInputEvent>();
		input.listeners.add(events::add);

		input.startInput(content, "ab");
		// A second start while editing is expected to be ignored, so the text stays "ab" and the
		// later event reads "abcd".
		input.startInput(content, "ignored while editing");
		assertSame(content, input.editText.getParent());
		assertTrue(shadowOf(imm).isSoftInputVisible());
		input.editText.append("cd");
		input.editText.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals("abcd", events.get(0).text);
		assertTrue(events.get(0).submit);
		assertNull(input.editText.getParent());
		assertFalse(input.editing);
		assertFalse(shadowOf(imm).isSoftInputVisible());
		assertNotNull(ShadowTokenInputMethodManager.hiddenWith);

		input.startInput(content, "x");
		// Back arrives through the pre-IME path; the test expects a cancel event carrying the
		// unedited "x" with submit false.
		input.editText.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals("x", events.get(1).text);
		assertFalse(events.get(1).submit);
		// Finishing again after the cancel must add no third event, since no input is in progress
		// any more.
		input.finishInput(true);
		assertEquals(2, events.size());
	}
}
