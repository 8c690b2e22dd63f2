/*
 * Callbacks a test screen supplies: the case name, setup, test body, a nested result table and
 * teardown, along with message display.
 */
package com.test.testframe;

import java.util.LinkedHashMap;

public interface TestFrame extends ShowTestMessage {

	public abstract String getCaseName(); // 名称

	public abstract LinkedHashMap<String, LinkedHashMap<String, String>> result(); // 测试结果

	public abstract void init();

	public abstract void test();

	public abstract void destory();



}
