/*
 * Runs a list of test cases read from an XML file on the device's storage. main parses the file,
 * turns each direct child of the root into a TestCaseQueue entry with addElementToQueue, and only
 * then starts MyThread. MyThread drains the shared queue in order and logs each case. getElements
 * returns the same direct children as a plain list.
 */
package com.test.Test1;

import com.test.poslog.Log;
import com.test.xml.XmlRead;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;

import org.dom4j.Document;
import org.dom4j.Element;

public class DoMyCmd {
	private static final String TAG = "test_tag";
	Queue<TestCaseQueue> queueList = new ArrayDeque<TestCaseQueue>();
	XmlRead xmlRead = new XmlRead();
	public void main() {
		Document document = xmlRead.getDocumentOut("/mnt/sdcard/TestCase.xml");
		Element root = xmlRead.getRootElement(document);  // 获取根元素
		addElementToQueue(root, queueList);
		
		new Thread(new MyThread()).start();
	}
	
	
	/**
	 * Walks only the root's immediate children; nested elements are not included. An element with
	 * no children gives an empty list.
	 */
	public List<Element> getElements(Element root) {  // 解析xml返回的数据
		List<Element> list = new ArrayList<Element>();
		// 创建一个集合
		Iterator elementIterator = root.elementIterator();
		// 获取大节点集合迭代器
		while(elementIterator.hasNext()) { 
			// 读取子节点数据，直到遍历结束
			Element element = (Element) elementIterator.next();
			// 依次获取子节点元素
			list.add(element);
			
		}
		return list;
		
	}
	
	private void addElementToQueue(Element root, Queue<TestCaseQueue> queueList) { 
		Iterator elementIterator = root.elementIterator(); 
		while(elementIterator.hasNext()) {
			Element childItem = (Element) elementIterator.next();
			Log.i(TAG, "name:" + childItem.getName() + 
					"#text:" + childItem.getText());
			// A new entry is made for every child, so a cmd element and an id element become two
			// separate entries. Children with other names are still queued, with cmd null and id
			// 0.
			TestCaseQueue etr = new TestCaseQueue();
			if (childItem.getName().equals("cmd")) {
				etr.cmd = childItem.getText();    // 有测试用例则通过元素名称依次获取各条参数
			} 
			if (childItem.getName().equals("id")) {
				// Integer.parseInt throws NumberFormatException if the id text is not a plain
				// integer, such as "1 " with a trailing space.
				etr.id = Integer.parseInt(childItem.getText());
			} 
			queueList.add(etr);   // 将等待测试的测试用例保存到缓存队列
		}
	}
	

	class MyThread implements Runnable {
		@Override
		public void run() {
			while(true) {
				// poll returns null once the queue is empty, which ends the thread.
				TestCaseQueue etr = queueList.poll();// 从队列拨出一条等待测试的测试用例
				if (etr == null) {
					return;   // 当所有用例被获取后返回
				}
				Log.i(TAG, "Test case " + etr.id + " started");
				Log.i(TAG, "Test cmd is ' " + etr.cmd + " '");// 打印测试命令的日志
				Log.i(TAG, "Test case " + etr.id + " finished");	
			}
		}
	}
}
