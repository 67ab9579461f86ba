/*
 * Anything able to report failures or warnings at a source position.
 */
package cs61c.ida.assemble;

public interface FailureSource {

	public Failure error(String reason);
	public Failure error(String reason, int offset);
	public void warning(String reason);
	public void warning(String reason, int offset);

	public Context context();
}
