/*
 * Three shared executors created at class load, all naming threads through one factory: a
 * bounded-queue pool that drops tasks when full, a direct-handoff pool, and a scheduled pool.
 */
package com.taltevel.helper.utils;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class ThreadPoolManager {

    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * E.g. 4 CPUs give 5 core threads; 1 CPU gives 2, raised to 3.
     */
    private static final int CORE_POOL_SIZE = (CPU_COUNT + 1 > 3 ? CPU_COUNT + 1 : 3);
    /**
     * E.g. 4 CPUs give 9; a single CPU gives 5.
     */
    private static final int MAXIMUM_POOL_SIZE = (CPU_COUNT > 1 ? CPU_COUNT * 2 + 1 : 5);
    private static final long KEEP_ALIVE = 1L;

    /**
     * EXECUTOR fills this queue before adding threads beyond the core size; once it holds 128 and
     * all threads are busy, new tasks are dropped without notice.
     */
    private static final BlockingQueue<Runnable> WORK_QUEUE = new LinkedBlockingQueue<Runnable>(128);

    private static final ThreadFactory THREAD_FACTORY = new ThreadFactory() {
        // Shared by all three pools, so thread numbers count up across them.
        private final AtomicInteger mCount = new AtomicInteger(1);

        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "Thread #" + mCount.getAndIncrement());
            thread.setPriority(Thread.NORM_PRIORITY);
            return thread;
        }
    };

    /**
     * An {@link ExecutorService} that can be used to execute tasks in parallel.
     */
    public static final ExecutorService EXECUTOR = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE,
            KEEP_ALIVE, TimeUnit.SECONDS, WORK_QUEUE, THREAD_FACTORY, new ThreadPoolExecutor.DiscardPolicy());

    /**
     * A SynchronousQueue holds no tasks, so each submission without an idle thread starts a new
     * one; threads above the core size exit after 60 idle seconds.
     */
    public static final ExecutorService CACHED_EXECUTOR = new ThreadPoolExecutor(CORE_POOL_SIZE, Integer.MAX_VALUE,
            60L, TimeUnit.SECONDS, new SynchronousQueue<Runnable>(), THREAD_FACTORY, new ThreadPoolExecutor.DiscardOldestPolicy());

    public static final ScheduledExecutorService SCHEDULED_EXECUTOR = new ScheduledThreadPoolExecutor(CORE_POOL_SIZE, THREAD_FACTORY,
            new ThreadPoolExecutor.DiscardPolicy());

}
