/*
 * Maps XML test-config entries to and from Java objects using dom4j. Reading parses a classpath
 * resource (readXmlIn) or a file (readXmlOut), finds one direct child of the root by attribute
 * value or by element name, and copies that child's own children into a name-to-text map.
 * getTestConfig then builds an object of a named class from such a map. Writing takes the same
 * path in reverse: it loads or creates the document, finds or appends the target child, upserts
 * one child per map entry and saves the whole document back to the file.
 */
package com.test.xml;

import com.test.file.FileCfg;
import com.test.poslog.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.xml.sax.SAXException;

public class XmlRead {

	/**
	 * Log tag shared by every Log.i call in this class.
	 */
	private final static String TAG = "test_tag_andcomlib_" + XmlRead.class.getSimpleName();

	/**
	 * Creates a test config object of the given class and fills its fields from the map.
	 * 
	 * @param tag
	 *            the fully qualified class name of the test config
	 * @param readMap
	 *            the field names and values
	 * @return the test config
	 */
	public Object getTestConfig(final String tag, final LinkedHashMap<String, Object> readMap) {
		// get the new class
		Class configClass = getTestConfigClass(tag);

		if (configClass == null) {
			return null;
		}

		// get the object
		Object object = getTestConfigObject(configClass);

		if (object == null) {
			return null;
		}

		Iterator iter = readMap.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			String key = (String) entry.getKey();
			Object val = entry.getValue();
			Log.i(TAG, "##NAME##:" + key + ";###VALUE###:" + val);

			ClassUtils.setFiled(configClass, object, key, val);
		}

		return object;
	}

	/**
	 * Returns null instead of throwing when no class has the given fully qualified name.
	 */
	private Class getTestConfigClass(final String tag) {
		Class cls = null;
		try {
			cls = Class.forName(tag);
		} catch (ClassNotFoundException e1) {
			e1.printStackTrace();
		}

		return cls;
	}

	/**
	 * Needs an accessible no-argument constructor; any instantiation or access failure is printed
	 * and null is returned.
	 */
	private Object getTestConfigObject(Class cls) {
		Object object = null;
		try {
			object = cls.newInstance();
		} catch (InstantiationException e1) {
			e1.printStackTrace();
		} catch (IllegalAccessException e1) {
			e1.printStackTrace();
		}
		return object;
	}

	/**
	 * Turns off loading of external entities and DTDs.
	 * 
	 * @param saxReader
	 *            the reader to configure
	 */
	private static void disableExternalEntities(SAXReader saxReader) {
		// Both external general and external parameter entities are turned off, and loading of
		// external DTDs by the non-validating parser is turned off too.
		try {
			saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			saxReader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (SAXException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Loads the document from a classpath resource.
	 * 
	 * @param strFilePath
	 *            the resource name
	 * @return the document, or null if it could not be read
	 */
	public Document getDocumentIn(String strFilePath) {
		SAXReader saxReader = new SAXReader();
		disableExternalEntities(saxReader);
		ClassLoader loader = XmlRead.class.getClassLoader();

		InputStream inputStream = loader.getResourceAsStream(strFilePath);

		Log.i(TAG, "getDocumentIn fileName:" + strFilePath);
		Document document = null;

		try {
			document = saxReader.read(inputStream);
		} catch (DocumentException e1) {
			e1.printStackTrace();
		}

		return document;
	}

	/**
	 * Loads the document from a file.
	 * 
	 * @param strFilePath
	 *            the file path
	 * @return the document, or null if it could not be read
	 */
	public Document getDocumentOut(String strFilePath) {
		SAXReader saxReader = new SAXReader();
		disableExternalEntities(saxReader);
		Document document = null;

		Log.i(TAG, "getDocumentOut fileName:" + strFilePath);

		try {
			document = saxReader.read(new File(strFilePath));
		} catch (DocumentException e1) {
			e1.printStackTrace();
		}

		return document;
	}

	/**
	 * Gets the root element.
	 * 
	 * @param doc
	 *            the doc
	 * @return the root element
	 */
	public Element getRootElement(Document doc) {
		Element rootElement = doc.getRootElement();
		Log.i(TAG, "root element:" + rootElement.getName());

		return rootElement;
	}

	/**
	 * Searches only the root's direct children and returns the first match, or null. With a
	 * non-empty attribute, the match is the child whose attribute has the value tag; children
	 * without that attribute are skipped. With a null or empty attribute, the match is the child
	 * whose element name is tag.
	 */
	public Element findElement(Element rootElement, String attribute, String tag) {
		Log.i(TAG, "findElement findElement:" + attribute + ";caseName:" + tag);

		for (@SuppressWarnings("unchecked")
		Iterator<Element> it = rootElement.elementIterator(); it.hasNext();) {
			Element element = it.next();

			if (attribute != null && !attribute.equals("")) {
				Attribute attr = element.attribute(attribute);

				if (attr == null) {
					continue;
				}

				Log.i(TAG, "value:" + attr.getValue() + " ;name:" + attr.getName() + ";text:" + attr.getText());

				if (attr.getValue().equals(tag)) {
					return element;
				}
			} else {
				if (element.getName().equals(tag)) {
					return element;
				}
			}
		}

		return null;
	}

	/**
	 * Each step that finds nothing returns false, and readMap is then left untouched. On success
	 * the map gains the matched element's child entries and keeps any entries it already held.
	 */
	public boolean readXmlIn(final String strFilePath, final String attribute, final String tag, LinkedHashMap<String, Object> readMap) {
		Document document = getDocumentIn(strFilePath);

		if (document == null) {
			return false;
		}

		Element rootElement = getRootElement(document);

		if (rootElement == null) {
			return false;
		}

		Element element = findElement(rootElement, attribute, tag);

		if (element == null) {
			return false;
		}

		addElementToMap(element, readMap);

		return true;
	}

	/**
	 * Same as readXmlIn, except the document is parsed from a file path.
	 */
	public boolean readXmlOut(final String strFilePath, final String attribute, final String tag, LinkedHashMap<String, Object> readMap) {
		Document document = getDocumentOut(strFilePath);

		if (document == null) {
			return false;
		}

		Element rootElement = getRootElement(document);

		if (rootElement == null) {
			return false;
		}

		Element element = findElement(rootElement, attribute, tag);

		if (element == null) {
			return false;
		}

		addElementToMap(element, readMap);

		return true;
	}

	/**
	 * A later child with the same name overwrites the earlier value but keeps the earlier key's
	 * position in the LinkedHashMap. Only direct children are read, and each value is the child's
	 * text.
	 */
	private void addElementToMap(Element element, LinkedHashMap<String, Object> readMap) {
		// 遍历这个element的子元素，取出name和text
		for (@SuppressWarnings("unchecked")
		Iterator<Element> it = element.elementIterator(); it.hasNext();) {
			Element internalEle = it.next();
			Log.i(TAG, "name:" + internalEle.getName() + "#text:" + internalEle.getText());
			readMap.put(internalEle.getName(), internalEle.getText());
		}
	}

	/**
	 * bKeepFormat becomes true only when a new target child is appended. writeXmlToFile uses it to
	 * decide whether an existing file is pretty-printed.
	 */
	public void writeXmlIn(String strOutName, String strMainName, String strAttr, String strAttrValue, LinkedHashMap<String, Object> writeMap) {
		Log.i(TAG, "writeXml#fileName:" + strOutName + ";rootElementName:" + strMainName + ";attribute:" + strAttr + ";caseName:" + strAttrValue);

		boolean bKeepFormat = false;
		// 如果文件存在则直接获取文档，如果不存在则创建文档
		// The file written before is read back; until there is one, the resource is read.
		Document document = new FileCfg().isExists(strOutName) ? getDocumentOut(strOutName) : getDocumentIn(strOutName);
		// A file or resource that cannot be read or parsed is replaced by a new document whose
		// root is strMainName.
		if (document == null) {
			document = createXml(strMainName);
		}
		// 如果根节点不存在，则创建根节点
		Element rootElement = getRootElement(document);
		// A new root named strMainName is attached when the document has no root.
		if (rootElement == null) {
			rootElement = DocumentHelper.createElement(strMainName);
			document.setRootElement(rootElement);
		}
		// 获取指定的子节点，存在则修改，不存在则添加
		Element strUnderElement = findElement(rootElement, strAttr, strAttrValue);
		// Without an attribute the new child is named strAttrValue. With one, the child is named
		// strMainName and carries strAttr="strAttrValue". For example, root CaseConfig with name
		// "login" gets <CaseConfig name="login">, the layout addTestConfig produces.
		if (strAttr == null || strAttr.equals("")) {
			if (strUnderElement == null) {
				strUnderElement = rootElement.addElement(strAttrValue);
				bKeepFormat = true;
			}
		} else {
			if (strUnderElement == null) {
				strUnderElement = rootElement.addElement(strMainName);
				strUnderElement.addAttribute(strAttr, strAttrValue);
				bKeepFormat = true;
			}
		}

		// 修改指定的子节点
		modifyElement(strUnderElement, writeMap);
		// 将文档写入文件
		writeXmlToFile(strOutName, document, bKeepFormat);

	}

	/**
	 * Same as writeXmlIn, except only the file at strOutName is read. A missing or unparsable file
	 * is replaced by a new document, and the old file's content is not kept.
	 */
	public void writeXml(String strOutName, String strMainName, String strAttr, String strAttrValue, LinkedHashMap<String, Object> writeMap) {
		Log.i(TAG, "writeXml#fileName:" + strOutName + ";rootElementName:" + strMainName + ";attribute:" + strAttr + ";caseName:" + strAttrValue);

		boolean bKeepFormat = false;
		// 如果文件存在则直接获取文档，如果不存在则创建文档
		Document document = getDocumentOut(strOutName);

		if (document == null) {
			document = createXml(strMainName);
		}
		// 如果根节点不存在，则创建根节点
		Element rootElement = getRootElement(document);
		if (rootElement == null) {
			rootElement = DocumentHelper.createElement(strMainName);
			document.setRootElement(rootElement);
		}
		// 获取指定的子节点，存在则修改，不存在则添加
		Element strUnderElement = findElement(rootElement, strAttr, strAttrValue);
		if (strAttr == null || strAttr.equals("")) {
			if (strUnderElement == null) {
				strUnderElement = rootElement.addElement(strAttrValue);
				bKeepFormat = true;
			}
		} else {
			if (strUnderElement == null) {
				strUnderElement = rootElement.addElement(strMainName);
				strUnderElement.addAttribute(strAttr, strAttrValue);
				bKeepFormat = true;
			}
		}
		// 修改指定的子节点
		modifyElement(strUnderElement, writeMap);
		// 将文档写入文件
		writeXmlToFile(strOutName, document, bKeepFormat);
	}

	/**
	 * A path that does not exist yet is always pretty-printed. An existing file is rewritten in
	 * full, pretty-printed only when bKeepFormat is true and otherwise in the writer's default
	 * format.
	 */
	private void writeXmlToFile(String strOutName, Document document, boolean bKeepFormat) {
		Log.i(TAG, "writeXmlToFile#fileName:" + strOutName);
		FileCfg fileCfg = new FileCfg();
		XMLWriter xmlWriter = null;
		OutputFormat outFormat = OutputFormat.createPrettyPrint();
		try {
			// 已存在的文件只有在新增了节点时才重新格式化输出
			if (fileCfg.isExists(strOutName)) {
				if (bKeepFormat) {
					xmlWriter = new XMLWriter(new FileWriter(strOutName), outFormat);
				} else {
					xmlWriter = new XMLWriter(new FileWriter(strOutName));
				}
			} else {
				xmlWriter = new XMLWriter(new FileWriter(strOutName), outFormat);
			}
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
	 * For each map entry, the first direct child whose name equals the key gets the value's
	 * toString as its text. If no child has that name, a new child is appended, so keys behave
	 * like an upsert. A null value would throw on toString.
	 */
	private void modifyElement(Element parentElement, LinkedHashMap<String, Object> writeMap) {
		/*
		 * 使用一个boolean 对象判断一下MAP中的项是否已经作为这个节点的子元素存在
		 */
		Log.i(TAG, "modifyElement...");
		// The flag stays false only when the inner loop ends without a name match; the break
		// leaves it true for the entry just handled.
		boolean isChildExist = false;
		Iterator iter = writeMap.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			String key = entry.getKey().toString();
			Object val = entry.getValue();
			// 如果这个子节点已经存在，则直接修改
			for (@SuppressWarnings("unchecked")
			Iterator<Element> iter2 = parentElement.elementIterator(); iter2.hasNext();) {
				Element ele = iter2.next();
				if (ele.getName().equals(key)) {
					ele.setText(val.toString());
					isChildExist = true;
					break;
				} else {
					isChildExist = false;
				}
			}
			// 如果这个子节点没有存在，则新增一条
			if (isChildExist == false) {
				Element eleAdd = parentElement.addElement(key);
				eleAdd.setText(val.toString());
			}
		}
	}

	/**
	 * Creates the xml.
	 * 
	 * @param rootElementName
	 *            the root element name
	 * @return the document
	 */
	public Document createXml(String rootElementName) {
		Log.i(TAG, "createXml. rootElementName:" + rootElementName);
		/*
		 * 在内存中创建一个空的文档
		 */
		Document doc = DocumentHelper.createDocument();
		// 创建一个根节点元素， 在DocumentHelper 中的静态方法 createElement 可以创建
		Element root = DocumentHelper.createElement(rootElementName);
		// 将根节点元素根据绑定到文档对象中
		doc.setRootElement(root);

		return doc;
	}
}
