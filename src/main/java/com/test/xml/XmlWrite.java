/*
 * Writes test-config XML with dom4j. createTestConfig writes a file whose only content is an empty
 * CaseConfig root. addTestConfig appends a named CaseConfig entry to a given element, with one
 * child per field from ClassUtils.getClassToMap, matching the layout that XmlRead parses. test
 * writes a sample student document to two files.
 */
package com.test.xml;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;

public class XmlWrite {

	Document document = DocumentHelper.createDocument();

	public void createTestConfig(String fileName) {
		XMLWriter xmlWriter = null;
		// Four-space indentation with newlines enabled.
		OutputFormat outFormat = new OutputFormat("    ", true);
		try {
			// 创建writer对象
			xmlWriter = new XMLWriter(new FileWriter(fileName), outFormat);
			Document document = DocumentHelper.createDocument();
			Element root = DocumentHelper.createElement("CaseConfig");
			document.setRootElement(root);
			// 将内存文档写入到指定的xml文件中去
			xmlWriter.write(document);
			xmlWriter.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (xmlWriter != null) {
					xmlWriter.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * The tag becomes the name attribute, the value XmlRead.findElement matches when called with
	 * attribute "name". Each map key becomes a child element whose text is the value's toString,
	 * so a null value would throw.
	 */
	public void addTestConfig(Element rootElement, String tag, Object object) {
		Element ele = rootElement.addElement("CaseConfig");
		ele.addAttribute("name", tag);
		LinkedHashMap<String, Object> listMap = ClassUtils.getClassToMap(object);
		Iterator iter = listMap.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			String key = entry.getKey().toString();
			Object val = entry.getValue();
			Element element = ele.addElement(key);
			element.setText(val.toString());
		}

	}

	/**
	 * Only doc, whose root is newinfo, is written; the first document built here is never written.
	 * student.xml goes through a byte stream, and student2.xml through a FileWriter that is
	 * flushed.
	 */
	private void test() {
		/*
		 * 在内存中创建一个空的文档
		 */
		Document document = DocumentHelper.createDocument();

		// 创建一个根节点元素， 在DocumentHelper 中的静态方法 createElement 可以创建
		Element root = DocumentHelper.createElement("student");

		// 将根节点元素根据绑定到文档对象中
		document.setRootElement(root);
		Element newinfo = DocumentHelper.createElement("student");
		// 向一个指定的document对象中添加一个元素， 这样这个元素将被当作跟元素
		Document doc = DocumentHelper.createDocument(newinfo);

		// The resulting file holds <student name="zhangsan"> with hello and world children
		// carrying text.
		newinfo.addAttribute("name", "zhangsan");

		Element hello = newinfo.addElement("hello");
		Element world = newinfo.addElement("world");

		hello.setText("hello Text");
		world.setText("world text");

		// XmlWriter 创建对象， OutputFormat 设置写出格式
		XMLWriter xmlwriter = null, xmlwriter2 = null;

		/**
		 * 
		 * OutputFormat:输出格式,有许多类供设置输出格式
		 * 
		 * XmlWriter:XML的书写器
		 */
		OutputFormat format = new OutputFormat("    ", true);

		try {
			xmlwriter = new XMLWriter(new FileOutputStream("student.xml"), format);
		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
		} catch (FileNotFoundException e2) {
			e2.printStackTrace();
		}

		try {
			xmlwriter.write(doc);
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		try {
			xmlwriter2 = new XMLWriter(new FileWriter("student2.xml"), format);
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			xmlwriter2.write(doc);
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			xmlwriter2.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
