// Stand-in for the Mono runtime's TypeManager (host, not in this repository). It creates no managed peer: it keeps
// each activation that a Java peer's constructor asks for, and never throws.
package mono.android;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TypeManager {
	public static final class Activation {
		public final String typeName;
		public final String signature;
		public final Object instance;
		public final Object[] args;

		Activation (String typeName, String signature, Object instance, Object[] args)
		{
			this.typeName = typeName;
			this.signature = signature;
			this.instance = instance;
			this.args = args;
		}
	}

	public static final List<Activation> activations = new CopyOnWriteArrayList<> ();

	public static void Activate (String typeName, String signature, Object instance, Object[] args)
	{
		activations.add (new Activation (typeName, signature, instance, args));
	}
}
