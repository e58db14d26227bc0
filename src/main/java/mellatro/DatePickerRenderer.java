/*
 * Java peer for a managed date-picker renderer that overrides nothing in Java; all behaviour comes
 * from the superclass and the managed type. The three constructors mirror the standard Android
 * view constructors, and each one activates the managed instance with a parameter signature
 * matching its own arguments.
 */
package mellatro;

public class DatePickerRenderer
	extends crc643f46942d9dd1fff9.DatePickerRenderer
	implements
		mono.android.IGCUserPeer
{
	public static final String __md_methods;
	static {
		// Empty because no methods are overridden here; registration is still needed to tie this
		// class to its managed type.
		__md_methods = 
			"";
		// Binds this Java peer to its managed type
		mono.android.Runtime.register ("Kyeema.Core.Android.UI.Controls.DatePickerRenderer, Safetrust.Kyeema.Core.Android", DatePickerRenderer.class, __md_methods);
	}


	public DatePickerRenderer (android.content.Context context)
	{
		super (context);
		// Subclasses activate their own managed peer
		if (getClass () == DatePickerRenderer.class)
			mono.android.TypeManager.Activate ("Kyeema.Core.Android.UI.Controls.DatePickerRenderer, Safetrust.Kyeema.Core.Android", "Android.Content.Context, Mono.Android", this, new java.lang.Object[] { context });
	}


	public DatePickerRenderer (android.content.Context context, android.util.AttributeSet attrs)
	{
		super (context, attrs);
		// The signature lists managed parameter types joined by colons, in the same order as the
		// argument array: Context, then IAttributeSet.
		if (getClass () == DatePickerRenderer.class)
			mono.android.TypeManager.Activate ("Kyeema.Core.Android.UI.Controls.DatePickerRenderer, Safetrust.Kyeema.Core.Android", "Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android", this, new java.lang.Object[] { context, attrs });
	}


	public DatePickerRenderer (android.content.Context context, android.util.AttributeSet attrs, int defStyle)
	{
		super (context, attrs, defStyle);
		if (getClass () == DatePickerRenderer.class)
			mono.android.TypeManager.Activate ("Kyeema.Core.Android.UI.Controls.DatePickerRenderer, Safetrust.Kyeema.Core.Android", "Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android:System.Int32, mscorlib", this, new java.lang.Object[] { context, attrs, defStyle });
	}

	/**
	 * Created on first add; holds strong references so the Java collector keeps those objects
	 * alive until monodroidClearReferences runs.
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
