/*
 * Java peer for a managed navigation-page renderer that takes over layout. The class registers one
 * native handler, for onLayout, and the Java override passes each layout pass to it. Construction
 * follows the usual pattern: the superclass constructor runs first, then the managed instance is
 * activated with a matching type signature. The reference list keeps objects alive for the managed
 * side until cleared.
 */
package sylemex;

public class CustomNavigationPageDroid
	extends crc6497585fa89d6e0726.NavigationRenderer
	implements
		mono.android.IGCUserPeer
{
	public static final String __md_methods;
	static {
		// One entry: n_onLayout with JNI signature (ZIIII)V, a boolean and four ints returning
		// void, matched to its managed handler name.
		__md_methods = 
			"n_onLayout:(ZIIII)V:GetOnLayout_ZIIIIHandler\n" +
			"";
		// Binds this Java peer to its managed type and native method handlers
		mono.android.Runtime.register ("com.beldeto.Access.Droid.UI.Pages.CustomNavigationPageDroid, com.beldeto.Access.Droid", CustomNavigationPageDroid.class, __md_methods);
	}


	public CustomNavigationPageDroid (android.content.Context context)
	{
		super (context);
		// Subclasses activate their own managed peer
		if (getClass () == CustomNavigationPageDroid.class)
			mono.android.TypeManager.Activate ("com.beldeto.Access.Droid.UI.Pages.CustomNavigationPageDroid, com.beldeto.Access.Droid", "Android.Content.Context, Mono.Android", this, new java.lang.Object[] { context });
	}


	public CustomNavigationPageDroid (android.content.Context context, android.util.AttributeSet attrs)
	{
		super (context, attrs);
		if (getClass () == CustomNavigationPageDroid.class)
			mono.android.TypeManager.Activate ("com.beldeto.Access.Droid.UI.Pages.CustomNavigationPageDroid, com.beldeto.Access.Droid", "Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android", this, new java.lang.Object[] { context, attrs });
	}


	public CustomNavigationPageDroid (android.content.Context context, android.util.AttributeSet attrs, int defStyle)
	{
		// Passes all three view-constructor arguments up before activation, so the managed
		// instance sees a built view.
		super (context, attrs, defStyle);
		if (getClass () == CustomNavigationPageDroid.class)
			mono.android.TypeManager.Activate ("com.beldeto.Access.Droid.UI.Pages.CustomNavigationPageDroid, com.beldeto.Access.Droid", "Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android:System.Int32, mscorlib", this, new java.lang.Object[] { context, attrs, defStyle });
	}


	@Override
	public void onLayout (boolean changed, int left, int top, int right, int bottom)
	{
		// super.onLayout is not called here, so any superclass layout runs only if the managed
		// handler invokes it; the bounds arrive as left, top, right and bottom in parent
		// coordinates.
		n_onLayout (changed, left, top, right, bottom);
	}

	private native void n_onLayout (boolean changed, int left, int top, int right, int bottom);

	/**
	 * Null until the first add; holds strong references so added objects stay alive until
	 * monodroidClearReferences.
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
