// Stand-in for JavaStruct's struct.StructException (no package on Maven Central).
package struct;

/** Thrown when an object cannot be packed or unpacked. */
public class StructException extends Exception {

	private static final long serialVersionUID = 1L;

	public StructException(String message) {
		super(message);
	}

	public StructException(Throwable cause) {
		super(cause);
	}
}
