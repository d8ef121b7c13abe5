/*
 * Static wrapper around one shared ThreadPoolExecutor with a private constructor, so tasks are
 * submitted through execute and cancelled through cancel.
 */
package cn.com.tortevan.ott.musicplayer.util;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadPoolUtils {
	
	/**
	 * On a 4-processor device this gives 4*3+2 = 14 core threads.
	 */
	private static int CORE_POOL_SIZE=Runtime.getRuntime().availableProcessors()*3+2;
	private static int MAX_POOL_SIZE=100;
	private static int KEEP_ALIVE_TIME=10000;
	
	/**
	 * Threads beyond the core count start only once these 10 slots are full, up to 100 threads;
	 * after that, execute rejects the task with the executor's default policy.
	 */
	private static BlockingQueue<Runnable> workQueue=new ArrayBlockingQueue<Runnable>(10);
    private ThreadPoolUtils(){
    	
    }
	private static ThreadFactory threadFactory=new ThreadFactory(){
		private final AtomicInteger integer=new AtomicInteger();
		@Override
		public Thread newThread(Runnable runnable) {
		    // Each thread gets a name with an increasing counter, starting at 0.
		    return new Thread(runnable,"TcbThreadPool thread:"+integer.getAndIncrement());
		}
		
	};
	/**
	 * Idle threads above the core count exit after 10000 seconds.
	 */
	private static ThreadPoolExecutor threadPool=new ThreadPoolExecutor(CORE_POOL_SIZE,MAX_POOL_SIZE,KEEP_ALIVE_TIME,TimeUnit.SECONDS,workQueue,threadFactory);
	
	public static void execute(Runnable runnable){
		threadPool.execute(runnable);
	}
	
	public static void execute(FutureTask<Runnable> futureTask){
		threadPool.execute(futureTask);
	}
	
	public static void cancel(FutureTask<Runnable> futureTask){
		// Passing true interrupts the task if it is already running.
		futureTask.cancel(true);
	}
	
}
