// Stand-in for the Mono runtime's Java side (host, not in this repository). It binds nothing to managed code: it
// keeps each managed type name with its Java class and method table, and never throws.
package mono.android;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Runtime {
	public static final class Registration {
		public final Class<?> javaClass;
		public final String methods;

		Registration (Class<?> javaClass, String methods)
		{
			this.javaClass = javaClass;
			this.methods = methods;
		}
	}

	/** Managed type name to what its Java peer registered. */
	public static final Map<String, Registration> registered = new ConcurrentHashMap<> ();

	public static void register (String managedType, Class<?> javaClass, String methods)
	{
		registered.put (managedType, new Registration (javaClass, methods == null ? "" : methods));
	}
}
