/*
 * Java peer for a managed content-page renderer built on the page renderer superclass, with no
 * Java overrides of its own. The static block registers the managed type, and each constructor
 * activates the managed instance after the superclass constructor has finished, using a type
 * signature that matches its arguments.
 */
package sylemex;

public class ContentPageDroid
	extends crc643f46942d9dd1fff9.PageRenderer
	implements
		mono.android.IGCUserPeer
{
	public static final String __md_methods;
	static {
		// No handlers to bind, so the method table is empty.
		__md_methods = 
			"";
		// Binds this Java peer to its managed type
		mono.android.Runtime.register ("com.beldeto.Access.Droid.UI.Pages.ContentPageDroid, com.beldeto.Access.Droid", ContentPageDroid.class, __md_methods);
	}


	public ContentPageDroid (android.content.Context context)
	{
		super (context);
		// Subclasses activate their own managed peer
		if (getClass () == ContentPageDroid.class)
			mono.android.TypeManager.Activate ("com.beldeto.Access.Droid.UI.Pages.ContentPageDroid, com.beldeto.Access.Droid", "Android.Content.Context, Mono.Android", this, new java.lang.Object[] { context });
	}


	public ContentPageDroid (android.content.Context context, android.util.AttributeSet attrs)
	{
		super (context, attrs);
		// The activation signature must list the same types, in the same order, as the argument
		// array that follows it.
		if (getClass () == ContentPageDroid.class)
			mono.android.TypeManager.Activate ("com.beldeto.Access.Droid.UI.Pages.ContentPageDroid, com.beldeto.Access.Droid", "Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android", this, new java.lang.Object[] { context, attrs });
	}


	public ContentPageDroid (android.content.Context context, android.util.AttributeSet attrs, int defStyle)
	{
		super (context, attrs, defStyle);
		if (getClass () == ContentPageDroid.class)
			mono.android.TypeManager.Activate ("com.beldeto.Access.Droid.UI.Pages.ContentPageDroid, com.beldeto.Access.Droid", "Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android:System.Int32, mscorlib", this, new java.lang.Object[] { context, attrs, defStyle });
	}

	/**
	 * Created on the first add only; keeps its objects strongly reachable until cleared.
	 */
	private java.util.ArrayList refList;
	@Override
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		// Each call appends, so adding one object twice keeps two entries.
		refList.add (obj);
	}

	@Override
	public void monodroidClearReferences ()
	{
		// Clearing drops every held reference at once.
		if (refList != null)
			refList.clear ();
	}
}
