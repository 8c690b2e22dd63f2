/*
 * Robolectric tests for the XML test configuration. They cover two dialogs that turn a config
 * object into number fields and check boxes and pass it to clickOkDo. They also cover the XmlRead
 * and XmlWrite pair, which writes config entries and reads them back into a map and an object, and
 * the LTCaseTest parser. Dialog tests show the dialog on a resumed activity, find widgets by exact
 * class in layout order, edit them and click the first Button.
 */
package com.test.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.dom4j.Document;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class XmlConfigTest {

	/**
	 * A fresh folder per test, deleted afterwards, so files written by one test never reach
	 * another.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Depth-first pre-order walk: a parent comes before its children and siblings keep index
	 * order, so get(0) is the first in layout. The match is on the exact class, not instanceof, so
	 * views(root, Button.class) leaves out CheckBox, which is a Button subclass.
	 */
	private static <T extends View> List<T> views(View root, Class<T> type) {
		List<T> found = new ArrayList<>();
		if (root.getClass() == type) found.add(type.cast(root));
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				found.addAll(views(((ViewGroup) root).getChildAt(i), type));
			}
		}
		return found;
	}

	private static View shown(Dialog dialog) {
		dialog.show();
		// show() leaves work queued on the main looper; idling runs it so the dialog's views exist
		// before they are searched.
		shadowOf(Looper.getMainLooper()).idle();
		return dialog.getWindow().getDecorView();
	}

	private static Activity activity() {
		// setup() takes the activity through create, start and resume and makes it visible, which
		// gives the dialog a window to attach to.
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void landiDialogShowsTheEntryPastOthersAndHandsTheEditedConfigToOk() {
		final Object[] ok = new Object[1];
		View root = shown(new LandiTestConfigDialog(activity(), "com/test/xml/case_config.xml",
				"com.test.xml.ConfigurationTestDemo", "name", "BtCtsSdk") {
			@Override
			public void clickOkDo(Object config) {
				ok[0] = config;
			}
		});

		List<EditText> numbers = views(root, EditText.class);
		List<CheckBox> checks = views(root, CheckBox.class);
		assertEquals(2, numbers.size());
		assertEquals("60", numbers.get(0).getText().toString());
		assertEquals("3", numbers.get(1).getText().toString());
		assertEquals(InputType.TYPE_CLASS_NUMBER, numbers.get(0).getInputType());
		assertEquals(1, checks.size());
		assertEquals("isDisBond", checks.get(0).getText().toString());
		assertTrue(checks.get(0).isChecked());

		numbers.get(0).setText("75");
		numbers.get(1).setText("99999999999");
		// The box starts ticked, so one click turns it off, hence the false expected below.
		checks.get(0).performClick();
		views(root, Button.class).get(0).performClick();
		ConfigurationTestDemo config = (ConfigurationTestDemo) ok[0];
		assertEquals(75, config.openTime);
		assertEquals("3", config.scanTime);
		assertEquals(false, config.isDisBond);
		assertEquals(50, config.exchangeDataTime);
	}

	@Test
	public void aMissingEntryFileOrClassGivesNoRowsFalseOrNull() {
		View root = shown(new LandiTestConfigDialog(activity(), "com/test/xml/case_config.xml",
				"com.test.xml.ConfigurationTestDemo", "name", "NoSuchCase") {
			@Override
			public void clickOkDo(Object config) {
			}
		});
		// With no matching entry, no input rows and no Button are expected, so there is no OK to
		// click.
		assertTrue(views(root, EditText.class).isEmpty());
		assertTrue(views(root, Button.class).isEmpty());

		LinkedHashMap<String, Object> map = new LinkedHashMap<>();
		assertFalse(new XmlRead().readXmlOut(tmp.getRoot() + "/absent.xml", "name", "BtCtsSdk", map));
		assertTrue(map.isEmpty());
		assertNull(new XmlRead().getTestConfig("com.test.xml.NoSuchConfig", map));
	}

	@Test
	public void writtenConfigIsReadBackAndRewrittenInPlace() throws Exception {
		String file = tmp.getRoot() + "/config.xml";
		new XmlWrite().createTestConfig(file);
		XmlRead xmlRead = new XmlRead();
		Document doc = xmlRead.getDocumentOut(file);
		ConfigurationTestDemo demo = new ConfigurationTestDemo();
		demo.scanTime = 7;
		new XmlWrite().addTestConfig(doc.getRootElement(), "BtCtsSdk", demo);
		Files.write(new File(file).toPath(), doc.asXML().getBytes(StandardCharsets.UTF_8));

		LinkedHashMap<String, Object> changes = new LinkedHashMap<>();
		changes.put("isDisBond", true);
		// Changes only isDisBond in the BtCtsSdk entry; the other values must survive the rewrite.
		xmlRead.writeXml(file, "CaseConfig", "name", "BtCtsSdk", changes);

		LinkedHashMap<String, Object> map = new LinkedHashMap<>();
		assertTrue(xmlRead.readXmlOut(file, "name", "BtCtsSdk", map));
		ConfigurationTestDemo read = (ConfigurationTestDemo) xmlRead.getTestConfig("com.test.xml.ConfigurationTestDemo", map);
		assertEquals("7", read.scanTime);
		assertEquals("true", read.isDisBond);
		assertEquals("5000", read.exchangeDataTimeout);
		// The entry is updated in place: the root still holds exactly one child element, not a
		// second copy.
		assertEquals(1, xmlRead.getDocumentOut(file).getRootElement().elements().size());

		// writeXmlIn writes the file, and a second write keeps the first one's value
		String in = tmp.getRoot() + "/in.xml";
		xmlRead.writeXmlIn(in, "CaseConfig", "name", "BtCtsSdk", changes);
		LinkedHashMap<String, Object> more = new LinkedHashMap<>();
		more.put("scanTime", 9);
		xmlRead.writeXmlIn(in, "CaseConfig", "name", "BtCtsSdk", more);
		map.clear();
		assertTrue(xmlRead.readXmlOut(in, "name", "BtCtsSdk", map));
		// LinkedHashMap keeps insertion order, so this string also fixes the order in which
		// readXmlOut adds the keys.
		assertEquals("{isDisBond=true, scanTime=9}", map.toString());
	}

	@Test
	public void testConfigDialogEditsTheGivenObject() {
		ConfigurationTestDemo demo = new ConfigurationTestDemo();
		final Object[] ok = new Object[1];
		// This dialog takes the object itself; assertSame below expects the same instance back,
		// edited in place rather than copied.
		View root = shown(new TestConfigDialog(activity(), demo) {
			@Override
			public void clickOkDo(Object obj) {
				ok[0] = obj;
			}
		});
		List<EditText> numbers = views(root, EditText.class);
		List<CheckBox> checks = views(root, CheckBox.class);
		assertEquals(5, numbers.size());
		assertEquals("isDisBond", checks.get(0).getText().toString());

		numbers.get(4).setText("4");
		numbers.get(4).setText("99999999999");
		checks.get(0).performClick();
		views(root, Button.class).get(0).performClick();
		assertSame(demo, ok[0]);
		assertEquals(4, demo.scanTime);
		assertEquals(true, demo.isDisBond);
	}

	@Test
	public void ltCaseListKeepsOnlyWholeCasesAndTheCaseName() throws Exception {
		File file = tmp.newFile("cases.xml");
		// The stray <id> sits directly under Cases, outside any LTCase; only the two LTCase
		// elements are expected as cases, and CaseName gives the name.
		Files.write(file.toPath(), ("<Cases><CaseName>smoke</CaseName><id>stray</id>"
				+ "<LTCase><id>1</id><name>open</name></LTCase>"
				+ "<LTCase><id>2</id><name>close</name></LTCase></Cases>").getBytes(StandardCharsets.UTF_8));
		LTCaseTest cases = new LTCaseTest(file.getPath());
		assertEquals("smoke", cases.getCaseName());
		List<LTCase> list = cases.parse();
		assertEquals(2, list.size());
		assertEquals("1", list.get(0).getId());
		assertEquals("close", list.get(1).getName());
	}
}
