/*
 * Empty marker interface; it declares no methods, so implementing it adds no obligations.
 */
package com.ibm.tivoli.itcam.dc.level3;

public interface IInstrumentedClass {
}
