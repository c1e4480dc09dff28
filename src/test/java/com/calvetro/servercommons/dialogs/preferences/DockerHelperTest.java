/*
 * Exercises DockerHelper against the container state kept in the CONTAINER file, where "running"
 * means started.
 */
package com.calvetro.servercommons.dialogs.preferences;

import static com.calvetro.servercommons.StandIns.CONTAINER;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class DockerHelperTest {

	@Test
	void checkStartStartsTheContainer() throws Exception {
		// With no state file, checkStart must start the container and return true.
		Files.deleteIfExists(CONTAINER);
		assertTrue(DockerHelper.checkStart(null, false));
		assertEquals("running", Files.readString(CONTAINER).trim());
	}

	@Test
	void checkStartGivesUpOnAContainerLeftRestarting() throws Exception {
		Files.createDirectories(CONTAINER.getParent());
		// A container left "restarting" makes checkStart give up with false and leaves the state
		// unchanged.
		Files.writeString(CONTAINER, "restarting\n");
		assertFalse(DockerHelper.checkStart(null, false));
		assertEquals("restarting", Files.readString(CONTAINER).trim());
	}

	@Test
	void isRunningReadsTheWholeInspectOutputEachTime() throws Exception {
		Files.createDirectories(CONTAINER.getParent());
		Files.writeString(CONTAINER, "running\n");
		DockerHelper helper = new DockerHelper();
		for (int i = 0; i < 100; i++)
			assertTrue(helper.isRunning());
		// Once the 100 checks pass, the test shuts down the helper's executor itself.
		helper.executor.shutdown();
	}

}
