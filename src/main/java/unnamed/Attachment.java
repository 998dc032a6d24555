package unnamed;

import com.ixbevex.tech.EmailActivity;

/**
 * One attachment of an EmailActivity's email.
 */
public class Attachment
{
	public String path;
	public String mimeType;
	public String fileName;

	public Attachment(EmailActivity email)
	{
	}
}
