/**
 * The beans the REST resources read and write, bound to XML by their fields.
 */
@XmlAccessorType(XmlAccessType.FIELD)
package com.lanvebex.apps.library.jaxb;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
