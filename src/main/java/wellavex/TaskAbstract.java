/*
 * Common contract for transfer tasks: a close step and three display strings.
 */
package wellavex;

import java.io.IOException;

public abstract class TaskAbstract {

	public abstract void close() throws IOException;

	public abstract String getName();
	public abstract String getType();
	public abstract String getStatus();
}
