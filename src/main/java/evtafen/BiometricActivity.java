/*
 * Backs a FragmentActivity with a managed activity type. Loading the class registers the single
 * native onCreate binding. Either constructor activates the managed peer, passing a constructor
 * signature that matches its arguments. onCreate passes the saved-state Bundle straight to managed
 * code.
 */
package evtafen;

public class BiometricActivity
	extends androidx.fragment.app.FragmentActivity
	implements
		mono.android.IGCUserPeer
{
	public static final String __md_methods = 
		"n_onCreate:(Landroid/os/Bundle;)V:GetOnCreate_Landroid_os_Bundle_Handler\n" +
		"";
	
	// Binds this Java peer class to its managed type
	static {
		mono.android.Runtime.register (
				"com.beldeto.Access.Droid.Services.Biometric.BiometricActivity, com.beldeto.Access.Droid",
				BiometricActivity.class,
				__md_methods);
	}
	
	public BiometricActivity ()
	{
		super ();
		// Subclasses skip this so that only the most-derived type is activated.
		if (getClass () == BiometricActivity.class) {
			mono.android.TypeManager.Activate (
					"com.beldeto.Access.Droid.Services.Biometric.BiometricActivity, com.beldeto.Access.Droid",
					"",
					this,
					new java.lang.Object[] {});
		}
	}
	
	public BiometricActivity (int p0)
	{
		super (p0);
		if (getClass () == BiometricActivity.class) {
			// The signature string selects the managed constructor taking an int, so p0 reaches
			// it. The no-argument constructor passes an empty signature instead.
			mono.android.TypeManager.Activate (
					"com.beldeto.Access.Droid.Services.Biometric.BiometricActivity, com.beldeto.Access.Droid",
					"System.Int32, mscorlib",
					this,
					new java.lang.Object[] { p0 });
		}
	}
	
	@Override
	public void onCreate (android.os.Bundle p0)
	{
		// The Java side never calls super.onCreate, so any base activity setup comes from the
		// managed handler.
		n_onCreate (p0);
	}
	
	private native void n_onCreate (android.os.Bundle p0);
	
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
