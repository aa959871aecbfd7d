package cn.selronia.redis.aspect;

import org.springframework.data.redis.core.RedisTemplate;

/**
 * <h3>redis-plus</h3>
 * <p>
 * 缓存切面
 */
public class CacheAspect {

    private final RedisTemplate<String, Object> redisTemplate;

    public CacheAspect(RedisTemplate<String, Object> redisTemplate) {
        this.redisTemplate = redisTemplate;
    }
}
