package com.lanvebex.apps.library.jaxb;

/**
 * Makes the beans of this package.
 */
public class ObjectFactory {
}
