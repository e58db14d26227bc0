/*
 * Java peer for a managed master-detail page renderer that hands layout and drawing to managed
 * code. Two native handlers are registered, and the onLayout and onDraw overrides each pass their
 * arguments straight through. Constructors run the superclass constructor and then activate the
 * managed instance with a matching signature. A lazily created list holds strong references on
 * behalf of the managed side.
 */
package sylemex;

public class MainPageDroid
	extends crc643f46942d9dd1fff9.MasterDetailRenderer
	implements
		mono.android.IGCUserPeer
{
	public static final String __md_methods;
	static {
		// Two entries, one per line: n_onLayout taking a boolean and four ints, and n_onDraw
		// taking a Canvas, both returning void.
		__md_methods = 
			"n_onLayout:(ZIIII)V:GetOnLayout_ZIIIIHandler\n" +
			"n_onDraw:(Landroid/graphics/Canvas;)V:GetOnDraw_Landroid_graphics_Canvas_Handler\n" +
			"";
		// Binds this Java peer to its managed type and native method handlers
		mono.android.Runtime.register ("com.beldeto.Access.Droid.UI.Pages.MainPageDroid, com.beldeto.Access.Droid", MainPageDroid.class, __md_methods);
	}


	public MainPageDroid (android.content.Context context)
	{
		super (context);
		// Subclasses activate their own managed peer
		if (getClass () == MainPageDroid.class)
			mono.android.TypeManager.Activate ("com.beldeto.Access.Droid.UI.Pages.MainPageDroid, com.beldeto.Access.Droid", "Android.Content.Context, Mono.Android", this, new java.lang.Object[] { context });
	}


	public MainPageDroid (android.content.Context context, android.util.AttributeSet attrs)
	{
		super (context, attrs);
		if (getClass () == MainPageDroid.class)
			mono.android.TypeManager.Activate ("com.beldeto.Access.Droid.UI.Pages.MainPageDroid, com.beldeto.Access.Droid", "Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android", this, new java.lang.Object[] { context, attrs });
	}


	public MainPageDroid (android.content.Context context, android.util.AttributeSet attrs, int defStyle)
	{
		super (context, attrs, defStyle);
		if (getClass () == MainPageDroid.class)
			mono.android.TypeManager.Activate ("com.beldeto.Access.Droid.UI.Pages.MainPageDroid, com.beldeto.Access.Droid", "Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android:System.Int32, mscorlib", this, new java.lang.Object[] { context, attrs, defStyle });
	}


	@Override
	public void onLayout (boolean changed, int left, int top, int right, int bottom)
	{
		// No Java superclass layout runs here unless the managed handler calls it.
		n_onLayout (changed, left, top, right, bottom);
	}

	private native void n_onLayout (boolean changed, int left, int top, int right, int bottom);


	@Override
	public void onDraw (android.graphics.Canvas canvas)
	{
		// The Canvas is passed straight through, and super.onDraw is not called here, so the
		// superclass draws only if the managed handler asks for it.
		n_onDraw (canvas);
	}

	private native void n_onDraw (android.graphics.Canvas canvas);

	/**
	 * Strong references kept here stay reachable from Java until cleared; the list is only
	 * allocated once something is added.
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
		// Clears the contents but keeps the list for later adds.
		if (refList != null)
			refList.clear ();
	}
}
