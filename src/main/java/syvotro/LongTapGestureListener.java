/*
 * Routes long-press gestures to managed code. It extends the shared base listener and registers
 * one native binding for onLongPress, which passes each MotionEvent through. Other gestures keep
 * the inherited behaviour. Construction runs the base constructor first, which skips activation
 * because the class differs, and then activates this managed type.
 */
package syvotro;

public class LongTapGestureListener
	extends syvotro.BaseGestureListener_1
	implements
		mono.android.IGCUserPeer
{
	public static final String __md_methods = 
		"n_onLongPress:(Landroid/view/MotionEvent;)V:GetOnLongPress_Landroid_view_MotionEvent_Handler\n" +
		"";
	
	// Binds this Java peer class to its managed type
	static {
		mono.android.Runtime.register (
				"Virtoga.Core.Android.Gestures.LongTapGestureListener, Safetrust.Virtoga.Core.Android",
				LongTapGestureListener.class,
				__md_methods);
	}
	
	public LongTapGestureListener ()
	{
		super ();
		if (getClass () == LongTapGestureListener.class) {
			mono.android.TypeManager.Activate (
					"Virtoga.Core.Android.Gestures.LongTapGestureListener, Safetrust.Virtoga.Core.Android",
					"",
					this,
					new java.lang.Object[] {});
		}
	}
	
	@Override
	public void onLongPress (android.view.MotionEvent p0)
	{
		// The MotionEvent is passed unchanged; onLongPress returns void, so nothing reports it
		// consumed.
		n_onLongPress (p0);
	}
	
	private native void n_onLongPress (android.view.MotionEvent p0);
	
	/**
	 * This field hides the base class's refList; because both reference methods are overridden,
	 * only this list is used.
	 */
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
