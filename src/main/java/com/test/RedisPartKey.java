/*
 * Sets fields "0" through "9" of the Redis hash "region" to "0", on the host named by redis.host.
 */
package com.test;

import redis.clients.jedis.Jedis;

public class RedisPartKey {

    public static void main( String[] args ) {
        Jedis jedis = new Jedis( System.getProperty( "redis.host", "192.168.1.99" ) );

        for ( int i = 0; i < 10; i++ ) {
            jedis.hset( "region", i+"", "0" );
        }

    }

}
