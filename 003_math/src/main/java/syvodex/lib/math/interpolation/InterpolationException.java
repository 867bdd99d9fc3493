package syvodex.lib.math.interpolation;

public class InterpolationException extends java.lang.Exception 
{
	/**
	 * The only constructor, so every interpolation failure carries a message.
	 */
	public InterpolationException( String msg ) {
		super( msg );
	}
}
