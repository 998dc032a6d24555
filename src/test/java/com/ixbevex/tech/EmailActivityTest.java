/*
 * Checks the send intent that EmailActivity.ShowEmailForm wraps in a chooser: its recipients,
 * subject, body, stream URIs of copied attachments, and a MIME type chosen from the attachments.
 * Each test launches MainActivity first and writes its source files into the app's files dir.
 */
package com.ixbevex.tech;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.ixbevex.tech.app.MainActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EmailActivityTest
{
	@Test
	public void showEmailFormSendsCopiesOfTheAttachments() throws Exception
	{
		MainActivity activity = TestApp.start();
		File png = new File(activity.getFilesDir(), "shot.png");
		File jpg = new File(activity.getFilesDir(), "photo.jpg");
		Files.write(png.toPath(), new byte[] { 1, 2, 3 });
		Files.write(jpg.toPath(), new byte[] { 4, 5 });
		EmailActivity email = new EmailActivity();
		email.SetToRecipients(new String[] { "support@localhost" });
		email.SetCcRecipients(new String[] { "cc@localhost" });
		email.SetSubject("Help");
		email.SetBody("It broke", false);
		email.AddAttachment(png.getPath(), "image/png", "screen.png");
		// An empty file name is expected to fall back to the source file's own name, photo.jpg.
		email.AddAttachment(jpg.getPath(), "image/jpeg", "");
		email.ShowEmailForm();

		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser carries the real send intent as its EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
		assertArrayEquals(new String[] { "support@localhost" }, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertArrayEquals(new String[] { "cc@localhost" }, send.getStringArrayExtra(Intent.EXTRA_CC));
		assertEquals("Help", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("It broke", send.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("image/*", send.getType());
		ArrayList<Uri> uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		// Attachments are copied into the external cache dir and sent as file URIs there, in the
		// order they were added, and the copies must hold the same bytes.
		File cache = activity.getExternalCacheDir();
		assertEquals(Uri.fromFile(new File(cache, "screen.png")), uris.get(0));
		assertEquals(Uri.fromFile(new File(cache, "photo.jpg")), uris.get(1));
		assertArrayEquals(new byte[] { 1, 2, 3 }, Files.readAllBytes(new File(uris.get(0).getPath()).toPath()));
		assertArrayEquals(new byte[] { 4, 5 }, Files.readAllBytes(new File(uris.get(1).getPath()).toPath()));
	}

	@Test
	public void differentCategoriesAreAllAttached() throws Exception
	{
		MainActivity activity = TestApp.start();
		File png = new File(activity.getFilesDir(), "shot.png");
		File log = new File(activity.getFilesDir(), "game.log");
		Files.write(png.toPath(), new byte[] { 1 });
		Files.write(log.toPath(), new byte[] { 2 });
		EmailActivity email = new EmailActivity();
		email.AddAttachment(png.getPath(), "image/png", null);
		email.AddAttachment(log.getPath(), "text/plain", null);
		// The same file is added twice, first under a null name and then under a new one; both
		// copies are expected, so there are three streams in all.
		email.AddAttachment(png.getPath(), "image/png", "again.png");
		email.ShowEmailForm();
		Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		// An image and a text attachment share no major type, hence multipart/mixed.
		assertEquals("multipart/mixed", send.getType());
		assertEquals(3, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
	}

	@Test
	public void missingAttachmentGivesPlainText() throws Exception
	{
		MainActivity activity = TestApp.start();
		EmailActivity email = new EmailActivity();
		// The file is never written, so the attachment is expected to be dropped, leaving plain
		// text and no EXTRA_STREAM at all.
		email.AddAttachment(new File(activity.getFilesDir(), "none.png").getPath(), "image/png", null);
		email.ShowEmailForm();
		Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("text/plain", send.getType());
		assertNull(send.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
	}
}
