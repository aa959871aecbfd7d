package cn.selronia.redis;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.data.redis.core.BoundHashOperations;
import org.springframework.data.redis.core.RedisTemplate;

/**
 * <h3>redis-plus</h3>
 * <p>
 * 继承此类, 主动或被动调用 {@link AbstractRedisMap#init(RedisTemplate)} 方法, 即可使用该类的各种功能
 *
 * @param <HK> redis hash key类型
 * @param <HV> redis hash value类型
 */
public abstract class AbstractRedisMap<HK, HV> {
    /**
     * Redis key of the hash. It is set once by the constructor and bound into hashOperations by
     * init.
     */
    private String key;
    private BoundHashOperations<String, HK, HV> hashOperations;
    private RedisTemplate<String, Object> redisTemplate;

    /**
     * registration operation
     *
     * @param redisTemplate RedisTemplate<String, Object>
     */
    public void init(RedisTemplate<String, Object> redisTemplate) {
        this.redisTemplate = redisTemplate;
        // The key is read at this point, so the two-argument constructor sets it before calling
        // init. The bound operations keep this key for good.
        setHashOperations(getRedisTemplate().boundHashOps(getKey()));
    }

    /**
     * Template and hash operations stay null until init runs. Every data method needs init first,
     * or it throws NullPointerException.
     */
    public AbstractRedisMap(String key) {
        setKey(key);
    }

    public AbstractRedisMap(String key, RedisTemplate<String, Object> redisTemplate) {
        setKey(key);
        init(redisTemplate);
    }

    /**
     * Returns the (never changing) redis key bound for this operations.
     *
     * @return the redis key for these operations
     */
    public String getKey() {
        return key;
    }

    private void setKey(String key) {
        this.key = key;
    }

    public RedisTemplate<String, Object> getRedisTemplate() {
        return redisTemplate;
    }

    private void setRedisTemplate(RedisTemplate<String, Object> redisTemplate) {
        this.redisTemplate = redisTemplate;
    }

    public BoundHashOperations<String, HK, HV> getHashOperations() {
        return hashOperations;
    }

    private void setHashOperations(BoundHashOperations<String, HK, HV> hashOperations) {
        this.hashOperations = hashOperations;
    }

    /**
     * delete redis HashMap
     *
     * @return 删除结果
     */
    public Boolean delete() {
        // Removes the whole hash at the key, not a single field.
        return getRedisTemplate().delete(getKey());
    }

    /**
     * 获取redis HashMap key
     *
     * @return redis HashMap key 集合
     * @see BoundHashOperations#keys()
     */
    public Set<HK> keys() {
        return getHashOperations().keys();
    }

    /**
     * 返回此map中包含的值的{@link List}视图
     *
     * @return a view of the values contained in this map
     * @see Map#values()
     */
    public List<HV> values() {
        return getHashOperations().values();
    }

    /**
     * 根据key返回map指定的值
     *
     * @param hashKey hash key
     * @return  hash value
     */
    public HV get(HK hashKey) {
        return getHashOperations().get(hashKey);
    }

    /**
     * 根据key删除指定的值
     *
     * @param hashKeys hash key
     * @return 成功删除的次数 (多级时则为总和)
     */
    public Long remove(HK... hashKeys) {
        // A call with exactly one key resolves to remove(HK) instead. So this count-returning form
        // is reached only with zero or several keys.
        return getHashOperations().delete(hashKeys);
    }

    /**
     * 根据key删除指定的值
     *
     * @param hashKey hash key
     * @return 是否成功删除
     */
    public Boolean remove(HK hashKey) {
        Long delete = getHashOperations().delete(hashKey);
        // A null count is treated as nothing removed.
        return null != delete && delete > 0;
    }

    /**
     * 判断是否存在于此映射中
     *
     * @param hashKey key
     * @return 是否存在
     */
    public Boolean hasKey(HK hashKey) {
        return getHashOperations().hasKey(hashKey);
    }

    /**
     * 根据key获取多个值
     *
     * @param hashKeys hash key作为集合
     * @return 返回此map中包含的值的list视图
     */
    public List<HV> getAll(Collection<HK> hashKeys) {
        // The result lines up with the iteration order of hashKeys, and fields that are absent
        // come back as null.
        return getHashOperations().multiGet(hashKeys);
    }

    /**
     * Get entire {@link Map} stored at key.
     *
     * @return 此映射中包含的所有值的{@link Map}视图
     */
    public Map<HK, HV> get() {
        return getHashOperations().entries();
    }

    /**
     * Execute the {@code SIZE} command for the key bound by this instance and return result.<br>
     * 获取Redis HashMap 的长度
     *
     * @return returns the precise size
     */
    public Long size() {
        return getHashOperations().size();
    }

    /**
     * 将指定映射中的所有映射复制到此映射中
     *
     * @param m 保存到此映射的映射
     */
    public void putAll(Map<? extends HK, ? extends HV> m) {
        getHashOperations().putAll(m);
    }

    /**
     * 在映射中添加一对map
     *
     * @param hashKey hash key
     * @param value   hash value
     */
    public void put(HK hashKey, HV value) {
        getHashOperations().put(hashKey, value);
    }

    /**
     * 如果指定hash key尚未与值关联。则添加
     *
     * @param hashKey hash key
     * @param value   hash value
     * @return 是否设置成功
     */
    public Boolean putIfAbsent(HK hashKey, HV value) {
        // Writes only when the field is absent. An existing value is kept and false is returned.
        return getHashOperations().putIfAbsent(hashKey, value);
    }

    /**
     * 获取hash value的长度
     *
     * @param hashKey hash key
     * @return length
     * @see BoundHashOperations#lengthOfValue(Object)
     */
    public Long lengthOfValue(HK hashKey) {
        // Length of the value as stored, i.e. after serialization, not of the Java object.
        return getHashOperations().lengthOfValue(hashKey);
    }
}
