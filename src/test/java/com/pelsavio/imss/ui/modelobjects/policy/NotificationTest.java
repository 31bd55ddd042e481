/*
 * Follows a Notification template through its life. Setters are serialized into content, then the
 * template is inserted, copied, found by name in NotificationDAO's list, parsed back into fields,
 * and deleted. The second test checks how NotiSetting keeps the administrator template's
 * recipients in step until other recipients are typed in.
 */
package com.pelsavio.imss.ui.modelobjects.policy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.Test;

import com.pelsavio.imss.ui.ConsoleTestBase;
import com.pelsavio.imss.ui.modelobjects.system.NotiSetting;

public class NotificationTest extends ConsoleTestBase {

	/**
	 * Loads the whole list on each call and returns the first entry with that name, or null.
	 */
	private static Notification find(String name) {
		ArrayList list = new ArrayList();
		assertEquals(1, NotificationDAO.getNotificationList(list));
		for (Object o : list) {
			if (((Notification) o).getName().equals(name)) {
				return (Notification) o;
			}
		}
		return null;
	}

	@Test
	public void storedTemplateIsReadBackWithItsFields() throws Exception {
		Notification n = new Notification();
		n.setName("Virus found");
		n.setTo("sec@example.com");
		n.setFrom("gateway@example.com");
		n.setNotifySender(true);
		n.setNotifySNMP(true);
		n.setSNMPType(3);
		n.setAttachMsg(true);
		n.setSubject("Virus");
		n.setText("Line one\nLine two with \\ and = signs");
		// serialize must run before insert so the stored content holds the values set above. The
		// text's newline, backslash and = signs must survive the round trip checked at 845.
		n.serialize();
		assertTrue(n.insert());
		assertTrue(n.copy());

		Notification read = find("Virus found");
		assertNotNull(read);
		// A template read from the list must be parsed before its fields can be read.
		assertTrue(read.parseContent());
		assertEquals("sec@example.com", read.getTo());
		assertEquals("gateway@example.com", read.getFrom());
		assertTrue(read.isNotifySender());
		assertFalse(read.isNotifyRecipient());
		assertEquals(3, read.getSNMPType());
		assertEquals("Line one\nLine two with \\ and = signs", read.getText());
		assertNotNull(find("Copy of Virus found"));

		assertTrue(read.delete());
		assertEquals(null, find("Virus found"));
	}

	@Test
	public void administratorTemplateFollowsTheNotificationSettingsUntilEdited() throws Exception {
		NotiSetting s = new NotiSetting();
		s.setToAddrs("admin@example.com");
		// The sync writes the settings' address into the template named "Notify the
		// administrator".
		s.syncRecipientToPolicyNotification();
		Notification admin = find("Notify the administrator");
		assertEquals("admin@example.com", admin.getTo());

		// edited without touching the recipients: still the administrator's
		assertTrue(admin.parseContent());
		admin.setSubject("Policy event!");
		admin.serialize();
		// Editing only the subject keeps the link, so the next sync still changes the recipients.
		assertTrue(admin.update());
		s.setToAddrs("boss@example.com");
		s.syncRecipientToPolicyNotification();
		assertEquals("boss@example.com", find("Notify the administrator").getTo());

		// other recipients typed in: no longer follows
		admin = find("Notify the administrator");
		// Once other recipients are stored, later syncs leave them alone.
		admin.setTo("ops@example.com");
		assertTrue(admin.update());
		s.syncRecipientToPolicyNotification();
		assertEquals("ops@example.com", find("Notify the administrator").getTo());
		// Sets to_admin back to 1 and empties the recipients, so the template follows the settings
		// again in other tests.
		sqlUpdate("UPDATE tb_policy_notification SET to_admin = 1, recipients = '' WHERE name = ?",
				"Notify the administrator");
	}

	@Test
	public void malformedContentIsRefused() {
		Notification n = new Notification();
		// parseContent returns false for content that only has these two keys, and for a line with
		// no key.
		n.setContent("from=a@example.com\nnotifySender=yes\n");
		assertFalse(n.parseContent());
		n.setContent("no key here\n");
		assertFalse(n.parseContent());
	}
}
