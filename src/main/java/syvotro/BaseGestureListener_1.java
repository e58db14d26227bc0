/*
 * Serves as the Java base for a generic managed gesture listener. Its method table is empty, so it
 * routes no SimpleOnGestureListener callbacks to managed code. Every gesture keeps the default
 * handling unless a subclass overrides it.
 */
package syvotro;

public class BaseGestureListener_1
	extends android.view.GestureDetector.SimpleOnGestureListener
	implements
		mono.android.IGCUserPeer
{
	/**
	 * Empty on purpose in effect: no native bindings are registered for this class itself.
	 */
	public static final String __md_methods = 
		"";
	
	// Binds this Java peer class to its managed type
	static {
		mono.android.Runtime.register (
				"Virtoga.Core.Android.Gestures.BaseGestureListener`1, Safetrust.Virtoga.Core.Android",
				BaseGestureListener_1.class,
				__md_methods);
	}
	
	public BaseGestureListener_1 ()
	{
		super ();
		// The tap and long-press subclasses pass through here with their own class, so they skip
		// this and activate their own managed types.
		if (getClass () == BaseGestureListener_1.class) {
			mono.android.TypeManager.Activate (
					"Virtoga.Core.Android.Gestures.BaseGestureListener`1, Safetrust.Virtoga.Core.Android",
					"",
					this,
					new java.lang.Object[] {});
		}
	}
	
	private java.util.ArrayList refList;
	@Override
	public void monodroidAddReference (java.lang.Object obj)
	{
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
