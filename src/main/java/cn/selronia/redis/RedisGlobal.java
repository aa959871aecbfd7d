package cn.selronia.redis;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.redisson.api.RedissonClient;
import org.redisson.config.Config;
import org.springframework.data.redis.core.RedisTemplate;

/**
 * <h3>{@link RedisConfig}</h3>
 * <p>
 * redis operation
 *
 * @see RedisTemplate
 */
public class RedisGlobal extends RedisConfig {

    public RedisGlobal(RedisTemplate<String, Object> redisTemplate) {
        super(redisTemplate);
    }

    public RedisGlobal(String hostName, String password, int port, int database) {
        super(hostName, password, port, database);
    }

    public RedisGlobal(RedissonClient redissonClient) {
        super(redissonClient);
    }

    public RedisGlobal(Config config) {
        super(config);
    }

    public RedisGlobal(String hostName, String password, int port) {
        super(hostName, password, port);
    }

    public RedisGlobal(String hostName, String password) {
        super(hostName, password);
    }

    public RedisGlobal(String hostName) {
        super(hostName);
    }

    public RedisGlobal() {
    }

    /**
     * 获取缓存
     *
     * @param key redisKey
     * @return 实体类
     */
    @SuppressWarnings("unchecked")
    public <T> T get(String key, Class<T> clazz) {
        // The cast is unchecked. A stored value of another type fails with ClassCastException
        // where the caller uses the result, not here.
        return (T) getRedisTemplate().opsForValue().get(key);
    }

    /**
     * 设置新值并返回旧值
     *
     * @param key   redisKey
     * @param value 值
     * @return 旧值
     */
    @SuppressWarnings("unchecked")
    public <V> V getAndSet(String key, V value) {
        // Returns the previous value, or null when the key did not exist.
        return (V) getRedisTemplate().opsForValue().getAndSet(key, value);
    }

    /**
     * 获取多个值
     *
     * @param keys  redisKey
     * @param clazz 集合参数类型
     * @return list实体类集合
     */
    @SuppressWarnings("unchecked")
    public <V> List<V> getAll(Collection<String> keys, Class<V> clazz) {
        return (List<V>) getAll(keys);
    }

    public Object get(String key) {
        return getRedisTemplate().opsForValue().get(key);
    }

    public void set(String key, Object value) {
        getRedisTemplate().opsForValue().set(key, value);
    }

    public void set(String key, Object value, long timeout, TimeUnit unit) {
        getRedisTemplate().opsForValue().set(key, value, timeout, unit);
    }

    public Boolean setIfAbsent(String key, Object value) {
        // Writes only if the key is missing.
        return getRedisTemplate().opsForValue().setIfAbsent(key, value);
    }

    public Boolean setIfAbsent(String key, Object value, long timeout, TimeUnit unit) {
        // Value and expiry are set in one command, and only if the key is missing.
        return getRedisTemplate().opsForValue().setIfAbsent(key, value, timeout, unit);
    }

    public Boolean setIfPresent(String key, Object value) {
        // Writes only if the key already exists.
        return getRedisTemplate().opsForValue().setIfPresent(key, value);
    }

    public Boolean setIfPresent(String key, Object value, long timeout, TimeUnit unit) {
        return getRedisTemplate().opsForValue().setIfPresent(key, value, timeout, unit);
    }

    public void setAll(Map<String, Object> objectMap) {
        getRedisTemplate().opsForValue().multiSet(objectMap);
    }

    public Boolean setAllIfAbsent(Map<String, Object> objectMap) {
        // Writes none of the pairs if any of the keys already exists.
        return getRedisTemplate().opsForValue().multiSetIfAbsent(objectMap);
    }

    public List<Object> getAll(Collection<String> keys) {
        // Values come back in the order of keys, with null for keys that do not exist.
        return getRedisTemplate().opsForValue().multiGet(keys);
    }

    /**
     * 指定缓存的失效时间
     *
     * @param key  redisKey
     * @param time 过期时间（秒）
     * @return 是否设置成功
     */
    public boolean expire(String key, long time) {
        // time is in seconds. A null reply counts as false.
        return Boolean.TRUE.equals(getRedisTemplate().expire(key, time, TimeUnit.SECONDS));
    }

    /**
     * 获取有效时间
     *
     * @param key redisKey
     * @return 时间(秒)
     */
    public long getExpire(String key) {
        return getRedisTemplate().getExpire(key, TimeUnit.SECONDS);
    }

    /**
     * 判断key是否存在
     *
     * @param key 键
     * @return true 存在 false不存在
     */
    public boolean hasKey(String key) {
        return Boolean.TRUE.equals(getRedisTemplate().hasKey(key));
    }

    /**
     * 删除缓存
     *
     * @param key 可以传一个值 或多个
     */
    public boolean del(String... key) {
        // Null or empty input deletes nothing and returns false.
        if (key == null || key.length <= 0) {
            return false;
        }
        if (key.length == 1) {
            return Boolean.TRUE.equals(getRedisTemplate().delete(key[0]));
        }
        // Several keys go out in one delete. True means at least one was removed, and a null count
        // counts as zero.
        Long delete = getRedisTemplate().delete(List.of(key));
        if (null == delete) {
            delete = 0L;
        }
        return delete > 0;
    }


    /**
     * 普通缓存放入
     *
     * @param key   redisKey
     * @param value 值
     * @return true成功 false失败
     */
    public boolean set(String key, Object value, long time) {
        // A time of zero or less stores without expiry. The method always returns true.
        if (time > 0) {
            set(key, value, time, TimeUnit.SECONDS);
        } else {
            set(key, value);
        }
        return true;
    }


    /**
     * 递增
     *
     * @param key   redisKey
     * @param delta 要增加几(大于0)
     */
    public long incr(String key, long delta) {
        // Returns the new value. A missing key starts from 0.
        return getRedisTemplate().opsForValue().increment(key, delta);
    }


    /**
     * 递减
     *
     * @param key   redisKey
     * @param delta 要减少几(大于0)
     */
    public long decr(String key, long delta) {
        // Sent as an increment by -delta, so decr(k, 3) sends -3. For Long.MIN_VALUE the negation
        // overflows and stays Long.MIN_VALUE.
        return getRedisTemplate().opsForValue().increment(key, -delta);
    }


    /**
     * 获取hash对应的所有键
     *
     * @param tablename 键
     * @return 对应的多个键
     */
    public Set<Object> hget(String tablename) {
        // Returns the field names of the hash at tablename.
        return getRedisTemplate().opsForHash().keys(tablename);
    }

    /**
     * HashGet
     *
     * @param key  redisKey (不能为null)
     * @param item 项 (不能为null)
     * @return 值
     */
    public Object hget(String key, Object item) {
        return getRedisTemplate().opsForHash().get(key, item);
    }

    /**
     * 获取hashKey对应的所有键值
     *
     * @param key redisKey
     * @return 对应的多个键值
     */
    public Collection<?> hmget(String key, Collection<Object> items) {
        // Values follow the order of items, with null for absent fields.
        return getRedisTemplate().opsForHash().multiGet(key, items);
    }

    /**
     * 获取hashKey对应的所有键值
     *
     * @param key redisKey
     * @return 对应的多个键值
     */
    public Map<Object, Object> hmget(String key) {
        return getRedisTemplate().opsForHash().entries(key);
    }

    /**
     * HashSet
     *
     * @param key 键
     * @param map 对应多个键值
     */
    public void hmset(String key, Map<String, Object> map) {
        getRedisTemplate().opsForHash().putAll(key, map);
    }

    /**
     * HashSet 并设置时间
     *
     * @param key  redisKey
     * @param map  对应多个键值
     * @param time 时间(秒)
     * @return true成功 false失败
     */
    public boolean hmset(String key, Map<String, Object> map, long time) {
        // Write and expiry are two separate commands. With a time of zero or less the map is still
        // written, but false is returned.
        hmset(key, map);
        if (time > 0) {
            return expire(key, time);
        }
        return false;
    }


    /**
     * 向一张hash表中放入数据,如果不存在将创建
     *
     * @param key   redisKey
     * @param item  项
     * @param value 值
     */
    public void hset(String key, Object item, Object value) {
        getRedisTemplate().opsForHash().put(key, item, value);
    }

    /**
     * 向一张hash表中放入数据,如果不存在将创建
     *
     * @param key   redisKey
     * @param item  项
     * @param value 值
     * @param time  时间(秒)  注意:如果已存在的hash表有时间,这里将会替换原有的时间
     * @return true 成功 false失败
     */
    public boolean hset(String key, Object item, Object value, long time) {
        hset(key, item, value);
        // The expiry applies to the whole hash and replaces any TTL it had. With a time of zero or
        // less the TTL is left alone and false is returned, though the field was written.
        if (time > 0) {
            return expire(key, time);
        }
        return false;
    }

    /**
     * 删除hash表中的值
     *
     * @param key  redisKey (不能为null)
     * @param item 项 (可以使多个 不能为null)
     */
    public Long hdel(String key, Object... item) {
        return getRedisTemplate().opsForHash().delete(key, item);
    }

    /**
     * 判断hash表中是否有该项的值
     *
     * @param key  键 (不能为null)
     * @param item 项 (不能为null)
     * @return true 存在 false不存在
     */
    public boolean hHasKey(String key, Object item) {
        return getRedisTemplate().opsForHash().hasKey(key, item);
    }


    /**
     * hash递增 如果不存在,就会创建一个 并把新增后的值返回
     *
     * @param key  键
     * @param item 项
     * @param by   要增加几(大于0)
     */
    public double hincr(String key, String item, double by) {
        // A missing field starts at 0, and the new value is returned.
        return getRedisTemplate().opsForHash().increment(key, item, by);
    }

    /**
     * hash递减
     *
     * @param key  键
     * @param item 项
     * @param by   要减少几(大于0)
     */
    public double hdecr(String key, String item, double by) {
        // Negates by, so hdecr(k, f, 1.5) sends -1.5.
        return getRedisTemplate().opsForHash().increment(key, item, -by);
    }


    /**
     * 根据key获取Set中的所有值
     *
     * @param key 键
     * @return Sets
     */
    public Set<Object> sGet(String key) {
        return getRedisTemplate().opsForSet().members(key);
    }

    /**
     * 根据value从一个set中查询,是否存在
     *
     * @param key   键
     * @param value 值
     * @return true 存在 false不存在
     */
    public boolean sHasKey(String key, Object value) {
        return Boolean.TRUE.equals(getRedisTemplate().opsForSet().isMember(key, value));
    }


    /**
     * 将数据放入set缓存
     *
     * @param key    键
     * @param values 值 可以是多个
     * @return 成功个数
     */
    public long sSet(String key, Object... values) {
        return getRedisTemplate().opsForSet().add(key, values);
    }

    /**
     * 将set数据放入缓存
     *
     * @param key    键
     * @param time   时间(秒)
     * @param values 值 可以是多个
     * @return 成功个数
     */
    public long sSetAndTime(String key, long time, Object... values) {
        // The count covers only members that were newly added, and the expiry result is ignored.
        long count = sSet(key, values);
        // Expiry is refreshed even when no member was new.
        if (time > 0) {
            expire(key, time);
        }
        return count;
    }


    /**
     * 获取set缓存的长度
     *
     * @param key 键
     * @return 长度
     */
    public long sGetSetSize(String key) {
        return getRedisTemplate().opsForSet().size(key);
    }

    /**
     * 移除值为value的
     *
     * @param key    键
     * @param values 值 可以是多个
     * @return 移除的个数
     */
    public long setRemove(String key, Object... values) {
        return getRedisTemplate().opsForSet().remove(key, values);
    }


    /**
     * 获取list缓存的内容
     *
     * @param key   键
     * @param start 开始
     * @param end   结束  0 到 -1代表所有值
     * @return List
     */
    public List<Object> lGet(String key, long start, long end) {
        // Both bounds are inclusive and negative indexes count from the tail, so 0 to -1 is the
        // whole list.
        return getRedisTemplate().opsForList().range(key, start, end);
    }


    /**
     * 获取list缓存的所有内容
     *
     * @param key 键
     * @return List
     */
    public List<Object> lGet(String key) {
        return lGet(key, 0, -1);
    }


    /**
     * 获取list缓存的长度
     *
     * @param key 键
     * @return long 长度
     */
    public long lGetListSize(String key) {
        return getRedisTemplate().opsForList().size(key);
    }


    /**
     * 通过索引 获取list中的值
     *
     * @param key   键
     * @param index 索引  index>=0时， 0 表头，1 第二个元素，依次类推；index<0时，-1，表尾，-2倒数第二个元素，依次类推
     * @return Object
     */
    public Object lGetIndex(String key, long index) {
        return getRedisTemplate().opsForList().index(key, index);
    }


    /**
     * 将list放入缓存
     *
     * @param key   键
     * @param value 值
     * @return true成功 false失败
     */
    public boolean lSet(String key, Object value) {
        // The push returns the new list length, at least 1 after a push. A null count counts as
        // failure.
        Long count = getRedisTemplate().opsForList().rightPush(key, value);
        return null != count && count > 0;
    }

    /**
     * 将list放入缓存
     *
     * @param key   键
     * @param value 值
     * @param time  时间(秒)
     * @return true成功 false失败
     */
    public boolean lSet(String key, Object value, long time) {
        boolean set = lSet(key, value);
        // Expiry is set only after a successful push with a positive time. False is returned for a
        // time of zero or less even though the value was pushed.
        if (set && time > 0) {
            return expire(key, time);
        }
        return false;
    }


    /**
     * 将list放入缓存
     *
     * @param key   键
     * @param value 值
     * @return true成功 false失败
     */
    public boolean lSet(String key, List<Object> value) {
        Long count = getRedisTemplate().opsForList().rightPushAll(key, value);
        return null != count && count > 0;
    }

    /**
     * 将list放入缓存
     *
     * @param key   键
     * @param value 值
     * @param time  时间(秒)
     * @return true成功 false失败
     */
    public boolean lSet(String key, List<Object> value, long time) {
        lSet(key, value);
        // Expiry here is set regardless of the push result.
        if (time > 0) {
            return expire(key, time);
        }
        return false;
    }


    /**
     * 根据索引修改list中的某条数据
     *
     * @param key   键
     * @param index 索引
     * @param value 值
     */
    public void lUpdateIndex(String key, long index, Object value) {
        // The server rejects an index outside the list.
        getRedisTemplate().opsForList().set(key, index, value);
    }


    /**
     * 移除N个值为value
     *
     * @param key   redisKey
     * @param count 移除多少个
     * @param value 值
     * @return 移除的个数
     */
    public long lRemove(String key, long count, Object value) {
        // A count above 0 removes from the head, below 0 from the tail, and 0 removes every match.
        return getRedisTemplate().opsForList().remove(key, count, value);
    }

    /**
     * 发布消息
     *
     * @param channel 键
     * @param message 消息
     */
    public void send(String channel, Object message) {
        // The message goes through the template's value serializer. RedisListener decodes with its
        // template's value serializer, so both need the same one.
        getRedisTemplate().convertAndSend(channel, message);
    }
}
