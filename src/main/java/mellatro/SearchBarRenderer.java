/*
 * Java peer for a managed search-bar renderer that adds no Java methods. Static registration binds
 * the class to its managed type with an empty handler table. Every constructor runs the superclass
 * constructor first and then activates the managed peer, passing the arguments with a matching
 * type signature.
 */
package mellatro;

public class SearchBarRenderer
	extends crc643f46942d9dd1fff9.SearchBarRenderer
	implements
		mono.android.IGCUserPeer
{
	public static final String __md_methods;
	static {
		// Empty table: nothing here calls into managed code except construction.
		__md_methods = 
			"";
		// Binds this Java peer to its managed type
		mono.android.Runtime.register ("Kyeema.Core.Android.UI.Controls.SearchBarRenderer, Safetrust.Kyeema.Core.Android", SearchBarRenderer.class, __md_methods);
	}


	public SearchBarRenderer (android.content.Context context)
	{
		super (context);
		// Subclasses activate their own managed peer
		if (getClass () == SearchBarRenderer.class)
			mono.android.TypeManager.Activate ("Kyeema.Core.Android.UI.Controls.SearchBarRenderer, Safetrust.Kyeema.Core.Android", "Android.Content.Context, Mono.Android", this, new java.lang.Object[] { context });
	}


	public SearchBarRenderer (android.content.Context context, android.util.AttributeSet attrs)
	{
		super (context, attrs);
		// Skipped for subclasses, so an instance is activated once, under its own most-derived
		// managed type.
		if (getClass () == SearchBarRenderer.class)
			mono.android.TypeManager.Activate ("Kyeema.Core.Android.UI.Controls.SearchBarRenderer, Safetrust.Kyeema.Core.Android", "Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android", this, new java.lang.Object[] { context, attrs });
	}


	public SearchBarRenderer (android.content.Context context, android.util.AttributeSet attrs, int defStyle)
	{
		super (context, attrs, defStyle);
		if (getClass () == SearchBarRenderer.class)
			mono.android.TypeManager.Activate ("Kyeema.Core.Android.UI.Controls.SearchBarRenderer, Safetrust.Kyeema.Core.Android", "Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android:System.Int32, mscorlib", this, new java.lang.Object[] { context, attrs, defStyle });
	}

	/**
	 * Strong references held here keep objects reachable from Java; duplicates and nulls are
	 * stored as given.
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
		// The list object is reused after clearing rather than discarded.
		if (refList != null)
			refList.clear ();
	}
}
