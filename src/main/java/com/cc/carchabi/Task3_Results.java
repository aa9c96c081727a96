/*
 * Callback through which an implementer receives a single int result.
 */
package com.cc.carchabi;

public interface Task3_Results {

	public void results(int result);
}
