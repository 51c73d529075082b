/*
 * Uses a live Jedis client to seed and inspect the region hash, and HiveJdbcClient.executeSQL to
 * run a settings line.
 */
package com.test;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import redis.clients.jedis.Jedis;

/** The programs that talk to Redis and Hive, against the servers that .ci/run starts on 127.0.0.1. */
public class ServersTest {

	@Test
	public void redisPartKeyZeroesTheRegionHash() {
		try (Jedis jedis = new Jedis("127.0.0.1")) {
			jedis.del("region");
			// Field "0" is seeded with 5 so that the test sees RedisPartKey overwrite it; the hash
			// is deleted before and after so that no other run's data is counted.
			jedis.hset("region", "0", "5");
			RedisPartKey.main(new String[0]);
			Map<String, String> expected = new HashMap<String, String>();
			for (int i = 0; i < 10; i++) {
				expected.put(i + "", "0");
			}
			assertEquals(expected, jedis.hgetAll("region"));
			jedis.del("region");
		}
	}

	@Test
	public void hiveJdbcClientRunsTheSettingsThenTheQuery() {
		assertEquals("mapred.job.queue.name=default",
				HiveJdbcClient.executeSQL(HiveJdbcClient.queue + "|set mapred.job.queue.name", ""));
	}
}
