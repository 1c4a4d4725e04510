/*
 * Stand-in for the server platform: a navigate request of the classification widget.
 */
package com.matrixone.apps.classificationCommon.jaxb;

public class NavigateReq {
}
