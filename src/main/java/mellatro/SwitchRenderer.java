/*
 * Java peer for a managed switch renderer with no Java overrides. Registration in the static block
 * links the class to its managed type. Each of the three constructors mirrors an Android view
 * constructor and activates the managed instance with the same arguments, described by a
 * colon-separated type signature.
 */
package mellatro;

public class SwitchRenderer
	extends crc643f46942d9dd1fff9.SwitchRenderer
	implements
		mono.android.IGCUserPeer
{
	public static final String __md_methods;
	static {
		// The empty string means no native methods need binding for this class.
		__md_methods = 
			"";
		// Binds this Java peer to its managed type
		mono.android.Runtime.register ("Kyeema.Core.Android.UI.Controls.SwitchRenderer, Safetrust.Kyeema.Core.Android", SwitchRenderer.class, __md_methods);
	}


	public SwitchRenderer (android.content.Context context)
	{
		super (context);
		// Subclasses activate their own managed peer
		if (getClass () == SwitchRenderer.class)
			mono.android.TypeManager.Activate ("Kyeema.Core.Android.UI.Controls.SwitchRenderer, Safetrust.Kyeema.Core.Android", "Android.Content.Context, Mono.Android", this, new java.lang.Object[] { context });
	}


	public SwitchRenderer (android.content.Context context, android.util.AttributeSet attrs)
	{
		super (context, attrs);
		if (getClass () == SwitchRenderer.class)
			mono.android.TypeManager.Activate ("Kyeema.Core.Android.UI.Controls.SwitchRenderer, Safetrust.Kyeema.Core.Android", "Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android", this, new java.lang.Object[] { context, attrs });
	}


	public SwitchRenderer (android.content.Context context, android.util.AttributeSet attrs, int defStyle)
	{
		super (context, attrs, defStyle);
		// Three argument types in order: Context, IAttributeSet and the boxed int defStyle as
		// System.Int32.
		if (getClass () == SwitchRenderer.class)
			mono.android.TypeManager.Activate ("Kyeema.Core.Android.UI.Controls.SwitchRenderer, Safetrust.Kyeema.Core.Android", "Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android:System.Int32, mscorlib", this, new java.lang.Object[] { context, attrs, defStyle });
	}

	/**
	 * Lazily created holder of strong references, filled by monodroidAddReference and emptied by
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
		// A null list is left null, so no list is allocated just to be cleared.
		if (refList != null)
			refList.clear ();
	}
}
