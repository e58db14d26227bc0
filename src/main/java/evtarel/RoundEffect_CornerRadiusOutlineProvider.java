/*
 * Lets managed code supply view outlines. The static block registers the native getOutline
 * binding, and construction activates the managed corner-radius provider. Each getOutline request
 * from the view system passes the View and the Outline to fill directly across to it.
 */
package evtarel;

public class RoundEffect_CornerRadiusOutlineProvider
	extends android.view.ViewOutlineProvider
	implements
		mono.android.IGCUserPeer
{
	public static final String __md_methods = 
		"n_getOutline:(Landroid/view/View;Landroid/graphics/Outline;)V:GetGetOutline_Landroid_view_View_Landroid_graphics_Outline_Handler\n" +
		"";
	
	// Binds this Java peer class to its managed type
	static {
		mono.android.Runtime.register (
				"Kyeema.Core.Android.Effects.RoundEffect+CornerRadiusOutlineProvider, Safetrust.Kyeema.Core.Android",
				RoundEffect_CornerRadiusOutlineProvider.class,
				__md_methods);
	}
	
	public RoundEffect_CornerRadiusOutlineProvider ()
	{
		super ();
		// Only an exact instance of this class activates here, which avoids double activation from
		// subclasses.
		if (getClass () == RoundEffect_CornerRadiusOutlineProvider.class) {
			mono.android.TypeManager.Activate (
					"Kyeema.Core.Android.Effects.RoundEffect+CornerRadiusOutlineProvider, Safetrust.Kyeema.Core.Android",
					"",
					this,
					new java.lang.Object[] {});
		}
	}
	
	@Override
	public void getOutline (android.view.View p0, android.graphics.Outline p1)
	{
		// Nothing is returned, so any shape must be set on p1 by the native handler before it
		// returns.
		n_getOutline (p0, p1);
	}
	
	private native void n_getOutline (android.view.View p0, android.graphics.Outline p1);
	
	private java.util.ArrayList refList;
	@Override
	public void monodroidAddReference (java.lang.Object obj)
	{
		// Allocated lazily; clearing keeps the list object for reuse.
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}
	
	@Override
	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
