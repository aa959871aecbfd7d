package cn.selronia.lock.template;

import java.util.concurrent.Future;

/**
 * <h1>redis-plus</h1>
 * <p>
 * 锁模板
 *
 * @param <L> 锁类型
 */
public interface LockTemplate<L> {

    L get(String key);

    L get(String... keys);

    void lock(L lock);

    boolean tryLock(L lock);

    boolean tryLock(L lock, long waitTime) throws Exception;

    boolean tryLock(L lock, long waitTime, long leaseTime) throws Exception;

    void unlock(L lock);

    void execute(Runnable runnable, L lock);

    void execute(Runnable runnable, long waitTime, L lock) throws Exception;

    void execute(Runnable runnable, long waitTime, long leaseTime, L lock) throws Exception;

    <R> R execute(Runnable runnable, R value, L lock) throws Exception;

    <R> R execute(Runnable runnable, R value, long waitTime, L lock) throws Exception;

    <R> R execute(Runnable runnable, R value, long waitTime, long leaseTime, L lock) throws Exception;

    Future<?> submit(Runnable runnable, L lock);

    <T> Future<T> submit(Runnable runnable, T value, L lock) throws Exception;

    <T> Future<T> submit(Runnable runnable, T value, long waitTime, L lock) throws Exception;

    <T> Future<T> submit(Runnable runnable, T value, long waitTime, long leaseTime, L lock) throws Exception;
}
