/*
 * Holds one test case's command text, integer id and name.
 */
package com.test.Test1;

public class TestCaseQueue { // 用于存储测试用例各个参数的类
	String cmd;    // 命令
	int id;
	String name;
}
