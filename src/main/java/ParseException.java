/**
 * Parse error whose message includes the parser position and nested cause when given.
 */
public final class ParseException extends Exception
{
	private Throwable cause;
	
	public ParseException(String message, FeedParser parser, Throwable nested)
		{
		super	(
				(message == null ? "" : message + " ") +
				(parser == null ? "" : "(position:" + parser.getPosition() + ") ") +
				(nested == null ? "" : "caused by: " + nested)
				);
		
		cause= nested;
		}
	
	public final void printStackTrace()
		{
		if(cause == null)
			super.printStackTrace();
		else
			{
			// Locks System.err so the message and the nested trace print without other output
			// mixed in.
			synchronized (System.err)
				{
				System.err.println(super.getMessage() + "; nested exception is:");
				cause.printStackTrace();
				}
			}
		}
}
