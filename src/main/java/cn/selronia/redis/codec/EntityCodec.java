package cn.selronia.redis.codec;

import java.lang.reflect.Type;

import com.fasterxml.jackson.core.type.TypeReference;
import org.redisson.codec.TypedJsonJacksonCodec;

/**
 * <h3>redis-plus</h3>
 * <p>
 * JSON codec: values and map values read back as the given type, map keys as plain JSON values
 */
public class EntityCodec extends TypedJsonJacksonCodec {

    public EntityCodec(Type type) {
        this(new TypeReference<Object>() {
            @Override
            public Type getType() {
                return type;
            }
        });
    }

    private EntityCodec(TypeReference<Object> typeReference) {
        super(typeReference, null, typeReference);
    }
}
