/*
 * Registers two managed application types with the Mono Android runtime, pairing each
 * assembly-qualified managed type name with its Java peer class and that class's __md_methods
 * table so the runtime can bind them.
 */
package mono.android.app;

public class ApplicationRegistration {

	public static void registerApplications ()
	{
		mono.android.Runtime.register ("com.beldeto.Access.Droid.MainApplication, com.beldeto.Access.Droid, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null", crc64867cfb4fe48ad5b8.MainApplication.class, crc64867cfb4fe48ad5b8.MainApplication.__md_methods);
		mono.android.Runtime.register ("com.beldeto.Access.Droid.BaseMainApplication, com.beldeto.Access.Droid, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null", crc64867cfb4fe48ad5b8.BaseMainApplication.class, crc64867cfb4fe48ad5b8.BaseMainApplication.__md_methods);
	}
}
