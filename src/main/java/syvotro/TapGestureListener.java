/*
 * Routes single-tap-up and double-tap gestures to managed code through two native bindings. Each
 * returns the managed handler's boolean as the listener result. Other gestures keep the base
 * listener's default handling. The base constructor skips activation, so only this managed type is
 * activated.
 */
package syvotro;

public class TapGestureListener
	extends syvotro.BaseGestureListener_1
	implements
		mono.android.IGCUserPeer
{
	public static final String __md_methods = 
		"n_onDoubleTap:(Landroid/view/MotionEvent;)Z:GetOnDoubleTap_Landroid_view_MotionEvent_Handler\n" +
		"n_onSingleTapUp:(Landroid/view/MotionEvent;)Z:GetOnSingleTapUp_Landroid_view_MotionEvent_Handler\n" +
		"";
	
	// Binds this Java peer class to its managed type
	static {
		mono.android.Runtime.register (
				"Virtoga.Core.Android.Gestures.TapGestureListener, Safetrust.Virtoga.Core.Android",
				TapGestureListener.class,
				__md_methods);
	}
	
	public TapGestureListener ()
	{
		super ();
		if (getClass () == TapGestureListener.class) {
			mono.android.TypeManager.Activate (
					"Virtoga.Core.Android.Gestures.TapGestureListener, Safetrust.Virtoga.Core.Android",
					"",
					this,
					new java.lang.Object[] {});
		}
	}
	
	@Override
	public boolean onDoubleTap (android.view.MotionEvent p0)
	{
		// The boolean goes back to GestureDetector unchanged; true marks the double tap as
		// consumed.
		return n_onDoubleTap (p0);
	}
	
	private native boolean n_onDoubleTap (android.view.MotionEvent p0);
	
	@Override
	public boolean onSingleTapUp (android.view.MotionEvent p0)
	{
		// The result of the managed handler is returned directly as this method's result.
		return n_onSingleTapUp (p0);
	}
	
	private native boolean n_onSingleTapUp (android.view.MotionEvent p0);
	
	private java.util.ArrayList refList;
	@Override
	public void monodroidAddReference (java.lang.Object obj)
	{
		// Created on first reference and kept after clearing, as in the base class.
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
