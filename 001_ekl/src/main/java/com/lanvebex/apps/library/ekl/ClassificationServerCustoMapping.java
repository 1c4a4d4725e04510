/*
 * Registers the classification EKL methods with the KWE dictionary when this library is added. The
 * nested adapter passes the ClassificationEKLDeclarations class to addTypesToBuild and turns any
 * failure into an unchecked exception.
 */
package com.lanvebex.apps.library.ekl;

import com.lanvebex.knowledge_itfs.IKweDictionary;
import com.lanvebex.knowledge_itfs.KweAddLibraryAbstract;
import com.lanvebex.knowledge_itfs.KweInterfacesServices;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * Register custom EKL methods sorted by contained type
 * 
 */
public class ClassificationServerCustoMapping {
    private static final XLogger _LOG = XLoggerFactory.getXLogger(ClassificationServerCustoMapping.class);

    public static class KweClassificationServerCustoMapping extends KweAddLibraryAbstract {

        @Override
        protected void addInternal(final Object context) {

            final IKweDictionary dico = KweInterfacesServices.getKweDictionary();
            //map the added Java definitions to the ones defined in the grammar
            try {
                _LOG.info("adding Classification EKL functions to KweDictionary");

                // Only the declarations class is passed here. Its static EKL_EXTERNAL_METHODS
                // table names all nine implementation classes, so new EKL methods are added to
                // that table, not to this call.
                dico.addTypesToBuild(context, new Class<?>[] {
                        ClassificationEKLDeclarations.class
                });
            } catch (final Exception e) {
                _LOG.error("EKL Classification functions are not supported", e);
                throw new RuntimeException("EKL Classification functions are not supported");
            }
        }
    }
}
