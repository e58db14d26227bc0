/*
 * Java peer for a managed picker renderer with no Java overrides; behaviour comes from its
 * superclass and the managed type named at registration. Each constructor calls the matching
 * superclass constructor before activating the managed instance, so the view is fully built on the
 * Java side before managed code attaches to it.
 */
package mellatro;

public class PickerRenderer
	extends crc64720bb2db43a66fe9.PickerRenderer
	implements
		mono.android.IGCUserPeer
{
	public static final String __md_methods;
	static {
		// No native handlers are listed, so the table is empty; registration only links the class
		// to its managed type.
		__md_methods = 
			"";
		// Binds this Java peer to its managed type
		mono.android.Runtime.register ("Kyeema.Core.Android.UI.Controls.PickerRenderer, Safetrust.Kyeema.Core.Android", PickerRenderer.class, __md_methods);
	}


	public PickerRenderer (android.content.Context context)
	{
		super (context);
		// Subclasses activate their own managed peer
		if (getClass () == PickerRenderer.class)
			mono.android.TypeManager.Activate ("Kyeema.Core.Android.UI.Controls.PickerRenderer, Safetrust.Kyeema.Core.Android", "Android.Content.Context, Mono.Android", this, new java.lang.Object[] { context });
	}


	public PickerRenderer (android.content.Context context, android.util.AttributeSet attrs)
	{
		super (context, attrs);
		if (getClass () == PickerRenderer.class)
			mono.android.TypeManager.Activate ("Kyeema.Core.Android.UI.Controls.PickerRenderer, Safetrust.Kyeema.Core.Android", "Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android", this, new java.lang.Object[] { context, attrs });
	}


	public PickerRenderer (android.content.Context context, android.util.AttributeSet attrs, int defStyle)
	{
		super (context, attrs, defStyle);
		// The int defStyle is boxed into the Object array and described as System.Int32, the third
		// colon-separated type in the signature.
		if (getClass () == PickerRenderer.class)
			mono.android.TypeManager.Activate ("Kyeema.Core.Android.UI.Controls.PickerRenderer, Safetrust.Kyeema.Core.Android", "Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android:System.Int32, mscorlib", this, new java.lang.Object[] { context, attrs, defStyle });
	}

	/**
	 * Allocated lazily; entries are never removed one by one, only all at once by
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
