// Stand-in for the Xamarin.Forms page renderer base class of a Java peer (host library, not in this repository).
package crc643f46942d9dd1fff9;

public class PageRenderer extends android.view.ViewGroup {
	public PageRenderer (android.content.Context context) { super (context); }
	public PageRenderer (android.content.Context context, android.util.AttributeSet attrs) { super (context, attrs); }
	public PageRenderer (android.content.Context context, android.util.AttributeSet attrs, int defStyle) { super (context, attrs, defStyle); }

	/**
	 * Lays out nothing here; the real renderer positions its child views.
	 */
	@Override
	protected void onLayout (boolean changed, int l, int t, int r, int b) { }
}
