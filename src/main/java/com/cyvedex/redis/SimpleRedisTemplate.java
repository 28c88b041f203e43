/*
 * Thin wrapper over Spring's StringRedisTemplate for getting and setting strings, plus a
 * non-blocking lock. doInLock takes lock:key with set-if-absent, a 30 second expiry and a random
 * owner token, runs the callback, and then releases the lock only if the token still matches.
 */
package com.cyvedex.redis;

import com.cyvedex.util.Shift;
import com.cyvedex.web.util.GuidGenerator;

import java.time.Duration;
import java.util.Collections;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.data.redis.core.script.DefaultRedisScript;
import org.springframework.stereotype.Component;

@Component
public class SimpleRedisTemplate {
    /**
     * If the callback runs longer than this, the key expires and another caller can take the lock.
     */
    private static final Duration LOCK_TIMEOUT = Duration.ofSeconds(30);
    /**
     * The compare and the delete run atomically in Redis, so a lock that expired and was taken by
     * another caller is not deleted.
     */
    private static final DefaultRedisScript<Long> UNLOCK = new DefaultRedisScript<>(
            "if redis.call('get', KEYS[1]) == ARGV[1] then return redis.call('del', KEYS[1]) else return 0 end", Long.class);

    @Autowired
    private StringRedisTemplate redisTemplate;

    public String getString(String key) {
        return redisTemplate.opsForValue().get(key);
    }

    public void setString(String key, String value) {
        redisTemplate.opsForValue().set(key, value);
    }

    /**
     * 持有 key 上的分布式锁执行回调，锁已被占用时抛出异常
     */
    public <T> T doInLock(String key, LockCallBack<T> callback) {
        String lockKey = "lock:" + key;
        String owner = GuidGenerator.generate();
        Boolean locked = redisTemplate.opsForValue().setIfAbsent(lockKey, owner, LOCK_TIMEOUT);
        // There is no waiting or retry: a lock that is already held fails at once.
        Shift.throwsIfInvalid(!Boolean.TRUE.equals(locked), "操作太频繁，请稍后再试");
        try {
            return callback.exec(key);
        } finally {
            redisTemplate.execute(UNLOCK, Collections.singletonList(lockKey), owner);
        }
    }
}
