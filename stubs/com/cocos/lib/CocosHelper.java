package com.cocos.lib;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the Cocos engine's helper: the engine's game thread is one named thread that runs
 * the posted tasks in order.
 */
public class CocosHelper {
    private static final ExecutorService gameThread = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "GameThread");
        thread.setDaemon(true);
        return thread;
    });

    public static void runOnGameThread(Runnable runnable) {
        gameThread.execute(runnable);
    }
}
