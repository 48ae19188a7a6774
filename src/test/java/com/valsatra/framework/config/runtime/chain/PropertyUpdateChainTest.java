/*
 * Drives PropertyUpdateExecutorHelper with properties whose chain runs Recorder or Failing, and
 * checks the ordering and equality rules of the runtime configuration model.
 */
package com.valsatra.framework.config.runtime.chain;

import com.valsatra.framework.config.runtime.ConfigDef;
import com.valsatra.framework.config.runtime.ConfigDefComparator;
import com.valsatra.framework.config.runtime.DisplayGroup;
import com.valsatra.framework.config.runtime.DisplayGroupComparator;
import com.valsatra.framework.config.runtime.RuntimeConfigProperty;
import com.valsatra.framework.exception.BaseException;
import com.valsatra.framework.utils.junit.ServiceTestCase;

import java.util.Arrays;
import java.util.HashSet;

public class PropertyUpdateChainTest extends ServiceTestCase {

	/**
	 * Static so the test can read what any Recorder instance received.
	 */
	static String received;

	public static class Recorder implements PropertyUpdateChainExecutor {
		@Override
		public void executeUpdateChain(String propValue) {
			received = propValue;
		}
	}

	public static class Failing implements PropertyUpdateChainExecutor {
		@Override
		public void executeUpdateChain(String propValue) {
			throw new BaseException("refused " + propValue);
		}
	}

	/** The chain file has no setting element. */
	public void testChainRunsExecutorWithValue() {
		// ext.prop is expected to be chained to Recorder.
		PropertyUpdateExecutorHelper.get().executeChainUpdate(new RuntimeConfigProperty("ext.prop", "v1"));
		assertEquals("v1", received);
	}

	public void testExecutorFailureReachesCaller() {
		try {
			PropertyUpdateExecutorHelper.get().executeChainUpdate(new RuntimeConfigProperty("ext.fail", "v2"));
			fail();
		} catch (BaseException ex) {
			assertEquals("refused v2", ex.getMessage());
		}
	}

	public void testModelOrdersByPriorityAndPropertiesByName() {
		ConfigDef late = new ConfigDef(), early = new ConfigDef();
		late.setPriority(2);
		early.setPriority(-1);
		ConfigDef[] defs = { late, early };
		Arrays.sort(defs, new ConfigDefComparator());
		// ConfigDef sorts by ascending priority: -1 before 2.
		assertSame(early, defs[0]);
		DisplayGroup high = new DisplayGroup(), low = new DisplayGroup();
		high.setPriority(5);
		DisplayGroup[] groups = { high, low };
		Arrays.sort(groups, new DisplayGroupComparator());
		// low keeps its default priority, which sorts before 5.
		assertSame(low, groups[0]);
		// Properties are equal by name alone: the two "p" entries count once, leaving p and q.
		assertEquals(2, new HashSet<RuntimeConfigProperty>(Arrays.asList(
				new RuntimeConfigProperty("p", "1"), new RuntimeConfigProperty("p", "2", true),
				new RuntimeConfigProperty("q", "1"))).size());
	}
}
