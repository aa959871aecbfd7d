/*
 * Implements the lock template on top of Redisson. get turns names into RLock instances under the
 * "REDIS_" prefix and combines several names into one multi-lock, and the execute and submit
 * methods acquire a lock, run the task and release it. Timeouts passed to tryLock and execute are
 * in milliseconds. Release goes through unlock, which tolerates a single lock the current thread
 * does not hold, so execute can release in a finally block even when acquisition failed.
 */
package cn.selronia.redis;

import cn.selronia.lock.template.LockTemplate;

import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.redisson.RedissonMultiLock;
import org.redisson.api.RFuture;
import org.redisson.api.RLock;
import org.redisson.api.RedissonClient;

/**
 * <h1>redis-plus</h1>
 * <p>
 * 基于 Redisson 的锁模板
 */
public class RedisLockTemplate implements LockTemplate<RLock> {

    private final RedissonClient redissonClient;

    /**
     * 锁key的前缀
     */
    private static final String LOCK = "REDIS_";

    public RedisLockTemplate(RedissonClient redissonClient) {
        this.redissonClient = redissonClient;
    }

    public RedissonClient getRedissonClient() {
        return this.redissonClient;
    }

    private String lockKey(String key) {
        // Example: key "order" becomes lock name "REDIS_order", so the same key used elsewhere
        // without the prefix names a different Redis entry.
        return LOCK + key;
    }

    @Override
    public RLock get(String key) {
        return this.getRedissonClient().getLock(this.lockKey(key));
    }

    @Override
    public RLock get(String... keys) {
        RLock[] rLock = new RLock[keys.length];
        for (int i = 0; i < rLock.length; i++) {
            rLock[i] = get(keys[i]);
        }
        // Each name gets the prefix, and the multi-lock is then acquired and released as one unit
        // over all of them.
        return this.getRedissonClient().getMultiLock(rLock);
    }

    @Override
    public void lock(RLock rLock) {
        rLock.lock();
    }

    @Override
    public boolean tryLock(RLock rLock) {
        return rLock.tryLock();
    }

    @Override
    public boolean tryLock(RLock rLock, long waitTime) throws Exception {
        return rLock.tryLock(waitTime, TimeUnit.MILLISECONDS);
    }

    @Override
    public boolean tryLock(RLock rLock, long waitTime, long leaseTime) throws Exception {
        return rLock.tryLock(waitTime, leaseTime, TimeUnit.MILLISECONDS);
    }

    @Override
    public void unlock(RLock lock) {
        // A multi-lock is released unconditionally. A single lock is released only when it is
        // locked and owned by this thread, so a second unlock, or one from another thread, is
        // skipped instead of reaching RLock.unlock.
        if (lock instanceof RedissonMultiLock) {
            lock.unlock();
        } else if (lock.isLocked() && lock.isHeldByCurrentThread()) {
            lock.unlock();
        }
    }

    public boolean remove(String key) {
        throw new IllegalArgumentException(this.getClass().getSimpleName() + " Exception " + Thread.currentThread().getStackTrace()[1].getMethodName() + " not implemented");
    }

    public long remove(String... keys) {
        throw new IllegalArgumentException(this.getClass().getSimpleName() + " Exception " + Thread.currentThread().getStackTrace()[1].getMethodName() + " not implemented");
    }

    @Override
    public void execute(Runnable runnable, RLock lock) {
        try {
            // Locking inside the try means a failure in lock() still reaches unlock. For a single
            // lock, the ownership check turns that call into a no-op.
            lock(lock);
            runnable.run();
        } finally {
            unlock(lock);
        }
    }

    @Override
    public void execute(Runnable runnable, long waitTime, RLock lock) throws Exception {
        boolean tryLock = tryLock(lock, waitTime);
        // If the lock is not obtained within waitTime, the runnable never runs and the method
        // returns normally, giving the caller no signal.
        if (tryLock) {
            try {
                runnable.run();
            } finally {
                unlock(lock);
            }
        }
    }

    @Override
    public void execute(Runnable runnable, long waitTime, long leaseTime, RLock lock) throws Exception {
        // As above, except that Redisson releases a held lock by itself after leaseTime
        // milliseconds, even if unlock is never reached.
        boolean tryLock = tryLock(lock, waitTime, leaseTime);
        if (tryLock) {
            try {
                runnable.run();
            } finally {
                unlock(lock);
            }
        }
    }

    @Override
    public <R> R execute(Runnable runnable, R value, RLock rLock) throws Exception {
        throw new IllegalArgumentException(this.getClass().getSimpleName() + " Exception " + Thread.currentThread().getStackTrace()[1].getMethodName() + " not implemented");
    }

    @Override
    public <R> R execute(Runnable runnable, R value, long waitTime, RLock lock) throws Exception {
        throw new IllegalArgumentException(this.getClass().getSimpleName() + " Exception " + Thread.currentThread().getStackTrace()[1].getMethodName() + " not implemented");
    }

    @Override
    public <R> R execute(Runnable runnable, R value, long waitTime, long leaseTime, RLock lock) throws Exception {
        throw new IllegalArgumentException(this.getClass().getSimpleName() + " Exception " + Thread.currentThread().getStackTrace()[1].getMethodName() + " not implemented");
    }

    @Override
    public Future<?> submit(Runnable runnable, final RLock lock) {
        // The thread id is captured here because the callbacks run on other threads, and
        // unlockAsync must name the thread that requested the lock.
        long currentThreadId = Thread.currentThread().getId();
        // 异步加锁
        RFuture<Boolean> future = lock.tryLockAsync(10_000L, TimeUnit.MILLISECONDS);
        // The runnable runs only if the lock was obtained within the fixed 10 000 ms wait. The
        // lock is released even if the runnable throws.
        future.handleAsync((aBoolean, throwable) -> {
            if (null != aBoolean && aBoolean) {
                try {
                    runnable.run();
                } finally {
                    // 异步释放锁
                    lock.unlockAsync(currentThreadId);
                }
            }
            return aBoolean;
        }).whenCompleteAsync((aBoolean, throwable) -> {
            // Reports both a failed acquisition and a runnable exception. After an exception the
            // previous stage completes exceptionally, so aBoolean is null and the throwable is
            // printed.
            if (null == aBoolean || !aBoolean) {
                // 加锁失败, with no throwable when the wait ran out
                (null != throwable ? throwable : new IllegalStateException("Lock " + lock.getName() + " not acquired")).printStackTrace();
            }
        });
        // Returns the acquisition future. It completes with true or false once the lock attempt
        // ends, which may be before the runnable has run or finished.
        return future;
    }

    @Override
    public <T> Future<T> submit(Runnable runnable, T value, RLock rLock) throws Exception {
        throw new IllegalArgumentException(this.getClass().getSimpleName() + " Exception " + Thread.currentThread().getStackTrace()[1].getMethodName() + " not implemented");
    }

    @Override
    public <T> Future<T> submit(Runnable runnable, T value, long waitTime, RLock lock) throws Exception {
        throw new IllegalArgumentException(this.getClass().getSimpleName() + " Exception " + Thread.currentThread().getStackTrace()[1].getMethodName() + " not implemented");
    }

    @Override
    public <T> Future<T> submit(Runnable runnable, T value, long waitTime, long leaseTime, RLock lock) throws Exception {
        throw new IllegalArgumentException(this.getClass().getSimpleName() + " Exception " + Thread.currentThread().getStackTrace()[1].getMethodName() + " not implemented");
    }
}
