/*
 * Wires Redis support into a Spring context by registering template, cache manager, lock,
 * listener-container and aspect beans. As a bean post-processor it also fills fields marked with
 * the Redis annotation with Redisson map, list, set or keys objects. Injection runs before each
 * bean's init callbacks, looking up or creating one singleton per Redis name, so every bean naming
 * the same key shares one object. The map and value registry beans give the shared RedisTemplate
 * to each collected helper through its init call and index the helpers by key. Cache errors are
 * logged and swallowed rather than thrown.
 */
package cn.selronia.redis.config;

import cn.selronia.redis.AbstractRedisMap;
import cn.selronia.redis.AbstractRedisValue;
import cn.selronia.redis.RedisConfig;
import cn.selronia.redis.RedisGlobal;
import cn.selronia.redis.RedisListener;
import cn.selronia.redis.RedisLockTemplate;
import cn.selronia.redis.annotation.Redis;
import cn.selronia.redis.aspect.CacheAspect;
import cn.selronia.redis.codec.EntityCodec;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.redisson.api.RKeys;
import org.redisson.api.RList;
import org.redisson.api.RMap;
import org.redisson.api.RSet;
import org.redisson.api.RedissonClient;
import org.springframework.aop.support.AopUtils;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.cache.Cache;
import org.springframework.cache.annotation.CachingConfigurerSupport;
import org.springframework.cache.interceptor.CacheErrorHandler;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.DependsOn;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.data.redis.cache.RedisCacheManager;
import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.listener.ChannelTopic;
import org.springframework.data.redis.listener.RedisMessageListenerContainer;
import org.springframework.lang.Nullable;
import org.springframework.util.ObjectUtils;

@Configuration
public class RedisAutoConfig extends CachingConfigurerSupport implements BeanPostProcessor {
    @Autowired
    private GenericApplicationContext applicationContext;
    @Autowired
    private RedissonClient redissonClient;

    @Nullable
    @Override
    public Object postProcessBeforeInitialization(Object bean, String beanName) throws BeansException {
        // Unwraps AOP proxies so the annotations of the real class are read; only fields declared
        // directly on that class are scanned, not inherited ones.
        Class<?> beanClass = AopUtils.getTargetClass(bean);
        Field[] fields = beanClass.getDeclaredFields();
        for (Field field : fields) {
            Redis annotation = field.getAnnotation(Redis.class);
            if (null == annotation) {
                continue;
            }
            // The annotation value wins, and an empty value falls back to the field name, so a
            // field named orders with no value maps to the Redis key orders.
            String name = annotation.value();
            if (ObjectUtils.isEmpty(name)) {
                name = field.getName();
            }
            if (ObjectUtils.isEmpty(name)) {
                continue;
            }
            // This prefixed name is the singleton bean name, which keeps these objects apart from
            // ordinary bean names.
            String registeredName = "redis_####_" + name;
            Class<?> fieldType = field.getType();
            Object injectedBean;
            // Reuses the object already registered under this name; getBean with the field type
            // fails if an earlier field with the same name got a different kind of object. The
            // codec from the first creation is kept even if this field's type argument differs.
            if (applicationContext.containsBean(registeredName)) {
                injectedBean = applicationContext.getBean(registeredName, fieldType);
            } else {
                // RKeys is not generic, so only parameterized fields carry a value type for the codec
                EntityCodec entityCodec = null;
                if (field.getGenericType() instanceof ParameterizedType) {
                    ParameterizedType parameterizedType = (ParameterizedType) field.getGenericType();
                    Type[] actualTypeArguments = parameterizedType.getActualTypeArguments();
                    // The last type argument is the stored value type: for RMap<String, User> the
                    // codec gets User, and for RList<Order> it gets Order.
                    Type actualTypeArgument = actualTypeArguments[actualTypeArguments.length - 1];
                    entityCodec = new EntityCodec(actualTypeArgument);
                }
                Object redisObject;
                // Each check asks whether the field type is the Redisson interface or one of its
                // supertypes, so branch order matters: a field declared as Object matches the
                // first branch and receives a map.
                if (fieldType.isAssignableFrom(RMap.class)) {
                    redisObject = redissonClient.getMap(name, entityCodec);
                } else if (fieldType.isAssignableFrom(RList.class)) {
                    redisObject = redissonClient.getList(name, entityCodec);
                } else if (fieldType.isAssignableFrom(RSet.class)) {
                    redisObject = redissonClient.getSet(name, entityCodec);
                } else if (fieldType.isAssignableFrom(RKeys.class)) {
                    redisObject = redissonClient.getKeys();
                } else {
                    // Fields of other types are reported and left untouched, and the loop moves on
                    // to the next field.
                    System.err.println("未知类型" + fieldType + "请添加");
                    continue;
                }
                ConfigurableListableBeanFactory beanFactory = applicationContext.getBeanFactory();
                // Runs the container's post-processors on the new object before registering it as
                // a singleton, so later lookups under the same name return it.
                injectedBean = beanFactory.initializeBean(redisObject, registeredName);
                beanFactory.registerSingleton(registeredName, injectedBean);
            }
            try {
                // Needed for private fields; a failure is rethrown unchecked and aborts creation
                // of the bean.
                field.setAccessible(true);
                field.set(bean, injectedBean);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
        return bean;
    }

    @Bean
    public RedisLockTemplate lockTemplate(RedissonClient redissonClient) {
        return new RedisLockTemplate(redissonClient);
    }

    @Bean
    public RedisTemplate<String, Object> redisTemplate(RedisConnectionFactory factory) {
        return RedisConfig.redisTemplate(factory);
    }

    @Bean
    public RedisCacheManager redisCacheManager(RedisTemplate<String, Object> redisTemplate) {
        return RedisConfig.redisCacheManager(redisTemplate);
    }

    /**
     * Only created when a RedisListener bean exists; all such beans arrive in the varargs array,
     * and each subscribes to the channel named by its own getKey value.
     */
    @Bean
    @ConditionalOnBean(RedisListener.class)
    public <MESSAGE> RedisMessageListenerContainer container(
            RedisConnectionFactory connectionFactory, RedisListener<MESSAGE>... listeners) {
        RedisMessageListenerContainer container = new RedisMessageListenerContainer();
        container.setConnectionFactory(connectionFactory);
        for (RedisListener<MESSAGE> listener : listeners) {
            container.addMessageListener(listener, new ChannelTopic(listener.getKey()));
        }
        return container;
    }

    /**
     * Each map helper is given the shared template before it is stored; helpers returning the same
     * key overwrite earlier ones, so the map keeps the last.
     */
    @Bean
    @ConditionalOnBean(AbstractRedisMap.class)
    public <HK, HV> Map<String, AbstractRedisMap<HK, HV>> redisMaps(
            RedisTemplate<String, Object> redisTemplate, AbstractRedisMap<HK, HV>... redisMaps) {
        Map<String, AbstractRedisMap<HK, HV>> result = new HashMap<>();
        for (AbstractRedisMap<HK, HV> redisMap : redisMaps) {
            redisMap.init(redisTemplate);
            result.put(redisMap.getKey(), redisMap);
        }
        return result;
    }

    @Bean
    public RedisGlobal redisGlobal(RedisTemplate<String, Object> redisTemplate) {
        return new RedisGlobal(redisTemplate);
    }

    /**
     * Same pattern as redisMaps, for single values; the template is requested with the helper's
     * value type V.
     */
    @Bean
    @ConditionalOnBean(AbstractRedisValue.class)
    public <V> Map<String, AbstractRedisValue<V>> redisValues(
            RedisTemplate<String, V> redisTemplate, AbstractRedisValue<V>... redisValues) {
        Map<String, AbstractRedisValue<V>> result = new HashMap<>();
        for (AbstractRedisValue<V> redisValue : redisValues) {
            redisValue.init(redisTemplate);
            result.put(redisValue.getKey(), redisValue);
        }
        return result;
    }

    /**
     * Each handler prints the key (and the value on put) and the stack trace, then returns without
     * rethrowing. As a result, a Redis failure during a cache get, put, evict or clear does not
     * reach the caller of the cached method.
     */
    @Bean
    @Override
    public CacheErrorHandler errorHandler() {
        return new CacheErrorHandler() {
            @Override
            public void handleCacheGetError(RuntimeException e, Cache cache, Object key) {
                System.err.printf("Redis occur handleCacheGetError：key -> [%s]", key);
                e.printStackTrace();
            }

            @Override
            public void handleCachePutError(RuntimeException e, Cache cache, Object key, Object value) {
                System.err.printf("Redis occur handleCachePutError：key -> [%s]；value -> [%s]", key, value);
                e.printStackTrace();
            }

            @Override
            public void handleCacheEvictError(RuntimeException e, Cache cache, Object key) {
                System.err.printf("Redis occur handleCacheEvictError：key -> [%s]", key);
                e.printStackTrace();
            }

            @Override
            public void handleCacheClearError(RuntimeException e, Cache cache) {
                System.err.println("Redis occur handleCacheClearError：");
                e.printStackTrace();
            }
        };
    }

    /**
     * The explicit dependency makes sure the redisTemplate bean is created before the aspect.
     */
    @Bean
    @DependsOn("redisTemplate")
    public CacheAspect cacheAspect(RedisTemplate<String, Object> redisTemplate) {
        return new CacheAspect(redisTemplate);
    }

}
