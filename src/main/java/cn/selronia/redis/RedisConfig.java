package cn.selronia.redis;

import org.redisson.Redisson;
import org.redisson.api.RedissonClient;
import org.redisson.config.Config;
import org.redisson.spring.data.connection.RedissonConnectionFactory;
import org.springframework.data.redis.cache.RedisCacheConfiguration;
import org.springframework.data.redis.cache.RedisCacheManager;
import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.data.redis.connection.RedisStandaloneConfiguration;
import org.springframework.data.redis.connection.lettuce.LettuceConnectionFactory;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.serializer.GenericJackson2JsonRedisSerializer;
import org.springframework.data.redis.serializer.RedisSerializationContext;
import org.springframework.data.redis.serializer.StringRedisSerializer;

/**
 * <h3>redis-plus</h3>
 * <p>
 * 创建 {@link RedisGlobal} 使用的 {@link RedisTemplate}
 */
public class RedisConfig {

    private final RedisTemplate<String, Object> redisTemplate;

    public RedisConfig(RedisTemplate<String, Object> redisTemplate) {
        this.redisTemplate = redisTemplate;
    }

    public RedisConfig(String hostName, String password, int port, int database) {
        RedisStandaloneConfiguration configuration = new RedisStandaloneConfiguration(hostName, port);
        configuration.setPassword(password);
        configuration.setDatabase(database);
        // Lettuce rather than Redisson here: its threads do not keep the JVM alive.
        LettuceConnectionFactory factory = new LettuceConnectionFactory(configuration);
        factory.afterPropertiesSet();
        this.redisTemplate = redisTemplate(factory);
    }

    public RedisConfig(String hostName, String password, int port) {
        this(hostName, password, port, 0);
    }

    public RedisConfig(String hostName, String password) {
        this(hostName, password, 6379);
    }

    public RedisConfig(String hostName) {
        this(hostName, null);
    }

    public RedisConfig() {
        this("localhost");
    }

    public RedisConfig(RedissonClient redissonClient) {
        this(redisTemplate(new RedissonConnectionFactory(redissonClient)));
    }

    public RedisConfig(Config config) {
        this(Redisson.create(config));
    }

    public RedisTemplate<String, Object> getRedisTemplate() {
        return redisTemplate;
    }

    /**
     * String keys and hash keys, JSON values that read back as the type written
     *
     * @param factory redis连接工厂
     * @return RedisTemplate<String, Object>
     */
    public static RedisTemplate<String, Object> redisTemplate(RedisConnectionFactory factory) {
        RedisTemplate<String, Object> redisTemplate = new RedisTemplate<>();
        redisTemplate.setConnectionFactory(factory);
        StringRedisSerializer stringSerializer = new StringRedisSerializer();
        GenericJackson2JsonRedisSerializer jsonSerializer = new GenericJackson2JsonRedisSerializer();
        redisTemplate.setKeySerializer(stringSerializer);
        redisTemplate.setHashKeySerializer(stringSerializer);
        redisTemplate.setValueSerializer(jsonSerializer);
        redisTemplate.setHashValueSerializer(jsonSerializer);
        redisTemplate.afterPropertiesSet();
        return redisTemplate;
    }

    /**
     * 缓存管理器, 值的序列化与 redisTemplate 相同
     *
     * @param redisTemplate RedisTemplate<String, Object>
     * @return RedisCacheManager
     */
    public static RedisCacheManager redisCacheManager(RedisTemplate<String, Object> redisTemplate) {
        RedisCacheConfiguration configuration = RedisCacheConfiguration.defaultCacheConfig()
                .serializeValuesWith(RedisSerializationContext.SerializationPair.fromSerializer(redisTemplate.getValueSerializer()));
        return RedisCacheManager.builder(redisTemplate.getConnectionFactory()).cacheDefaults(configuration).build();
    }
}
