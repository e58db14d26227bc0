// Stand-in for the Xamarin.Forms navigation page renderer base class of a Java peer (host library, not in this repository).
package crc6497585fa89d6e0726;

public class NavigationRenderer extends android.view.ViewGroup {
	public NavigationRenderer (android.content.Context context) { super (context); }
	public NavigationRenderer (android.content.Context context, android.util.AttributeSet attrs) { super (context, attrs); }
	public NavigationRenderer (android.content.Context context, android.util.AttributeSet attrs, int defStyle) { super (context, attrs, defStyle); }

	/**
	 * Lays out nothing here; the real renderer positions its child views.
	 */
	@Override
	protected void onLayout (boolean changed, int l, int t, int r, int b) { }
}
