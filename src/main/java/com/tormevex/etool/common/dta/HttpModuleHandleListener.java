/*
 * Result callback for SuperDataMan.handle, where input is the request url.
 */
package com.tormevex.etool.common.dta;

public interface HttpModuleHandleListener {

	void onComplete(Object input, Object datas);

	void onFail(Object input, String msg);
}
