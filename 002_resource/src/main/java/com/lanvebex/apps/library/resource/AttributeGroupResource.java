package com.lanvebex.apps.library.resource;

import com.lanvebex.apps.library.resource.util.LibraryCentralRESTService;

import jakarta.ws.rs.Path;

/**
 * REST endpoints under /attributeGroup. It serves no method yet.
 */
@Path("/attributeGroup")
public class AttributeGroupResource extends LibraryCentralRESTService {
}
