/*
 * Base for Redis pub/sub listeners: each callback decodes the message body with the injected
 * template's value serializer and passes the result, cast to the subclass's type, to the abstract
 * onMessage. The channel name is held in key for subclasses or registration code to read.
 */
package cn.selronia.redis;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.connection.Message;
import org.springframework.data.redis.connection.MessageListener;
import org.springframework.data.redis.core.RedisTemplate;

/**
 * <h1>redis-plus</h1>
 * <p>
 * redis消息发布订阅的监听者
 * <b>此接口作为Spring应该托管bean,需要添加@Component注解</b>
 * <p>
 * 方法onMessage ,接收到消息时就是回调该方法
 */
public abstract class RedisListener<MESSAGE> implements MessageListener {

    @Autowired
    private RedisTemplate redisTemplate;

    /**
     * 监听的消息key
     */
    private String key;

    public String getKey() {
        return this.key;
    }

    /**
     * redis消息发布订阅的监听者
     * <b>此接口作为Spring应该托管bean,需要添加@Component注解</b>
     * <p>
     * 方法onMessage ,接收到消息时就是回调该方法
     *
     * @param key 监听的消息key
     */
    public RedisListener(String key) {
        this.key = key;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onMessage(Message message, byte[] pattern) {
        // The pattern argument is ignored. The template must be injected before the first message
        // arrives.
        Object data = this.redisTemplate.getValueSerializer().deserialize(message.getBody());
        this.onMessage((MESSAGE) data);
    }

    /**
     * 当前监听者接收到消息执行的方法
     *
     * @param message 泛型消息体 参考 {@link RedisListener}
     */
    public abstract void onMessage(MESSAGE message);
}
