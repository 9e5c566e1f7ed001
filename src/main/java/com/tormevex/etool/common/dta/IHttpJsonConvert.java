/*
 * Turns a successful reply body into the object passed to onComplete, on the main thread.
 */
package com.tormevex.etool.common.dta;

public interface IHttpJsonConvert {

	Object convert(String json);
}
