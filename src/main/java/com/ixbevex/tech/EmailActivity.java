package com.ixbevex.tech;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import unnamed.Attachment;

/**
 * Utilities for setting up email form
 */
public class EmailActivity
{
	final Intent emailIntent				= new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
	ArrayList<Attachment> items				= new ArrayList<Attachment>();
	
	public void SetToRecipients(String[] emails)
	{
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, emails);
	}
	
	public void SetCcRecipients(String[] emails)
	{
		emailIntent.putExtra(android.content.Intent.EXTRA_CC, emails);
	}
	
	public void SetBccRecipients(String[] emails)
	{
		emailIntent.putExtra(android.content.Intent.EXTRA_BCC, emails);
	}
	
	public void SetSubject(String subject)
	{
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
	}
	
	public void AddAttachment(String path, String mimeType, String fileName)
	{
		Attachment a = new Attachment(this);
		a.path = path;
		a.mimeType = mimeType;
		
		// A null or empty name falls back to the last segment of path.
		if(fileName == null || fileName.length() == 0)
		{
			a.fileName = (new File(path)).getName();
		}
		else
		{
			a.fileName = fileName;
		}
		
		items.add(a);
	}
	
	public void SetBody(String body, boolean isHTML)
	{
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, body);
	}
	
	public static String getMIMEcategory(String value)
	{
		if(value != null)
		{
			return value.substring(0, value.lastIndexOf("/", value.length() - 1)) + "/*";
		}
		return "*/*";
	}

	/**
	 * Needs the activity context to be set. getExternalCacheDir can return null, for example when
	 * external storage is unavailable.
	 */
	public File GetCachePath()
	{
		// First try the external cache path, else the public downloads folder
		final File cacheFolder = AndroidUtils.getActivityContext().getExternalCacheDir();
		if (cacheFolder != null)
		{
			return cacheFolder;
		}

		return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
	}
	
	public void ShowEmailForm()
	{
		String mimeType			  = null;  ///< mime type of all attachments or shared parent type
		File cacheFile;
		ArrayList<Uri> uris		  = new ArrayList<Uri>();
		
		// Check if any attachments negate the default mime-type
		if(!items.isEmpty())	// If we have items, run through them all
		{
			for(int i = 0; i < items.size(); ++i)
			{
				Attachment a = items.get(i);
				File f = new File(a.path);
				
				if(f.exists())
				{
					cacheFile	 = null;
					String tmp = a.mimeType;					///< temporary mime-type (doubles as processor variable)
					
					if(mimeType != null)		
					{
						if(!mimeType.equals(tmp))
						{
							// Now check the categories
							if(getMIMEcategory(mimeType).equals(getMIMEcategory(tmp)))
							{
								tmp = getMIMEcategory(tmp);
							}
							else // If they are wildly different, just let things go generic
							{
								tmp = "multipart/mixed";
							}
						}
						else
						{
							tmp = mimeType;
						}
					}
					
					// Copy the attachment into the cache folder
					try
					{
						File cache = GetCachePath();
						cacheFile = new File(cache, a.fileName);
						try (InputStream is = new FileInputStream(f); OutputStream os = new FileOutputStream(cacheFile))
						{
							byte[] data = new byte[is.available()];
							is.read(data);
							os.write(data);
						}
					}
					catch (IOException e)
					{
						continue;	// A copy that failed is not attached
					}
					
					uris.add(Uri.fromFile(cacheFile));
					
					// The first existing attachment sets mimeType to its own type.
					mimeType = tmp; // Set the final mime-type
				}
			}
		}
		
		// Build the intent
		if(uris.size() > 0)
		{
			// With no attachment copied, the type falls back to text/plain.
			emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
			emailIntent.setType(mimeType);
		}
		else
		{
			emailIntent.setType("text/plain");
		}
		
		// Show the form
		Context ctx = AndroidUtils.getActivityContext();
		String caption = "Send support email...";
		ctx.startActivity(Intent.createChooser(emailIntent, caption));
	}
}
