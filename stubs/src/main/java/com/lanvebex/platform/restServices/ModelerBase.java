/*
 * Stand-in for the server platform: the base of a REST application; its classes are getServices().
 */
package com.lanvebex.platform.restServices;

import java.util.Set;

import jakarta.ws.rs.core.Application;

public abstract class ModelerBase extends Application {
	public abstract Class<?>[] getServices();

	@Override
	public Set<Class<?>> getClasses() {
		return Set.of(getServices());
	}
}
