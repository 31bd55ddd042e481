package com.pelsavio.imss.ui.modelobjects.policy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Locale;

import org.junit.Test;

import com.pelsavio.imss.ui.ConsoleTestBase;

public class ScanExcptsTest extends ConsoleTestBase {

	@Test
	public void valueStringKeepsTheActionsAndNotifications() throws Exception {
		Notification n = new Notification();
		n.setName("Exception notice");
		n.serialize();
		assertTrue(n.insert());

		ScanExcpts se = new ScanExcpts(ScanExcpts.EXCPT_TYPE_PWD);
		se.setInterceptRBtn(2);
		se.setQuarantineId(3);
		se.setSelectedActions(new short[] { 7, 10 });
		se.setTagSubjStr("[PWD]");
		se.setTag(true);
		ArrayList list = new ArrayList();
		list.add(n);
		se.setNotifyList(list);
		String value = se.getValueStr();
		assertTrue(value, value.startsWith("1;0;0;0;"));

		ScanExcpts back = new ScanExcpts(ScanExcpts.EXCPT_TYPE_PWD);
		back.setValueStr(value);
		assertEquals(2, back.getInterceptRBtn());
		assertEquals(3, back.getQuarantineId());
		assertEquals("[PWD]", back.getTagSubjStr());
		assertTrue(back.isTag());
		assertEquals(1, back.getNotifyList().size());
		assertEquals("Exception notice", ((Notification) back.getNotifyList().get(0)).getName());

		String disp = back.generateDisplayAction();
		assertEquals("quarantine, tag the subject and notify", ScanExcpts.parseDisplayAction(disp, Locale.ENGLISH));
		assertEquals("log only", ScanExcpts.parseDisplayAction("13", Locale.ENGLISH));
		n.delete();
	}
}
