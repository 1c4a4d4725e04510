/*
 * Stand-in for the server platform: the knowledge engine's dictionary over the stand-in database.
 * Its magnitudes are the database's dimensions, known with or without the "DSDim_" prefix. Its
 * functions come from the EKL_EXTERNAL_METHODS tables of the classes handed to addTypesToBuild.
 */
package com.lanvebex.knowledge_itfs;

import java.util.HashMap;
import java.util.Map;

import com.lanvebex.platform.standin.Db;

import matrix.db.Context;

public class KweDictionary implements IKweDictionary {

	/** The value NULL: it holds no instance. */
	private static final IKweValue NULL = () -> null;

	/** The type "List": its values hold a new, empty list. */
	private static final IKweType LIST = (context, initial) -> KweInterfacesServices.getKweValueFactory()
			.createValueFromInstance(context, new KweList());

	private final Map<String, IKweSignatureMethod> functions = new HashMap<>();

	/**
	 * Registers the functions of each class's public static EKL_EXTERNAL_METHODS table, whose rows
	 * are {implementation class binary name, EKL name, parameters, return type}; a name registered
	 * again gets the new implementation.
	 */
	@Override
	public void addTypesToBuild(Object context, Class<?>[] types) throws KweEvaluationException {
		for (Class<?> type : types) {
			try {
				for (Object[] row : (Object[][]) type.getField("EKL_EXTERNAL_METHODS").get(null))
					functions.put((String) row[1], (IKweSignatureMethod) Class.forName((String) row[0], true,
							type.getClassLoader()).getDeclaredConstructor().newInstance());
			} catch (ReflectiveOperationException | ClassCastException e) {
				throw new KweEvaluationException("Functions of " + type.getName() + " cannot be built", e);
			}
		}
	}

	@Override
	public IKweType findType(Object context, String name) {
		return name.equals("List") ? LIST : null;
	}

	@Override
	public IKweValue findConstant(Object context, String name) {
		return name.equals("NULL") ? NULL : null;
	}

	/** Evaluates thisValue.function() with a registered function. */
	public IKweValue call(Object context, String function, IKweValue thisValue) throws KweValueException, KweEvaluationException {
		IKweSignatureMethod method = functions.get(function);
		if (method == null)
			throw new KweEvaluationException("Unknown function '" + function + "'", null);
		return method.execute(context, new IKweValue[] { thisValue });
	}

	@Override
	public IKweMagnitude findMagnitude(Context context, String name) {
		Db db = Db.get();
		Db.Dimension d = db.dimensions.containsKey(name) ? db.dimensions.get(name) : db.dimensions.get("DSDim_" + name);
		return d == null ? null : new KweMagnitude(d);
	}
}
