/*
 * Abstract logger contract; subclasses decide what setQuiet silences and what withClass returns.
 */
package util;

/** A logger of warnings and errors. */
public abstract class Logger {

	public abstract void error(Object message);

	public abstract void warning(Object message);

	public abstract void warningWithStack(Object message, Throwable t);

	public abstract void setQuiet(boolean quiet);

	public abstract Logger withClass(Class klass);
}
