package com.lanvebex.apps.library.resource.util;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Runtime retention lets the identifier be read by reflection.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface JaxbEMatrix {
    /** 
     *Use this to define the identifier of the Matrix object  
     */
    String identifier() default "";        
}
