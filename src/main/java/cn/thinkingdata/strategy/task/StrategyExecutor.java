package cn.thinkingdata.strategy.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The strategy thread: one thread runs every strategy job in the order given.
 */
public final class StrategyExecutor {
    private static final StrategyExecutor INSTANCE = new StrategyExecutor();

    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "TDStrategyThread");
        // The thread does not keep the process alive on its own.
        thread.setDaemon(true);
        return thread;
    });

    public static StrategyExecutor getInstance() {
        return INSTANCE;
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }
}
