/*
 * Stand-in for the Java virtual machine that the Oracle server gives each session for its Java
 * stored procedures: the HSQLDB stand-in server runs all sessions in one JVM, so each session that
 * calls one gets a class loader of its own for the program's classes (de.daldavik.*), and their
 * static fields hold that session's state for as long as it lasts, as on Oracle.
 */
package oracle.server;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;

import oracle.jdbc.driver.OracleDriver;

import org.hsqldb.SessionInterface;
import org.hsqldb.jdbc.JDBCConnection;

/**
 * Class loader of the program's classes for one session of the stand-in server.
 */
final class JavaSession extends ClassLoader {

	private static final String PROGRAM = "de.daldavik.";

	private static final Map<SessionInterface, JavaSession> SESSIONS = new HashMap<>();

	private JavaSession() {
		super(JavaSession.class.getClassLoader());
	}

	/**
	 * Calls the public static method of a class of the program, as the calling session has
	 * loaded it, with the arguments. The call starts at the savepoint
	 * {@link OracleDriver#JAVA_CALL}, to which the stored procedure's rollback returns.
	 *
	 * @param session   the calling session, as HSQLDB hands it to a Java routine
	 * @param className class of the stored procedure
	 * @param method    name of its method
	 * @param args      arguments
	 * @return the result of the method
	 * @throws Exception what the method throws
	 */
	static Object call(Connection session, String className, String method, Object... args) throws Exception {
		Class<?> type = Class.forName(className, true, of(session));
		for (Method candidate : type.getMethods()) {
			if (candidate.getName().equals(method) && Modifier.isStatic(candidate.getModifiers())
					&& candidate.getParameterCount() == args.length) {
				session.setSavepoint(OracleDriver.JAVA_CALL);
				try {
					return candidate.invoke(null, args);
				} catch (InvocationTargetException e) {
					throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
				}
			}
		}
		throw new NoSuchMethodException(className + "." + method);
	}

	/**
	 * The class loader of the session; those of closed sessions are let go.
	 */
	private static synchronized JavaSession of(Connection session) {
		SESSIONS.keySet().removeIf(SessionInterface::isClosed);
		return SESSIONS.computeIfAbsent(((JDBCConnection) session).getSession(), s -> new JavaSession());
	}

	@Override
	protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
		// Only classes under de.daldavik. get a copy per session; static fields of any other class
		// are shared by all sessions, unlike Oracle, where each session has a JVM of its own.
		if (!name.startsWith(PROGRAM)) {
			return super.loadClass(name, resolve);
		}
		synchronized (getClassLoadingLock(name)) {
			Class<?> type = findLoadedClass(name);
			if (type == null) {
				try (InputStream in = getParent().getResourceAsStream(name.replace('.', '/') + ".class")) {
					if (in == null) {
						throw new ClassNotFoundException(name);
					}
					byte[] code = in.readAllBytes();
					type = defineClass(name, code, 0, code.length);
				} catch (IOException e) {
					throw new ClassNotFoundException(name, e);
				}
			}
			if (resolve) {
				resolveClass(type);
			}
			return type;
		}
	}
}
