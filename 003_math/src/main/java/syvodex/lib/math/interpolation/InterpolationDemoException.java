/*
 * Checked exception carrying only a message; the demo limit test expects it from the 751st call.
 */
package syvodex.lib.math.interpolation;

public class InterpolationDemoException extends java.lang.Exception 
{
	public InterpolationDemoException( String msg ) {
		super( msg );
	}
}
