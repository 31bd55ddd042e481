package com.pelsavio.imss.ui.policy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.pelsavio.imss.ui.ConsoleTestBase;

public class RuleListActionTest extends ConsoleTestBase {

	@BeforeClass
	public static void start() throws Exception {
		startConsole();
	}

	@Before
	public void clean() throws Exception {
		PolicyRules.reset();
	}

	@Test
	public void listShowsRules() throws Exception {
		PolicyRules.add("Block exe", 1, 1, "sales@example.com", "1");
		PolicyRules.add("Quarantine big", 2, 5, null, "2");
		login();
		String page = get("/policyList.imss");
		System.out.println(page);
	}
}
