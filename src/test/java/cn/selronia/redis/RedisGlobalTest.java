package cn.selronia.redis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.springframework.data.redis.core.RedisTemplate;

/**
 * Runs against the Redis server on localhost:6379, on keys under "test:global:".
 */
class RedisGlobalTest {

    private final RedisGlobal redis = new RedisGlobal();

    @Test
    void mainSetsAndReadsOneValue() {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            Main.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        assertEquals("sampleuser2333", printed.toString().trim());
    }

    @Test
    void valueOperations() {
        String a = "test:global:a", b = "test:global:b", n = "test:global:n";
        redis.del(a, b, n);
        redis.set(a, "one");
        assertEquals("one", redis.get(a, String.class));
        assertTrue(redis.set(b, 2, 100));
        assertTrue(redis.getExpire(b) > 0 && redis.getExpire(b) <= 100);
        redis.set(b, 2, 0);
        assertEquals(-1, redis.getExpire(b));
        assertEquals("one", redis.getAndSet(a, "two"));
        assertEquals(5, redis.incr(n, 5));
        assertEquals(3, redis.decr(n, 2));
        assertEquals(3, redis.get(n));
        assertFalse(redis.setIfAbsent(a, "three"));
        assertTrue(redis.setIfAbsent("test:global:c", "three", 100, TimeUnit.SECONDS));
        redis.setAll(Map.of(a, "x", b, "y"));
        assertEquals(Arrays.asList("x", "y", null), redis.getAll(List.of(a, b, "test:global:none")));
        assertTrue(redis.del(a, b, "test:global:c"));
        assertFalse(redis.hasKey(a) || redis.hasKey(b));
        assertFalse(redis.del());
    }

    @Test
    void hashOperations() {
        String h = "test:global:hash";
        redis.del(h);
        redis.hset(h, "name", "ann");
        assertEquals("ann", redis.hget(h, "name"));
        Map<String, Object> map = new HashMap<>();
        map.put("age", 3);
        map.put("city", "x");
        assertTrue(redis.hmset(h, map, 100));
        assertTrue(redis.getExpire(h) > 0);
        assertEquals(List.of(3, "ann"), redis.hmget(h, List.of("age", "name")));
        assertEquals(Set.of("name", "age", "city"), redis.hget(h));
        assertEquals(2.5, redis.hincr(h, "score", 2.5));
        assertEquals(1.5, redis.hdecr(h, "score", 1));
        assertEquals(2, redis.hdel(h, "city", "score"));
        assertFalse(redis.hHasKey(h, "city"));
        assertFalse(redis.hset(h, "name", "bob", 0));
        assertEquals("bob", redis.hget(h, "name"));
    }

    @Test
    void setOperations() {
        String s = "test:global:set";
        redis.del(s);
        assertEquals(2, redis.sSetAndTime(s, 100, "a", "b", "a"));
        assertTrue(redis.getExpire(s) > 0);
        assertEquals(1, redis.sSet(s, "b", "c"));
        assertTrue(redis.sHasKey(s, "c"));
        assertEquals(1, redis.setRemove(s, "a", "z"));
        assertEquals(2, redis.sGetSetSize(s));
        assertEquals(Set.of("b", "c"), redis.sGet(s));
    }

    @Test
    void listOperations() {
        String l = "test:global:list";
        redis.del(l);
        assertTrue(redis.lSet(l, "a"));
        assertTrue(redis.lSet(l, List.of("b", "a", "c"), 100));
        assertEquals(List.of("a", "b", "a", "c"), redis.lGet(l));
        assertEquals("c", redis.lGetIndex(l, -1));
        redis.lUpdateIndex(l, 1, "x");
        assertEquals(2, redis.lRemove(l, 0, "a"));
        assertEquals(List.of("x", "c"), redis.lGet(l, 0, -1));
        assertEquals(2, redis.lGetListSize(l));
    }

    @Test
    void databaseOneDoesNotSeeDatabaseZero() {
        String k = "test:global:db";
        redis.set(k, "zero");
        RedisGlobal one = new RedisGlobal("localhost", null, 6379, 1);
        assertNull(one.get(k));
        one.set(k, "one");
        assertEquals("zero", redis.get(k));
        assertTrue(one.del(k) && redis.del(k));
    }

    static class Table extends RedisMap<String, Integer> {
        Table(String key, RedisTemplate<String, Object> redisTemplate) {
            super(key, redisTemplate);
        }
    }

    @Test
    void redisMapFoundInGroupByTableName() {
        Table table = new Table("test:global:table", redis.getRedisTemplate());
        table.delete();
        Map<String, RedisMap<Object, Object>> tables = new HashMap<>();
        tables.put("scores", (RedisMap) table);
        RedisGroup group = new RedisGroup(tables);
        RedisMap<String, Integer> scores = group.get("scores", String.class, Integer.class);
        scores.put("ann", 3);
        assertSame(table, group.get("scores", Table.class));
        assertEquals(3, table.get("ann"));
        assertEquals(Map.of("ann", 3), redis.hmget("test:global:table"));
        assertNull(group.get("missing"));
        assertTrue(table.delete());
    }
}
