/*
 * Tests SplitTableDAO.getTimeRangeTableId, which fills a list with the ids of tb_split_table rows
 * whose span overlaps a time range and returns 1. The last argument chooses oldest first or newest
 * first. Test rows use ids above 1000 and are deleted after each test. Row 1 gets a 2001 end time
 * so it stays outside the ranges, and the finally block sets it back to NULL, an open end.
 */
package com.pelsavio.imss.ui.modelobjects.common;

import static org.junit.Assert.assertEquals;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;

import com.pelsavio.imss.ui.ConsoleTestBase;

public class SplitTableDAOTest extends ConsoleTestBase {

	/**
	 * Turns local "yyyy-mm-dd hh:mm:ss" text into epoch milliseconds.
	 */
	private static long t(String s) {
		return Timestamp.valueOf(s).getTime();
	}

	@After
	public void cleanUp() throws Exception {
		sqlUpdate("DELETE FROM tb_split_table WHERE table_id > 1000");
	}

	@Test
	public void tablesOverlappingTheRangeInRequestedOrder() throws Exception {
		sqlUpdate("UPDATE tb_split_table SET end_time = ? WHERE table_id = 1", Timestamp.valueOf("2001-01-01 00:00:00"));
		try {
			sqlUpdate("INSERT INTO tb_split_table VALUES (1001, '2020-01-01 00:00:00', '2020-01-31 23:59:59')");
			sqlUpdate("INSERT INTO tb_split_table VALUES (1002, '2020-02-01 00:00:00', '2020-02-29 23:59:59')");
			sqlUpdate("INSERT INTO tb_split_table VALUES (1003, '2020-03-01 00:00:00', NULL)");

			ArrayList ids = new ArrayList();
			// 15 January to 10 February overlaps 1001 and 1002 but not 1003, which starts on 1
			// March. false gives ascending order.
			assertEquals(1, SplitTableDAO.getTimeRangeTableId(t("2020-01-15 00:00:00"), t("2020-02-10 00:00:00"), ids, false));
			assertEquals(Arrays.asList(1001, 1002), ids);

			ids = new ArrayList();
			// 15 February to 2026 overlaps 1002 and the open-ended 1003, and true gives newest
			// first: 1003, then 1002.
			assertEquals(1, SplitTableDAO.getTimeRangeTableId(t("2020-02-15 00:00:00"), t("2026-01-01 00:00:00"), ids, true));
			assertEquals(Arrays.asList(1003, 1002), ids);
		} finally {
			sqlUpdate("UPDATE tb_split_table SET end_time = NULL WHERE table_id = 1");
		}
	}
}
