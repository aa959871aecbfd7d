package cn.selronia.redis;

import java.util.Map;

/**
 * @description: 哈希表组类，管理多个RedisMap实例，提供统一的访问接口
 */
public class RedisGroup {
    /**
     * 存储多个RedisMap实例的映射，key为表名
     */
    private Map<String, RedisMap<Object, Object>> redisGroup;

    /**
     * 构造哈希表组对象
     *
     * @param redisGroup 表名到哈希表的映射
     */
    public RedisGroup(Map<String, RedisMap<Object, Object>> redisGroup) {
        // Keeps the given map itself rather than a copy, so later changes to that map show up in
        // lookups.
        this.redisGroup = redisGroup;
    }

    /**
     * 获取组
     *
     * @return 表名到哈希表的映射
     */
    public Map<String, RedisMap<Object, Object>> getGroup() {
        return redisGroup;
    }

    /**
     * 根据表名获取对应的哈希表
     *
     * @param tableName 表名
     * @return RedisMap对象
     */
    public RedisMap<?, ?> get(String tableName) {
        // Returns null when no table is registered under this name.
        return getGroup().get(tableName);
    }

    /**
     * 根据表名获取对应的哈希表（泛型版本1）
     *
     * @param tableName  表名
     * @param Hkey       哈希键类型
     * @param HValue     哈希值类型
     * @param <HK>       键类型
     * @param <HV>       值类型
     * @return RedisMap对象
     */
    public <HK, HV> RedisMap<HK, HV> get(String tableName, Class<HK> Hkey, Class<HV> HValue) {
        // Unchecked cast: the class arguments only guide type inference and are never checked, so
        // wrong types fail later with ClassCastException where elements are used.
        return (RedisMap<HK, HV>) getGroup().get(tableName);
    }

    /**
     * 根据表名获取对应的哈希表（泛型版本2）
     *
     * @param tableName  表名
     * @param redisMapClass 哈希Map类型
     * @param <REDISMAP> 哈希Map类型
     * @return RedisMap对象
     */
    public <REDISMAP extends RedisMap<?, ?>> REDISMAP get(String tableName, Class<REDISMAP> redisMapClass) {
        // A missing name gives null. A table of another subclass fails with ClassCastException
        // where the caller assigns the result.
        return (REDISMAP) getGroup().get(tableName);
    }
}
