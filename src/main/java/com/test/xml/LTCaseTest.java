/*
 * Reads an XML file with a pull parser into a list of LTCase objects, one per LTCase element,
 * filling id and name from its child tags. As a side effect parse also records the text of a
 * CaseName tag, which getCaseName returns, running parse lazily on first call.
 */
package com.test.xml;

import android.util.Xml;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class LTCaseTest {
	private static final String TAG = "test_tag_andcomlib_LTCaseTest";
	String fileName = null;
	private String caseName = null;

	public LTCaseTest(String filePath) {
		fileName = filePath;
	}

	public List<LTCase> parse() throws Exception {
		FileInputStream is = new FileInputStream(fileName);
		List<LTCase> testCaseList = new ArrayList<>();
		LTCase ltCase = null;
		XmlPullParser xmlParser = Xml.newPullParser();
		xmlParser.setInput(is, "UTF-8");
		// nextText leaves the parser on the element's end tag, so next() steps past it; a CaseName
		// tag is read wherever it appears, and the last one wins.
		for (int evtType = xmlParser.getEventType(); evtType != XmlPullParser.END_DOCUMENT; evtType = xmlParser.next()) {
			switch (evtType) {
			case XmlPullParser.START_TAG:
				String tag = xmlParser.getName();
				if (tag.equals("LTCase")) {
					ltCase = new LTCase();
				}
				if (tag.equals("id") && ltCase != null) {
					ltCase.setId(xmlParser.nextText());
				}
				if (tag.equals("name") && ltCase != null) {
					ltCase.setName(xmlParser.nextText());
				}
				if (tag.equals("CaseName")) {
					caseName = xmlParser.nextText();
				}
				break;
			case XmlPullParser.END_TAG:
				if (xmlParser.getName().equals("LTCase") && ltCase != null) {
					testCaseList.add(ltCase);
					ltCase = null;
				}
				break;
			}
		}
		return testCaseList;
	}

	public String getCaseName() {
		// A failed parse leaves caseName null, so the next call tries again.
		if (caseName == null) {
			try {
				parse();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return caseName;
	}

}
