/*
 * Stand-in for the server platform: runs a program by name. Each program is a stand-in class in
 * com.lanvebex.platform.standin.programs named after it, whose methods take (Context, String[]) and
 * work on the stand-in database. Packed arguments are a serialized map.
 */
package matrix.db;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import matrix.util.MatrixException;

public class JPO {
	private static final String PROGRAMS = "com.lanvebex.platform.standin.programs.";

	public static Object invoke(Context context, String program, String[] init, String method, String[] args,
			Class<?> returnType) throws MatrixException {
		Method m;
		try {
			m = Class.forName(PROGRAMS + program).getMethod(method, Context.class, String[].class);
		} catch (ClassNotFoundException | NoSuchMethodException e) {
			throw new MatrixException("Program " + program + "." + method + " is not in the stand-in");
		}
		try {
			return m.invoke(m.getDeclaringClass().getDeclaredConstructor().newInstance(), context, args);
		} catch (InvocationTargetException e) {
			if (e.getCause() instanceof MatrixException me)
				throw me;
			if (e.getCause() instanceof RuntimeException re)
				throw re;
			throw new MatrixException(e.getCause());
		} catch (ReflectiveOperationException e) {
			throw new MatrixException(e);
		}
	}

	public static String[] packArgs(Map map) throws MatrixException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try (ObjectOutputStream o = new ObjectOutputStream(out)) {
				o.writeObject(new HashMap<>(map));
			}
			return new String[] { Base64.getEncoder().encodeToString(out.toByteArray()) };
		} catch (Exception e) {
			throw new MatrixException(e);
		}
	}

	/** The map that packArgs packed. */
	public static Map unpackArgs(String[] args) throws MatrixException {
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(args[0])))) {
			return (Map) in.readObject();
		} catch (Exception e) {
			throw new MatrixException(e);
		}
	}
}
