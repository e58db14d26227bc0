/*
 * Extends an existing activity so that a managed peer handles its creation and its results from
 * launched activities. The static block registers both bridges, the constructor activates the
 * peer, and each lifecycle call is handed unchanged to native code.
 */
package welrozo;

public class KyeemaActivity
	extends crc643de3448ecd7c2126.VirtogaActivity
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onCreate:(Landroid/os/Bundle;)V:GetOnCreate_Landroid_os_Bundle_Handler\n" +
			"n_onActivityResult:(IILandroid/content/Intent;)V:GetOnActivityResult_IILandroid_content_Intent_Handler\n" +
			"";
		mono.android.Runtime.register ("Kyeema.Core.Android.KyeemaActivity, Safetrust.Kyeema.Core.Android", KyeemaActivity.class, __md_methods);
	}


	public KyeemaActivity ()
	{
		super ();
		if (getClass () == KyeemaActivity.class)
			mono.android.TypeManager.Activate ("Kyeema.Core.Android.KyeemaActivity, Safetrust.Kyeema.Core.Android", "", this, new java.lang.Object[] {  });
	}


	@Override
	public void onCreate (android.os.Bundle p0)
	{
		// The Java override does not call super.onCreate. The base implementation runs only if the
		// managed handler invokes it, which Android requires for activities.
		n_onCreate (p0);
	}

	private native void n_onCreate (android.os.Bundle p0);


	@Override
	public void onActivityResult (int p0, int p1, android.content.Intent p2)
	{
		// Following the Android convention, p0 is the request code, p1 is the result code and p2
		// is the optional data intent, which may be null.
		n_onActivityResult (p0, p1, p2);
	}

	private native void n_onActivityResult (int p0, int p1, android.content.Intent p2);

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
