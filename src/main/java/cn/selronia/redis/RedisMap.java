package cn.selronia.redis;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.data.redis.core.BoundHashOperations;
import org.springframework.data.redis.core.RedisTemplate;

/**
 * @description: Redis哈希表操作工具类，提供对Redis哈希结构的各种操作方法
 */
public abstract class RedisMap<HK, HV> {
    /**
     * 存储Redis的键名
     */

    private String key;
    /**
     * Redis哈希操作的绑定对象，用于执行哈希相关操作
     */
    private BoundHashOperations<String, HK, HV> hashOperations;
    /**
     * Redis模板对象，用于执行基础Redis操作
     */
    private RedisTemplate<String, Object> redisTemplate;

    /**
     * 初始化RedisMap
     *
     * @param redisTemplate Redis模板对象
     */
    public void init(RedisTemplate<String, Object> redisTemplate) {
        // Set the template before binding, because the next line reads it through the getter. The
        // key must already be set, since the bound operations keep the key they get here.
        this.redisTemplate = redisTemplate;
        setHashOperations(getRedisTemplate().boundHashOps(getKey()));
    }

    /**
     * @param key 键
     */
    public RedisMap(String key) {
        // Until init is called, the hash operations are null and every hash method throws
        // NullPointerException.
        setKey(key);
    }

    /**
     * @param key           键
     * @param redisTemplate redis模板
     */
    public RedisMap(String key, RedisTemplate<String, Object> redisTemplate) {
        // The key must be set before init, because binding reads it.
        setKey(key);
        init(redisTemplate);
    }

    /**
     * 获取Redis键名
     *
     * @return 键名
     */
    public String getKey() {
        return key;
    }

    /**
     * 设置Redis键名
     *
     * @param key 键名
     */
    private void setKey(String key) {
        this.key = key;
    }

    /**
     * 获取Redis模板对象
     *
     * @return Redis模板对象
     */
    public RedisTemplate<String, Object> getRedisTemplate() {
        return redisTemplate;
    }

    /**
     * 设置Redis模板对象
     *
     * @param redisTemplate Redis模板对象
     */
    private void setRedisTemplate(RedisTemplate<String, Object> redisTemplate) {
        this.redisTemplate = redisTemplate;
    }

    /**
     * 获取哈希操作的绑定对象
     *
     * @return 哈希操作对象
     */
    public BoundHashOperations<String, HK, HV> getHashOperations() {
        return hashOperations;
    }

    /**
     * 设置哈希操作的绑定对象
     *
     * @param hashOperations 哈希操作对象
     */
    private void setHashOperations(BoundHashOperations<String, HK, HV> hashOperations) {
        this.hashOperations = hashOperations;
    }

    /**
     * 删除当前哈希表
     *
     * @return boolean
     */
    public Boolean delete() {
        // Removes the whole Redis key through the template, not just fields of the hash.
        return getRedisTemplate().delete(getKey());
    }

    /**
     * 获取当前哈希表中的所有键
     *
     * @return 键集合
     */
    public Set<HK> keys() {
        return getHashOperations().keys();
    }

    /**
     * 获取当前哈希表中的所有值
     *
     * @return 值列表
     */
    public List<HV> values() {
        return getHashOperations().values();
    }

    /**
     * 根据键获取对应的键值
     *
     * @param hashKey 键
     * @return 对应的键值
     */
    public HV get(HK hashKey) {
        return getHashOperations().get(hashKey);
    }

    /**
     * 根据键删除一个或多个键值对
     *
     * @param hashKeys 键
     * @return 删除成功的键值对数量
     */
    public Long remove(HK... hashKeys) {
        return getHashOperations().delete(hashKeys);
    }

    /**
     * 根据键删除一个键值对
     *
     * @param hashKeys 键
     * @return 是否删除成功
     */
    public Boolean remove(HK hashKeys) {
        // A call with one argument resolves to this overload, so it returns Boolean instead of the
        // Long count.
        Long delete = getHashOperations().delete(hashKeys);
        // Guards against a null count. True means at least one field was removed.
        return null != delete && delete > 0;
    }

    /**
     * 判断是否存在指定的键
     *
     * @param hashKey 键
     * @return 键是否存在
     */
    public Boolean hasKey(HK hashKey) {
        return getHashOperations().hasKey(hashKey);
    }

    /**
     * 根据键集合获取对应的键值列表
     *
     * @param hashKeys 键集合
     * @return 对应的键值列表
     */
    public List<HV> getAll(Collection<HK> hashKeys) {
        // Values come back in the order of the given keys, with null for absent fields.
        return getHashOperations().multiGet(hashKeys);
    }

    /**
     * 获取当前哈希表中的所有键值对
     *
     * @return 键值对映射
     */
    public Map<HK, HV> get() {
        return getHashOperations().entries();
    }

    /**
     * 获取当前哈希表中键值对的数量
     *
     * @return 键值对数量
     */
    public Long size() {
        return getHashOperations().size();
    }

    /**
     * 批量添加键值对到当前哈希表中
     *
     * @param m 键值对映射
     */
    public void putAll(Map<? extends HK, ? extends HV> m) {
        getHashOperations().putAll(m);
    }

    /**
     * 向当前哈希表中添加一个键值对
     *
     * @param hashKey 键
     * @param value   值
     */
    public void put(HK hashKey, HV value) {
        getHashOperations().put(hashKey, value);
    }

    /**
     * 仅当键不存在时，向当前哈希表中添加一个键值对
     *
     * @param hashKey 键
     * @param value   值
     * @return 是否添加成功
     */
    public Boolean putIfAbsent(HK hashKey, HV value) {
        // True only when the field did not exist and was written.
        return getHashOperations().putIfAbsent(hashKey, value);
    }

    /**
     * 获取指定键对应值的长度
     *
     * @param hashKey 键
     * @return 值的长度
     */
    public Long lengthOfValue(HK hashKey) {
        return getHashOperations().lengthOfValue(hashKey);
    }
}
