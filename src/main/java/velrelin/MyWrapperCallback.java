/*
 * Abstract base for the library's callbacks. Its four invoke overloads carry zero to three
 * objects, and all but the zero-argument form end in an ErrorDetailV2. Each overload forwards to a
 * native method of matching signature, so the managed peer decides how to handle results and
 * errors. Subclasses add no native methods and rely on these forwarders.
 */
package velrelin;

public abstract class MyWrapperCallback
	extends com.beldeto.swdk.authv2kit.wrapper.callback.AbsSwdkCallback
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		// Four entries, one for each overload. Each is keyed by its JNI signature because every
		// native name is n_invoke.
		__md_methods = 
			"n_invoke:(Ljava/lang/Object;Ljava/lang/Object;Ljava/lang/Object;Lcom/beldeto/swdk/authv2kit/wrapper/entities/ErrorDetailV2;)V:GetInvoke_Ljava_lang_Object_Ljava_lang_Object_Ljava_lang_Object_Lcom_beldeto_swdk_authv2kit_wrapper_entities_ErrorDetailV2_Handler\n" +
			"n_invoke:(Ljava/lang/Object;Ljava/lang/Object;Lcom/beldeto/swdk/authv2kit/wrapper/entities/ErrorDetailV2;)V:GetInvoke_Ljava_lang_Object_Ljava_lang_Object_Lcom_beldeto_swdk_authv2kit_wrapper_entities_ErrorDetailV2_Handler\n" +
			"n_invoke:(Ljava/lang/Object;Lcom/beldeto/swdk/authv2kit/wrapper/entities/ErrorDetailV2;)V:GetInvoke_Ljava_lang_Object_Lcom_beldeto_swdk_authv2kit_wrapper_entities_ErrorDetailV2_Handler\n" +
			"n_invoke:()V:GetInvokeHandler\n" +
			"";
		// A superclass is initialized before its subclasses, so this registration always precedes
		// that of any subclass below.
		mono.android.Runtime.register ("com.beldeto.wallet.authV2.Droid.Services.MyWrapperCallback, com.beldeto.wallet.authV2.Droid", MyWrapperCallback.class, __md_methods);
	}


	public MyWrapperCallback ()
	{
		super ();
		// When a subclass is constructed this comparison is false. Activation is then left to the
		// subclass constructor, so the peer is activated only once.
		if (getClass () == MyWrapperCallback.class)
			mono.android.TypeManager.Activate ("com.beldeto.wallet.authV2.Droid.Services.MyWrapperCallback, com.beldeto.wallet.authV2.Droid", "", this, new java.lang.Object[] {  });
	}


	@Override
	public void invoke (java.lang.Object p0, java.lang.Object p1, java.lang.Object p2, com.beldeto.swdk.authv2kit.wrapper.entities.ErrorDetailV2 p3)
	{
		// The ErrorDetailV2 argument is passed through without a null check, and the managed side
		// interprets it.
		n_invoke (p0, p1, p2, p3);
	}

	private native void n_invoke (java.lang.Object p0, java.lang.Object p1, java.lang.Object p2, com.beldeto.swdk.authv2kit.wrapper.entities.ErrorDetailV2 p3);


	@Override
	public void invoke (java.lang.Object p0, java.lang.Object p1, com.beldeto.swdk.authv2kit.wrapper.entities.ErrorDetailV2 p2)
	{
		n_invoke (p0, p1, p2);
	}

	private native void n_invoke (java.lang.Object p0, java.lang.Object p1, com.beldeto.swdk.authv2kit.wrapper.entities.ErrorDetailV2 p2);


	@Override
	public void invoke (java.lang.Object p0, com.beldeto.swdk.authv2kit.wrapper.entities.ErrorDetailV2 p1)
	{
		n_invoke (p0, p1);
	}

	private native void n_invoke (java.lang.Object p0, com.beldeto.swdk.authv2kit.wrapper.entities.ErrorDetailV2 p1);


	@Override
	public void invoke ()
	{
		// The zero-argument form carries no payload. It only signals the managed handler.
		n_invoke ();
	}

	private native void n_invoke ();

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
