/*
 * Points the checker at a local update server through the gpro.update.url system property; that
 * server offers SeqAnnotation 2.2.0.
 */
package com.calvetro.servercommons;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import server.UpdateServer;

class UpdateCheckerTest {

	@Test
	void showsTheServersMessageOnlyWhenAnUpdateExists() throws Exception {
		int port = UpdateServer.start(0, Map.of("SeqAnnotation", "2.2.0")).getAddress().getPort();
		System.setProperty("gpro.update.url", "http://localhost:" + port + "/gpro/update_check.php?");

		// 2.1.13 is older than 2.2.0, so exactly one dialog appears; with 2.2.0 none does.
		assertEquals(List.of("Version 2.2.0 of SeqAnnotation is available"),
				StandIns.dialogTexts(() -> UpdateChecker.do_ckeck("SeqAnnotation", "2.1.13")));
		assertEquals(List.of(), StandIns.dialogTexts(() -> UpdateChecker.do_ckeck("SeqAnnotation", "2.2.0")));
	}

}
