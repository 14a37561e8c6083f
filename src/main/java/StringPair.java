/**
 *
 * container class for 2 strings
 */
public final class StringPair{
	/**
	 * Two strings fixed at construction. Either may be null.
	 */
	private String first;
	private String second;
	/**
	 * constructor
	 */
	public StringPair(String f,String s){
		first=f;
		second=s;
	}
	/**
	 * getter method for first
	 */
	public final String getFirst(){
		return first;
	}
	/**
	 * getter method for second
	 */
	public final String getSecond(){
		return second;
	}
}
