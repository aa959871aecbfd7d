/*
 * Maps short item keys onto plain Redis string keys that share a prefix. The constructor stores
 * the base key and derives the prefix base + ":", and every item operation passes its argument
 * through convert before calling ValueOperations or the template. init must run, either from the
 * two-argument constructor or from the subclass, before any operation, because until then the
 * template and value operations are null. keys() and values() find items with a prefix + "*"
 * pattern, not through any stored index.
 */
package cn.selronia.redis;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.core.ValueOperations;

/**
 * <h3>redis-plus</h3>
 * 继承此类, 主动或被动调用 {@link AbstractRedisValue#init(RedisTemplate)} 方法, 即可使用该类的各种功能
 *
 * @param <V> redis value类型
 */
public abstract class AbstractRedisValue<V> {

    /**
     * Redis Key Wildcard
     */
    private static final String WILDCARD = "*";

    /**
     * Redis Key Delimiter
     */
    private static final String DELIMITER = ":";

    /**
     * redis key
     */
    private String key;

    /**
     * {@link AbstractRedisValue#key + DELIMITER}
     */
    private String key_;

    private ValueOperations<String, V> valueOperations;
    private RedisTemplate<String, V> redisTemplate;

    /**
     * registration operation
     *
     * @param redisTemplate RedisTemplate<String, V>
     */
    public void init(RedisTemplate<String, V> redisTemplate) {
        this.redisTemplate = redisTemplate;
        valueOperations = redisTemplate.opsForValue();
    }

    public AbstractRedisValue(String key) {
        setKey(key);
    }

    public AbstractRedisValue(String key, RedisTemplate<String, V> redisTemplate) {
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
        // The prefix is computed once here. setKey is private and only the constructors call it,
        // so the prefix never changes. Example: key "user" gives "user:".
        key_ = key + DELIMITER;
    }

    public RedisTemplate<String, V> getRedisTemplate() {
        return redisTemplate;
    }

    private void setRedisTemplate(RedisTemplate<String, V> redisTemplate) {
        this.redisTemplate = redisTemplate;
    }

    public ValueOperations<String, V> getValueOperations() {
        return valueOperations;
    }

    private String getKey_() {
        return key_;
    }

    /**
     * delete redis key
     *
     * @return 删除结果
     */
    public Boolean delete() {
        // Removes only the bare base key; items stored under the "user:" prefix stay in place.
        return getRedisTemplate().delete(getKey());
    }

    /**
     * @see ValueOperations#get(Object)
     */
    public V get(Object key) {
        // Example: with base "user", get(42) reads "user:42".
        return getValueOperations().get(convert(key));
    }

    /**
     * @see ValueOperations#multiGet(Collection)
     */
    public List<V> get(Object... keys) {
        return getAll(keys);
    }

    /**
     * @see ValueOperations#multiGet(Collection)
     */
    public List<V> get(Collection<?> keys) {
        return getAll(keys);
    }

    /**
     * @see ValueOperations#set(Object, Object)
     */
    public void put(Object key, V value) {
        getValueOperations().set(convert(key), value);
    }

    /**
     * @see org.springframework.data.redis.core.RedisOperations#delete(Object)
     */
    public Boolean remove(Object key) {
        return getValueOperations().getOperations().delete(convert(key));
    }

    /**
     * @see org.springframework.data.redis.core.RedisOperations#delete(Collection)
     */
    public Long remove(Object... keys) {
        // The arguments are first gathered into a HashSet, so two arguments that print the same,
        // such as 1 and "1", become one key. The returned count is over distinct Redis keys.
        return getValueOperations().getOperations().delete(convert(keys));
    }

    /**
     * @see org.springframework.data.redis.core.RedisOperations#delete(Collection)
     */
    public Long remove(Collection<?> keys) {
        return getValueOperations().getOperations().delete(convert(keys));
    }

    /**
     * @see ValueOperations#multiGet(Collection)
     */
    public List<V> getAll(Collection<?> keys) {
        // multiGet receives a HashSet, so the values come back in that set's iteration order
        // rather than the caller's order, and duplicate keys yield only one value.
        return getValueOperations().multiGet(convert(keys));
    }

    /**
     * @see ValueOperations#multiGet(Collection)
     */
    public List<V> getAll(Object... keys) {
        return getValueOperations().multiGet(convert(keys));
    }

    /**
     * @see ValueOperations#multiSet(Map)
     */
    public void putAll(Map<?, ? extends V> m) {
        HashMap<String, V> map = new HashMap<>(m.size());
        Set<?> keys = m.keySet();
        for (Object key : keys) {
            // Source keys that convert to the same string overwrite each other here, and whichever
            // the source map yields last wins.
            map.put(convert(key), m.get(key));
        }
        getValueOperations().multiSet(map);
    }

    /**
     * @see org.springframework.data.redis.core.RedisOperations#keys(Object)
     */
    public Set<String> keys() {
        // With base "user" the pattern is "user:*". The returned names keep their prefix, unlike
        // the arguments the other methods accept.
        return getValueOperations().getOperations().keys(getKey_() + WILDCARD);
    }

    /**
     * @see ValueOperations#multiGet(Collection)
     */
    public List<V> values() {
        // Values follow the order in which KEYS listed the names. An item removed between the two
        // calls reads as null.
        return getValueOperations().multiGet(getValueOperations().getOperations().keys(getKey_() + WILDCARD));
    }

    private String convert(Object key) {
        // Uses string concatenation, so any object is keyed by its toString() and a null key
        // becomes "user:null".
        return getKey_() + key;
    }

    private Set<String> convert(Object... keys) {
        Set<String> keys_ = new HashSet<>(keys.length);
        for (Object key : keys) {
            keys_.add(convert(key));
        }
        return keys_;
    }

    private Set<String> convert(Collection<?> keys) {
        Set<String> keys_ = new HashSet<>(keys.size());
        for (Object key : keys) {
            keys_.add(convert(key));
        }
        return keys_;
    }
}
