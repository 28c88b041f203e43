/*
 * Callback that runs while the Redis lock on key is held; its result is returned by doInLock.
 */
package com.cyvedex.redis;

public interface LockCallBack<T> {

    T exec(String key);
}
