/*
 * Logger that writes to standard error: errors always print, while warnings, with or without a
 * stack trace, are dropped once setQuiet(true) is called. withClass returns this same object, so
 * every class shares one quiet flag.
 */
package util.log;

import util.Logger;

public class ConsoleLogger extends Logger {
	public boolean quiet = false;
	
	@Override
	public void error(Object message) {
		System.err.print("Error: ");
		System.err.println(message);
	}

	@Override
	public void setQuiet(boolean quiet) {
		this.quiet = quiet;
	}

	@Override
	public void warning(Object message) {
		if (!quiet) {
			System.err.print("Warning:  ");
			System.err.println(message);
		}
	}

	@Override
	public void warningWithStack(Object message, Throwable t) {
		if (!quiet) {
			System.err.print("Warning:  ");
			System.err.println(message);
			// printStackTrace with no argument also writes to standard error, after the message.
			t.printStackTrace();
		}
	}
	
	@Override
	public Logger withClass(Class klass) {
		return this;
	}
	
}
