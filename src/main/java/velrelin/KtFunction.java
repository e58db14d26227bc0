/*
 * Wraps function-style callbacks for a wrapped library. The three invoke overloads take one, two
 * or four objects, and each forwards its arguments in order to a native n_invoke of the same
 * arity. Only the two-argument form returns a value. The static block registers all three
 * overloads, and the constructor activates the managed peer.
 */
package velrelin;

public class KtFunction
	extends com.beldeto.swdk.authv2kit.wrapper.callback.KtFunctionWrapper
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		// All three entries share the name n_invoke, so the runtime tells them apart only by their
		// JNI signatures. The V suffix marks a void return, and Ljava/lang/Object; marks an object
		// return.
		__md_methods = 
			"n_invoke:(Ljava/lang/Object;)V:GetInvoke_Ljava_lang_Object_Handler\n" +
			"n_invoke:(Ljava/lang/Object;Ljava/lang/Object;)Ljava/lang/Object;:GetInvoke_Ljava_lang_Object_Ljava_lang_Object_Handler\n" +
			"n_invoke:(Ljava/lang/Object;Ljava/lang/Object;Ljava/lang/Object;Ljava/lang/Object;)V:GetInvoke_Ljava_lang_Object_Ljava_lang_Object_Ljava_lang_Object_Ljava_lang_Object_Handler\n" +
			"";
		mono.android.Runtime.register ("com.beldeto.wallet.authV2.Droid.Services.KtFunction, com.beldeto.wallet.authV2.Droid", KtFunction.class, __md_methods);
	}


	public KtFunction ()
	{
		super ();
		if (getClass () == KtFunction.class)
			mono.android.TypeManager.Activate ("com.beldeto.wallet.authV2.Droid.Services.KtFunction, com.beldeto.wallet.authV2.Droid", "", this, new java.lang.Object[] {  });
	}


	@Override
	public void invoke (java.lang.Object p0)
	{
		n_invoke (p0);
	}

	private native void n_invoke (java.lang.Object p0);


	@Override
	public java.lang.Object invoke (java.lang.Object p0, java.lang.Object p1)
	{
		// This is the only overload whose result flows back. The managed handler's object is
		// returned as is, null included.
		return n_invoke (p0, p1);
	}

	private native java.lang.Object n_invoke (java.lang.Object p0, java.lang.Object p1);


	@Override
	public void invoke (java.lang.Object p0, java.lang.Object p1, java.lang.Object p2, java.lang.Object p3)
	{
		// The four arguments keep their order. Swapping parameters here would hand the managed
		// side values in the wrong slots.
		n_invoke (p0, p1, p2, p3);
	}

	private native void n_invoke (java.lang.Object p0, java.lang.Object p1, java.lang.Object p2, java.lang.Object p3);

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
