/*
 * Stand-in for the server platform: an expand request of the classification widget.
 */
package com.matrixone.apps.classificationCommon.jaxb;

public class ExpandReq {
}
