/*
 * Stand-in for the server platform: a console of the knowledge engine. It loads the seed data, runs
 * the plug-in's registration class by name, evaluates "<function> <physicalid>" (the function called
 * on that object) and prints the result: a list of objects, an object, NULL or the evaluation error.
 */
package com.lanvebex.knowledge_itfs;

import java.util.List;
import java.util.stream.Collectors;

import com.lanvebex.platform.standin.Db;

import matrix.db.BusinessObject;
import matrix.db.BusinessObjectWithSelect;
import matrix.db.Context;

public class KweConsole {
	/** The registration class of the classification plug-in. */
	public static final String REGISTRATION = "com.lanvebex.apps.library.ekl.ClassificationServerCustoMapping$KweClassificationServerCustoMapping";

	public static void main(String[] args) throws Exception {
		if (args.length != 2) {
			System.err.println("usage: <function> <physicalid>");
			return;
		}
		Db.loadSeed();
		Context context = new Context(null);
		context.setUser("User Agent");
		((KweAddLibraryAbstract) Class.forName(REGISTRATION).getDeclaredConstructor().newInstance()).add(context);
		KweDictionary dictionary = (KweDictionary) KweInterfacesServices.getKweDictionary();
		IKweValue thisValue = KweInterfacesServices.getKweValueFactory().createValueFromInstance(context,
				() -> new BusinessObject(args[1]));
		try {
			System.out.println(text(dictionary.call(context, args[0], thisValue)));
		} catch (KweEvaluationException | KweValueException e) {
			System.out.println("Evaluation error: " + e.getMessage());
		}
	}

	/** A list as [a, b], an object as "type name physicalid", the value NULL as NULL. */
	static String text(IKweValue value) {
		Object real = value.instanceValue() == null ? null : value.instanceValue().getRealObject();
		if (real instanceof List<?> list)
			return list.stream().map(v -> text((IKweValue) v)).collect(Collectors.joining(", ", "[", "]"));
		if (real instanceof BusinessObjectWithSelect o)
			return o.getSelectData("type") + " " + o.getSelectData("name") + " " + o.getSelectData("physicalid");
		return real == null ? "NULL" : real.toString();
	}
}
