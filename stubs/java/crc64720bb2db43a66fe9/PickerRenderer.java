// Stand-in for the Xamarin.Forms picker renderer base class of a Java peer (host library, not in this repository).
package crc64720bb2db43a66fe9;

public class PickerRenderer extends android.view.ViewGroup {
	public PickerRenderer (android.content.Context context) { super (context); }
	public PickerRenderer (android.content.Context context, android.util.AttributeSet attrs) { super (context, attrs); }
	public PickerRenderer (android.content.Context context, android.util.AttributeSet attrs, int defStyle) { super (context, attrs, defStyle); }

	/**
	 * Lays out nothing here; the real renderer positions its child views.
	 */
	@Override
	protected void onLayout (boolean changed, int l, int t, int r, int b) { }
}
