/*
 * Stores a value under a key through RedisGlobal, reads it back and prints it.
 */
package cn.selronia.redis;

public class Main {
    public static void main(String[] args) {
        RedisGlobal redisGlobal = new RedisGlobal();
        redisGlobal.set("sampleuser","sampleuser2333");
        // get returns Object, so println shows the value's toString form.
        Object selronia = redisGlobal.get("sampleuser");
        System.out.println(selronia);
    }
}
